/*
 * Dialog button handler that asks again for notification permission through the launcher that
 * SplashActivity registered.
 */
package project.activity;

import android.Manifest;
import android.content.DialogInterface;

class PermissionRetryListener implements DialogInterface.OnClickListener {
    final SplashActivity splashActivity;

    PermissionRetryListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The launcher is registered only on API 33 and above, and this listener is built only
        // from the callback registered with it, so the field is set here.
        splashActivity.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }
}
