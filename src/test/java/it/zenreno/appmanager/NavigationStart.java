/*
 * Scripts one walk through MainActivity with native graphics, so views draw real pixels into
 * bitmaps saved as PNGs. Every step is followed by AppStart.settle before a capture or the next
 * step. The flow shares one activity and its RecyclerView. The fast scroller is reached through
 * the list's overlay by reflection, then dragged with synthetic touch events whose timestamps are
 * all the same.
 */
package it.zenreno.appmanager;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.search.SearchBar;
import com.google.android.material.search.SearchView;

import device.DeviceStandIn;
import it.zenreno.libs.supportutils.fastscroller.FastScroller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Start command of the list's navigation (README "Start the app"): on the device stand-in it opens
 * MainActivity, then the sort/filter side sheet, a drag of the fast scroller and a search with its
 * history, writing target/app-sidesheet.png, target/app-fastscroll.png, target/app-search.png (the
 * list found) and target/app-search-history.png (the search view with the history).
 * Its name is outside surefire's default includes, so the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class NavigationStart {

    @Test
    public void start() throws Exception {
        // Unlike the list tests, this uses the single-argument install.
        DeviceStandIn.install(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle();

        ((SearchBar) activity.findViewById(R.id.searchviews_material_bar)).getMenu().performIdentifierAction(R.id.action_sidesheet, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppStart.settle();
        screenshot(sheet.getWindow().getDecorView(), "target/app-sidesheet.png");
        // The "all apps" filter is confirmed before scrolling, so the fast-scroll capture covers
        // every package.
        sheet.findViewById(R.id.filter_all_apps).performClick();
        sheet.findViewById(R.id.sidesheet_confirm_button).performClick();
        AppStart.settle();

        RecyclerView list = activity.findViewById(R.id.main_listview);
        // The overlay's view group is a hidden field read by reflection. The scroller is expected
        // as its first child, and the cast fails otherwise.
        ViewGroup overlay = ReflectionHelpers.getField(list.getOverlay(), "mOverlayViewGroup");
        FastScroller scroller = (FastScroller) overlay.getChildAt(0);
        list.scrollBy(0, 10);
        AppStart.settle();
        // x sits 2 px inside the right edge, over the scrollbar. The drag goes from half to 60% of
        // the scrollbar's bottom coordinate.
        float x = list.getWidth() - 2;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, scroller.scrollbarView.getBottom() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, scroller.scrollbarView.getBottom() * 0.6f, 0));
        // Advances the main looper by 300 ms so that delayed work inside that window runs before
        // the bubble text is printed and the screen is drawn.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        System.out.println("Fast scroller bubble: " + scroller.bubbleView.getText());
        screenshot(activity.getWindow().getDecorView(), "target/app-fastscroll.png");
        // The drag ends only after the screenshot, so the capture is taken mid-drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, scroller.scrollbarView.getBottom() * 0.6f, 0));
        AppStart.settle();

        SearchView searchView = activity.findViewById(R.id.search_view);
        // A bar click opens the search view, and the editor action submits the typed query. A
        // second bar click afterwards reopens the view showing the history.
        activity.findViewById(R.id.searchviews_material_bar).performClick();
        searchView.getEditText().setText("example");
        searchView.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppStart.settle();
        screenshot(activity.getWindow().getDecorView(), "target/app-search.png");
        activity.findViewById(R.id.searchviews_material_bar).performClick();
        AppStart.settle();
        screenshot(activity.getWindow().getDecorView(), "target/app-search-history.png");
    }

    /**
     * Draws the view at its laid-out size into an ARGB_8888 bitmap. A zero width or height makes
     * createBitmap throw. The path is relative to the working directory, and a missing target
     * directory makes FileOutputStream throw. PNG is lossless, so the quality value has no effect.
     */
    private static void screenshot(View decor, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
