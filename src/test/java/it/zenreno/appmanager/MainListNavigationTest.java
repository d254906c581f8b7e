package it.zenreno.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.search.SearchBar;
import com.google.android.material.search.SearchView;

import device.DeviceStandIn;
import it.zenreno.appmanager.model.CustomAppDataModel;
import it.zenreno.appmanager.recyclerview.MainRecyclerViewAdapter;
import it.zenreno.libs.supportutils.fastscroller.FastScroller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Sort / filter side sheet, search with history and voice, and the fast scroller, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainListNavigationTest {

    private MainActivity start() throws Exception {
        DeviceStandIn.install(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle();
        return activity;
    }

    private static List<String> shownLabels() {
        List<String> labels = new ArrayList<>();
        // The adapter's whole list, including rows not on screen, unlike the list's child views.
        for (CustomAppDataModel app : MainRecyclerViewAdapter.getListAppArray()) {
            labels.add(app.getAppName());
        }
        return labels;
    }

    /** Opens the side sheet from the search bar's menu. */
    private static Dialog openSideSheet(MainActivity activity) {
        ((SearchBar) activity.findViewById(R.id.searchviews_material_bar)).getMenu().performIdentifierAction(R.id.action_sidesheet, 0);
        // The side sheet is shown as a dialog, so the latest dialog is the sheet.
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the side sheet, clicks the given buttons, then confirm. */
    private static void sideSheet(MainActivity activity, int... buttons) throws Exception {
        Dialog sheet = openSideSheet(activity);
        // settle lets the sheet lay out; the width check confirms it is measured and on screen
        // before its buttons are clicked.
        AppStart.settle();
        assertTrue(sheet.isShowing());
        assertTrue(sheet.findViewById(R.id.filter_system_apps).getWidth() > 0);
        for (int button : buttons) {
            sheet.findViewById(button).performClick();
        }
        // Confirm applies the clicked choices, and settle then waits for the rebuild they start.
        sheet.findViewById(R.id.sidesheet_confirm_button).performClick();
        AppStart.settle();
    }

    @Test
    public void sortByTotalSizeDescending() throws Exception {
        MainActivity activity = start();
        sideSheet(activity, R.id.filter_all_apps, R.id.sort_totalsize_desc);
        List<String> labels = shownLabels();
        labels.remove("App Manager");
        assertEquals(Arrays.asList("Google Play Store", "Old Game", "F-Droid", "Notes", "Weather Station", "Calculator", "Sideload Tools"), labels);
        assertSizeLabels(activity);
        // Under the cache and data sorts, and back under the name sort on recycled rows, each
        // size label still names the value below it.
        sideSheet(activity, R.id.sort_cachesize_desc);
        assertSizeLabels(activity);
        sideSheet(activity, R.id.sort_datasize_desc);
        assertSizeLabels(activity);
        sideSheet(activity, R.id.sort_appname_asc);
        assertSizeLabels(activity);
    }

    private static void assertSizeLabels(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.main_listview);
        // Counts the checked rows, so the test fails if no row is bound at all.
        int bound = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The model is looked up by the row's own adapter position, which stays right for rows
            // recycled after a sort.
            CustomAppDataModel app = MainRecyclerViewAdapter.getAdapterItem(list.getChildAdapterPosition(row));
            String[][] labelAndValue = {
                    {activity.getString(R.string.floatinglayouttotalsize), app.getAppTotalSizeString()},
                    {activity.getString(R.string.floatinglayoutcachesize), app.getAppTotalCacheSizeString()},
                    {activity.getString(R.string.floatinglayoutdatasize), app.getAppTotalDataSizeString()}};
            // Label view and value view for the total, cache and data sizes; every bound row must
            // show all three correctly whatever sort is active.
            int[][] views = {{R.id.textViewTotalFileSize, R.id.textViewAppSize},
                    {R.id.textViewCacheSize1, R.id.textViewCacheSize2}, {R.id.textViewDataSize1, R.id.textViewDataSize2}};
            for (int k = 0; k < views.length; k++) {
                assertEquals(app.getAppName(), labelAndValue[k][0], ((TextView) row.findViewById(views[k][0])).getText().toString());
                assertEquals(app.getAppName(), labelAndValue[k][1], ((TextView) row.findViewById(views[k][1])).getText().toString());
            }
            bound++;
        }
        assertTrue(bound > 0);
    }

    @Test
    public void filterSystemAndHideDisabled() throws Exception {
        MainActivity activity = start();
        // At first the disabled Old Game is shown and the system app Calculator is not.
        assertTrue(shownLabels().contains("Old Game"));
        assertFalse(shownLabels().contains("Calculator"));

        sideSheet(activity, R.id.alternate_toggle_button_hide_disabled);
        assertFalse(shownLabels().contains("Old Game"));
        assertTrue(shownLabels().contains("Notes"));

        sideSheet(activity, R.id.filter_system_apps);
        // Under the system filter only the two system apps remain.
        assertEquals(Arrays.asList("Calculator", "Google Play Store"), shownLabels());

        // Built again under the only-updated filter (hide-disabled off and disabled), the sheet
        // leaves the stored hide-disabled as it is.
        sideSheet(activity, R.id.alternate_toggle_button_only_updated_filter);
        // No buttons: the sheet is opened and confirmed with nothing changed.
        sideSheet(activity);
        assertTrue(Utils.getPreferenceHideDisabledApps(activity));
    }

    @Test
    public void oneTouchSortAppliesAtOnce() throws Exception {
        // With one-touch on, a single click in the sheet applies at once and closes it without
        // confirm.
        SettingsUtils.setPreferenceMainWindowSidePanelOneTouch(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = start();
        Dialog sheet = openSideSheet(activity);
        sheet.findViewById(R.id.sort_package_desc).performClick();
        assertFalse(sheet.isShowing());
        AppStart.settle();
        // The order follows package names in descending order, not labels.
        assertEquals(Arrays.asList("F-Droid", "Weather Station", "Sideload Tools", "App Manager", "Old Game", "Notes"), shownLabels());

        sheet = openSideSheet(activity);
        sheet.findViewById(R.id.alternate_toggle_button_hide_disabled).performClick();
        assertFalse(sheet.isShowing());
        AppStart.settle();
        assertFalse(shownLabels().contains("Old Game"));
    }

    @Test
    public void confirmWithoutChangeDoesNotRebuild() throws Exception {
        MainActivity activity = start();
        CustomAppDataModel first = MainRecyclerViewAdapter.getListAppArray().get(0);
        openSideSheet(activity).findViewById(R.id.sidesheet_confirm_button).performClick();
        // Nothing changed, so no rebuild started and the flag is still false right after confirm.
        assertFalse(MainActivity.isMainListUpdating);
        AppStart.settle();
        // A rebuild would have replaced the row models.
        assertSame(first, MainRecyclerViewAdapter.getListAppArray().get(0));
    }

    @Test
    public void searchLandsInHistoryAndDeleteEmptiesIt() throws Exception {
        MainActivity activity = start();
        SearchView searchView = activity.findViewById(R.id.search_view);
        ViewGroup history = activity.findViewById(R.id.open_search_view_list);

        activity.findViewById(R.id.searchviews_material_bar).performClick();
        assertTrue(searchView.isShowing());
        // Back closes the search view, not the activity.
        activity.onBackPressed();
        AppStart.settle();
        assertFalse(searchView.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.searchviews_material_bar).performClick();
        // An upper-case query still finds "Notes", so the match ignores case.
        searchView.getEditText().setText("NOTE");
        searchView.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppStart.settle();
        assertEquals(Arrays.asList("Notes"), shownLabels());
        assertEquals(1, history.getChildCount());
        // The query is stored under the first history key.
        assertEquals("NOTE", PreferenceManager.getDefaultSharedPreferences(activity).getString("SearchviewLastUsedItems1", null));

        history.getChildAt(0).findViewById(R.id.listview_searchview_recentitems_listitem_icon_imageview_remove_id).performClick();
        assertEquals(0, history.getChildCount());
        // Removing the entry leaves the key holding an empty string rather than deleting it.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("SearchviewLastUsedItems1", null));
    }

    @Test
    public void noMatchShowsNoneAndEmptySearchShowsAll() throws Exception {
        MainActivity activity = start();
        int all = shownLabels().size();
        // Calls the search directly: "zzz" matches nothing, and the empty query brings back every
        // app.
        activity.onExecuteSearch("zzz");
        AppStart.settle();
        assertEquals(0, shownLabels().size());
        activity.onExecuteSearch("");
        AppStart.settle();
        assertEquals(all, shownLabels().size());
    }

    @Test
    public void voiceResultRunsTheSearch() throws Exception {
        // Voice search on, spoken text searched at once, and a speech recognizer installed.
        SettingsUtils.setPreferenceMainWindowUseVoiceSearch(RuntimeEnvironment.getApplication(), true);
        SettingsUtils.setPreferenceMainWindowVoicePerformSearch(RuntimeEnvironment.getApplication(), true);
        ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognize");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(recognizer);
        packageManager.addIntentFilterForActivity(recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        MainActivity activity = start();
        SearchView searchView = activity.findViewById(R.id.search_view);

        activity.findViewById(R.id.searchviews_material_bar).performClick();
        searchView.getToolbar().getMenu().performIdentifierAction(R.id.action_mic, 0);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // The request code under which the activity asks for speech and reads its result.
        assertEquals(3500, asked.requestCode);

        // The first spoken result, "weather", becomes the query and matches Weather Station alone.
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("weather")));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, spoken);
        AppStart.settle();
        assertEquals(Arrays.asList("Weather Station"), shownLabels());
    }

    @Test
    public void draggingTheFastScrollerShowsTheRowLetter() throws Exception {
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.main_listview);
        // The scroller sits in the list's overlay; a scroll shows its bar.
        ViewGroup overlay = ReflectionHelpers.getField(list.getOverlay(), "mOverlayViewGroup");
        FastScroller scroller = (FastScroller) overlay.getChildAt(0);
        // A small scroll is enough to show the scroller's bar.
        list.scrollBy(0, 10);
        AppStart.settle();
        assertEquals(View.VISIBLE, scroller.scrollbarView.getVisibility());

        // Two pixels in from the list's right edge, over the scroller.
        float x = list.getWidth() - 2;
        long now = SystemClock.uptimeMillis();
        // Press at half the bar's height, then move to its bottom, dragging to the end of the
        // list; the bubble shows "W", the letter of Weather Station, the last row by name.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, scroller.scrollbarView.getBottom() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, scroller.scrollbarView.getBottom(), 0));
        assertEquals("W", String.valueOf(scroller.bubbleView.getText()));
        assertEquals(View.VISIBLE, scroller.bubbleView.getVisibility());
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, scroller.scrollbarView.getBottom(), 0));
        AppStart.settle();
        // After the touch ends, five seconds pass so the bubble's hide delay runs out.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, scroller.bubbleView.getVisibility());
    }
}
