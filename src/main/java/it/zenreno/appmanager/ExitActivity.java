/*
 * Closes the whole app. exit() stores the calling activity in a static field and starts this
 * activity in a cleared new task, whose onCreate finishes both the caller's affinity and its own.
 * When this activity is destroyed, a background task checks once a second, up to ten times,
 * whether the caller has been destroyed, and if it has, it kills the app's process. exit() must
 * run first, because onCreate, onDestroy and the task all read callerActivity.
 */
package it.zenreno.appmanager;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class ExitActivity
    extends AppCompatActivity {

    /**
     * Set only by exit(), and read by onCreate, onDestroy and BackgroundTask.
     */
    private static Activity callerActivity;

    public static Activity getCallerActivity() {
        return callerActivity;
    }

    public static void exit(final Activity ca) {
        Intent i = new Intent(ca, ExitActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TASK together with NEW_TASK starts this activity as the only one in a fresh task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        callerActivity = ca;
        ca.startActivity(i);
    }

    public static void forceStop(Context ctx){
        forceStopApp(ctx);
    }

    private static void forceStopApp(Context c) {
        try {
            ActivityManager am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);

            // Killing background processes needs KILL_BACKGROUND_PROCESSES; without it only the
            // own-process kill runs.
            boolean hasPermission = hasPermission(c, Manifest.permission.KILL_BACKGROUND_PROCESSES);

            MyDebug.Log_d("___forceStopApp___","hasPermission = " + hasPermission);

            if ((am != null) && hasPermission) {
                am.killBackgroundProcesses(c.getPackageName());
            }
            // Runs whatever the permission check returned, and any exception is only logged.
            Process.killProcess(Process.myPid());
        } catch (Exception ex){
            MyDebug.printStackTrace(ex);
        }
    }

    private static boolean hasPermission(Context c, String permission) {
        int res = ActivityCompat.checkSelfPermission(c, permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyDebug.Log_d(
                "___onCreate___",
                "savedInstanceState = " + savedInstanceState);
        // The caller's affinity is finished first, then this activity's own.
        callerActivity.finishAffinity();
        finishAffinity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MyDebug.Log_d(
            "___onDestroy___",
            "callerActivity.isDestroyed = " +
            callerActivity.isDestroyed() +
            " -> callerActivity = " + callerActivity);

        // The wait runs after this activity is gone and keeps it as the context for the final
        // kill.
        new BackgroundTask(this).execute();
    }

    public static class BackgroundTask
        extends AsyncTask<Void, Integer, String> {

        /**
         * Milliseconds slept per check; with MAX_PROGRESS at 10 the wait lasts about ten seconds
         * at most.
         */
        private static final int MAX_DELAY = 1000;

        private static final int MAX_PROGRESS = 10;

        private final Activity mainActivity;

        /**
         * Counts the checks made, and onPostExecute uses it to decide whether to kill the process.
         */
        private int index;

        public BackgroundTask(Activity pActivity) {
            mainActivity = pActivity;
        }

        @Override
        public String doInBackground(Void... params) {

            try{
                index = 0;

                // Ends as soon as the caller reports destroyed or after ten sleeps. For example, a
                // caller destroyed during the third sleep leaves index at 3.
                while(!getCallerActivity().isDestroyed() && (index < MAX_PROGRESS)){
                    MyDebug.Log_d(
                            "___doInBackground___",
                            "callerActivity.isDestroyed = " +
                            getCallerActivity().isDestroyed() +
                            " -> index = " + index);
                    try {
                        Thread.sleep(MAX_DELAY);
                    }
                    catch (Exception ex) { MyDebug.printStackTrace(ex); }
                    // Counted even when the sleep throws, so the loop still ends after ten rounds.
                    index++;
                }
            }
            catch (Exception ex){
                if(MyDebug.getCurrentDebugState()){
                    MyDebug.printStackTrace(ex);
                }
            }
            return "Finish";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            MyDebug.Log_d(
                    "___onPostExecute___",
                    "callerActivity.isDestroyed = " +
                    getCallerActivity().isDestroyed() +
                    " -> index = " + index);
            // A count of 10 means the caller never reported destroyed, and the process is left
            // running. Any smaller count kills it.
            if(index < MAX_PROGRESS){
               forceStop(mainActivity);
            }
        }
    }
}
