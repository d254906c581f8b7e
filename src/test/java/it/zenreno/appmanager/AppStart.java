package it.zenreno.appmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import device.DeviceStandIn;
import device.DocumentsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README "Start the app"): installs the device stand-in, launches the
 * manifest's launcher activity as the launcher does, lets the list build, prints the visible rows
 * and writes target/app-start.png. The export folder is AppManager in the documents stand-in. Its name is outside surefire's default includes, so the test
 * command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = DocumentsStandIn.QueryShadow.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DeviceStandIn.install(app);
        // the export folder: a tree URI of the documents stand-in (su is stubs/su, see pom.xml)
        Utils.setPrefPath(app, DocumentsStandIn.register(app, "AppManager"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();

        RecyclerView list = activity.findViewById(R.id.main_listview);
        System.out.println("Rows shown (" + list.getAdapter().getItemCount() + " apps):");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.printf("  %-24s %-14s %s%n", text(row, R.id.textView1), text(row, R.id.textView2), text(row, R.id.textViewAppSize));
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Runs the main looper until the background build of the list has delivered its rows. */
    static void settle() throws InterruptedException {
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (MainActivity.isMainListUpdating);
        // A second passes, so the list's item animations have ended as on a device.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? "" : String.valueOf(view.getText());
    }
}
