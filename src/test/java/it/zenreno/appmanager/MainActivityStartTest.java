package it.zenreno.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherIntentStartsMainActivityWithItsList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // The class is loaded by the name in the intent, as a launcher would resolve it, not
        // referenced directly.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // One idle runs the work posted during setup; the list build need not have finished.
        ShadowLooper.idleMainLooper();

        assertSame(controller.get(), MainActivity.getMainActivity());
        RecyclerView list = controller.get().findViewById(R.id.main_listview);
        assertNotNull(list.getAdapter());
    }
}
