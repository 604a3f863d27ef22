/*
 * Startup screen that prepares Base, subscribes to two messaging topics and shows brand and
 * version labels, then runs a permission chain before routing onward. On API 33 and above,
 * notification permission comes first: granting it moves on to the camera request, and denying it
 * shows a dialog whose button asks again. Below API 33 the camera request starts at once. Each
 * camera outcome ends in navigateNext, which schedules a launch of FirstActivity or MainActivity
 * depending on LoginPrefs. Camera results come back through onRequestPermissionsResult into
 * PermissionRequester.handleResult.
 */
package project.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;

import app.config.ApiUrls;

import app.base.BaseActivity;

import app.persian.IntentLauncher;
import app.persian.LoginPrefs;
import app.persian.PermissionRequester;
import app.persian.ServerApi;

import ir.baserv.mrkaar.R;

import project.main.Base;

public class SplashActivity extends BaseActivity {
    /**
     * Set only by the camera granted callback, which checks it right after setting it.
     */
    private boolean cameraGranted;
    LoginPrefs session;
    /**
     * Package-private so PermissionRetryListener can relaunch it; it stays null below API 33,
     * where it is not registered.
     */
    ActivityResultLauncher<String> permissionLauncher;

    /**
     * Checks through the application context in Base.appContext rather than this activity.
     */
    private boolean hasCameraPermission() {
        return Base.appContext.checkCallingOrSelfPermission(Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED;
    }

    private void onNotificationPermissionResult(Boolean isGranted) {
        if (isGranted) {
            requestCameraPermission();
            return;
        }
        new AlertDialog.Builder(this)
            .setTitle("مجوز مورد نیاز است")
            .setMessage("برای ارسال آلارم به این مجوز در برنامه نیازمند هستیم!!!")
            .setPositiveButton("دوباره از من بپرس", new PermissionRetryListener(this))
            .create()
            .show();
    }

    /**
     * Posts a launch that runs 3000 ms later on Base.mainHandler. The target is chosen when the
     * runnable runs, not when it is posted, so the login flag is read after the delay.
     */
    private void navigateNext() {
        Base.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Class activityClass = session.isLoggedIn() ? FirstActivity.class : MainActivity.class;
                IntentLauncher.startActivityClass(activityClass, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, Boolean.TRUE);
            }
        }, 3000L);
    }

    private void requestCameraPermission() {
        Log.i("Varnel", "requestForCamera");
        // A new requester is made on each call; its result reaches the listeners through the
        // static handleResult call in onRequestPermissionsResult.
        PermissionRequester permissionRequester = new PermissionRequester(this);
        PermissionRequester.OnGrantedListener grantedListener = new PermissionRequester.OnGrantedListener() {
            @Override
            public void onGranted() {
                cameraGranted = true;
                checkCameraPermission();
            }

            private void checkCameraPermission() {
                if (cameraGranted) {
                    Log.i("Varnel", "requestForCamera checkCameraPermission");
                    navigateNext();
                }
            }
        };
        PermissionRequester.OnReadyListener readyListener = new PermissionRequester.OnReadyListener() {
            @Override
            public void onReady() {
                Log.i("Varnel", "requestForCamera onAlreadyGranted");
                navigateNext();
            }
        };
        PermissionRequester.OnDeniedListener deniedListener = new PermissionRequester.OnDeniedListener() {
            @Override
            public void onDenied() {
                Log.i("Varnel", "requestForCamera onDenied");
                Log.i("Varnel", "requestForCamera SplashActivity.this: " + SplashActivity.this);
                // The dialog's button does not request the permission again; it only calls
                // navigateNext.
                new AlertDialog.Builder(SplashActivity.this)
                    .setTitle("مجوز مورد نیاز است")
                    .setMessage("دسترسی دوربین برای این برنامه مورد نیاز است")
                    .setPositiveButton("دوباره از من بپرس", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navigateNext();
                        }
                    })
                    .create()
                    .show();
                Log.i("Varnel", "requestForCamera onDenied1");
                // Runs right after the dialog is shown, without waiting for the button. Pressing
                // the button then posts a second delayed launch.
                SplashActivity.this.navigateNext();
            }
        };
        // With camera access already granted, the requester is skipped and navigation is scheduled
        // directly.
        if (hasCameraPermission()) {
            navigateNext();
        } else {
            Log.i("Varnel", "requestForCamera1");
            permissionRequester.request(Manifest.permission.CAMERA,
                grantedListener, deniedListener, readyListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        initBase();

        // The topic name ends with the agent type, so agent "10" subscribes to
        // "technicianServiceSuggested10". The shared topic is subscribed for every agent.
        FirebaseMessaging.getInstance().subscribeToTopic("technicianServiceSuggested" + ApiUrls.agentType);
        FirebaseMessaging.getInstance().subscribeToTopic("allTechnician");
        String brandText = getString(R.string.lbl_name);
        String appName = getString(R.string.app_name);

        // For agent type "11", a fixed word replaces the brand label taken from resources.
        if(ApiUrls.agentType.equals("11"))
            brandText = "شرکت";

        // Removes a fixed word from the app name and trims the leftover spaces before joining it
        // with the brand text.
        if (appName != null && appName.contains("نمایندگی"))
            appName = appName.replace("نمایندگی", "").trim();

        TextView txt_brand = findViewById(R.id.txtBrand);
        txt_brand.setText(brandText + " " + appName);
        txt_brand.setTypeface(Base.neoSansMediumAssetTypeface);

        TextView txtLblVersionName = findViewById(R.id.txtLblVersionName);
        txtLblVersionName.setTypeface(Base.iranSansUltraLightTypeface);

        TextView txtVersionName = findViewById(R.id.txtVersionName);
        txtVersionName.setTypeface(Base.iranSansUltraLightTypeface);

        // The version is fixed in code; checkAppVersion receives "203" and "2.0.3", and the label
        // shows the same name.
        int versionCode = 203;
        String versionName = "2.0.3";
        ServerApi.checkAppVersion(versionCode + "", versionName);
        txtVersionName.setText("2.0.3");

        LinearLayout ll_root = findViewById(R.id.llRoot);
        // Forces left-to-right layout on the root view, whatever the device locale.
        ll_root.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // Must be set before any navigateNext runnable fires, because that runnable reads
        // isLoggedIn.
        session = new LoginPrefs(this);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // registerForActivityResult must be called before the activity reaches the started
            // state; calling it here in onCreate meets that rule.
            permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onNotificationPermissionResult
            );
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            // Android 12 and below: no POST_NOTIFICATIONS needed
            requestCameraPermission();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        initBase();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to PermissionRequester first, so the camera listeners run before the
        // superclass handles it.
        PermissionRequester.handleResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs initBase again when Base.userRoles is empty, for example after the app's static
        // state has been cleared while the activity remained.
        if (Base.userRoles.size() == 0)
            initBase();
    }
}
