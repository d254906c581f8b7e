/*
 * Receives a PackageInstaller session status as a start command and logs it. In the
 * pending-user-action case it also starts the confirmation activity carried in EXTRA_INTENT. The
 * service stops itself after each command and is not restarted.
 */
package it.zenreno.appmanager;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.IBinder;

public class APKInstallService
    extends Service {

    private static final String TAG = "APKInstallService";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is reached only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a status extra the default -999 matches no case and is logged as a failure.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                MyDebug.Log_d(TAG, "Requesting user confirmation for installation");
                Intent confirmationIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirmationIntent != null) {
                    // A service has no task of its own, so NEW_TASK is required to start an
                    // activity. CLEAR_TASK and EXCLUDE_FROM_RECENTS make the confirmation screen
                    // the only one in its task and keep it out of recents.
                    confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    try {
                        startActivity(confirmationIntent);
                    } catch (Exception e) {
                        MyDebug.Log_d_tr("__STATUS_PENDING_USER_ACTION__", e.toString(), e);
                    }
                }
                break;

            case PackageInstaller.STATUS_SUCCESS:
                MyDebug.Log_d(TAG, "Installation succeed");
                break;

            default:
                MyDebug.Log_d(TAG, "Installation failed");
                break;
        }
        // Each status is handled once, and START_NOT_STICKY keeps the service from being recreated
        // if it is killed.
        stopSelf();
        return Service.START_NOT_STICKY;
    }
}
