/*
 * Checks that ExitActivity.exit, called from a plain activity, starts ExitActivity in a new task
 * that clears the caller's, that both activities are left finishing, and that once both are
 * destroyed the process is killed and the app's package is handed to the activity manager's
 * background kill. Part of this work runs on a real background thread, so the end of the test
 * polls the main looper instead of idling it once.
 */
package it.zenreno.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    @Test
    public void exitFinishesBothActivitiesAndKillsTheProcess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granted up front, because killing background processes, which the last assertion checks,
        // needs this permission on a device.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.KILL_BACKGROUND_PROCESSES);
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();

        ExitActivity.exit(caller.get());

        Intent started = shadowOf(caller.get()).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), started.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masking with the three flags checks that each one is set and ignores any other flags the
        // intent also carries.
        assertEquals(flags, started.getFlags() & flags);

        // Only create is run; the assertions below show that ExitActivity finishes itself in that
        // step and that the caller is finished too.
        ActivityController<ExitActivity> exit = Robolectric.buildActivity(ExitActivity.class, started).create();
        assertTrue(caller.get().isFinishing());
        assertTrue(exit.get().isFinishing());

        caller.destroy();
        exit.destroy();
        // the BackgroundTask sees the caller destroyed and posts its result to the main looper
        for (int i = 0; i < 50 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The loop above allows up to 50 rounds of 100 ms, about five seconds, before this fails.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps the package most recently passed to killBackgroundProcesses.
        assertEquals(app.getPackageName(), shadowOf(am).getBackgroundPackage());
    }
}
