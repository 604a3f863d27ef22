/*
 * Runs as a started service that reports the device location to the server. onCreate puts it in
 * the foreground on Android O and later and builds a LocationRequest from the current battery
 * mode. onStartCommand then registers locationCallback with the fused location client, and each
 * result is posted with the stored token as a one-point location_list. A handler checker runs
 * every 30 s; when the battery mode changes, it recomputes the shared settings fields, builds or
 * updates the request and registers it again. onDestroy stops both the checker and the updates.
 */
package project.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.config.ApiUrls;

import app.persian.BatteryModeHelper;
import app.persian.ToastHelper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import app.network.common.Priority;

import app.network.error.ApiError;

import ir.baserv.mrkaar.R;

import app.network.listener.ResponseListener;

import app.network.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class LocationService extends Service {

    /**
     * Current request settings. Both updateLocationSettings and the battery checker in
     * onStartCommand write them, and they are copied into locationRequest after each change.
     */
    public int priority;
    public long interval;
    public long fastestInterval;
    public long maxDelay;
    public float minDisplacement;
    public int numUpdates;
    private String token;
    /**
     * Battery mode the settings were last built for; the checker compares it with the helper's
     * mode to decide whether to rebuild.
     */
    public String currentMode = "";
    /**
     * Set to true only in the same steps that create locationRequest and fusedLocationClient, so
     * startLocationUpdates registers nothing while they may be missing.
     */
    public boolean isRequesting = false;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationClient;
    // A Handler with no looper argument uses the creating thread's looper, which is the main
    // thread here. It runs every battery checker that onStartCommand posts.
    private final Handler powerCheckerHandler = new Handler();
    /**
     * Receives each batch of updates on the main looper and sends only the batch's last location.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location location = locationResult.getLastLocation();
            // The token is read again for every result, so a changed token is used from the next
            // post on.
            SharedPreferences sharedPreferences = getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
            token = sharedPreferences.getString("token", "");
            JSONArray jsonArray = new JSONArray();
            Time now = new Time();
            now.setToNow();
            long millis = now.toMillis(false);
            // location_list is an array holding a single point as [latitude, longitude, millis],
            // where millis is the current wall-clock time in epoch milliseconds.
            jsonArray.put(new JSONArray(Arrays.asList(location.getLatitude(), location.getLongitude(), millis)));
            Log.d("Locations", location.getLatitude() + "," + location.getLongitude());
            RequestBuilder.post(ApiUrls.TECHNICIAN_LOCATION_SERVICE)
                    .setPriority(Priority.LOW)
                    .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                    .addBodyParameter("token", token)
                    .addBodyParameter("location_list", jsonArray.toString())
                    .build()
                    .getAsString(new ResponseListener() {
                        @Override
                        public void onError(ApiError error) {
                            // Errors are only logged; the point is not retried, and the next
                            // result sends its own single point.
                            ToastHelper.AppLog.info("KAVEH ", "response => " + error.getErrorDetail());
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d("kaveh response", "response: TECHNICIAN_LOCATION_SERVICE => " + response);

                            try {
                                new JSONObject(response);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

    };

    /**
     * Returns the id that the foreground notification is built with. Below Android O no channel is
     * created and the empty id is returned.
     */
    private String createNotificationChannel(NotificationManager notificationManager) {
        String channelID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Location Foreground Service";
            channelID = "location_service_channelid";
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(notificationChannel);

        }
        return channelID;
    }

    /**
     * Registers locationCallback with the current locationRequest and delivers results on the main
     * looper. It returns without requesting when neither fine nor coarse location permission is
     * granted, so nothing is requested until a later start or mode change calls it again.
     */
    private void startLocationUpdates() {
        // Request location updates
        // Start requesting location updates
        if (isRequesting) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            fusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback,
                    Looper.getMainLooper());
        }


    }

    /**
     * Builds the request from the helper's battery mode. The settings start at the Normal values,
     * so an unrecognised mode string keeps them. For example, Battery_Saver gives low power, a 160
     * s interval, 100 s fastest interval, 50 s max wait and 50 m displacement. Ultra_Battery_Saver
     * clears isRequesting and returns before any request or client is made, which leaves
     * startLocationUpdates inert until the checker sees another mode.
     */
    protected void updateLocationSettings() {

        String batteryMode = BatteryModeHelper.getBatteryMode();

        priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY; // Medium accuracy
        interval = 85000; // Update interval in milliseconds
        fastestInterval = 45000;
        maxDelay = 25000;
        minDisplacement = 40;
        numUpdates = Integer.MAX_VALUE;

        switch (batteryMode) {
            case "Normal":
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY; // Medium accuracy
                interval = 85000; // Update interval in milliseconds
                fastestInterval = 45000;
                maxDelay = 25000;
                minDisplacement = 40;
                numUpdates = Integer.MAX_VALUE;
                break;
            case "Battery_Saver":
                priority = LocationRequest.PRIORITY_LOW_POWER; // Low accuracy
                interval = 160000; // Update interval in milliseconds
                fastestInterval = 100000;
                maxDelay = 50000;
                minDisplacement = 50;
                numUpdates = Integer.MAX_VALUE;
                break;
            case "Ultra_Battery_Saver":
                isRequesting = false;
                return;

            case "Best_Performane":

                priority = LocationRequest.PRIORITY_HIGH_ACCURACY; // High accuracy
                interval = 45000; // Update interval in milliseconds
                fastestInterval = 30000;
                maxDelay = 15000;
                minDisplacement = 20;
                numUpdates = Integer.MAX_VALUE;
                break;
        }
        Log.d("location settings set", "Priority: " + priority);
        Log.d("location settings set", "Interval: " + interval);
        Log.d("location settings set", "FastestInterval: " + fastestInterval);
        Log.d("location settings set", "Maxdelay: " + maxDelay);
        Log.d("location settings set", "MinimumDisplacement: " + minDisplacement);
        Log.d("location settings set", "NumUpdates: " + numUpdates);

        // A new request is built each time, and isRequesting is set only once it exists, so
        // startLocationUpdates never sees a missing request.
        locationRequest = LocationRequest.create();
        isRequesting = true;

        // Set update interval, fastest interval, and maximum update delay
        locationRequest.setInterval(interval);
        locationRequest.setNumUpdates(numUpdates);
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setMaxWaitTime(maxDelay);
        // Set location request priority
        locationRequest.setPriority(priority);
        locationRequest.setSmallestDisplacement(minDisplacement);
        // The client is created here, so it exists only after a mode other than
        // Ultra_Battery_Saver has been applied.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());


        // Recorded last, so the checker rebuilds only when a later mode is not this one.
        currentMode = batteryMode;

    }


    public LocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later the service enters the foreground with an ongoing notification on
        // the high-importance channel; below O it runs as an ordinary started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = createNotificationChannel(notificationManager);
            }

            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.digiservice)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setContentTitle("سرویس ارسال موقعیت")
                    .setContentText("روشن")
                    .build();
            startForeground(2345, notification);
        }
        // Built here, before the framework calls onStartCommand, so the request exists when
        // startLocationUpdates first runs.
        updateLocationSettings();

        Toast.makeText(this, "سرویس ساخته شد", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The battery checkers and the location updates end with the service.
        powerCheckerHandler.removeCallbacksAndMessages(null);
        // The client is still null when the service was created in Ultra_Battery_Saver and the
        // mode never changed afterwards.
        if (fusedLocationClient != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);

        Toast.makeText(this, "سرویس متوقف شد", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast, registers the updates and posts a battery checker. START_STICKY asks the
     * system to recreate the service after it is killed; onCreate then rebuilds the request from
     * the battery mode at that moment.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Toast.makeText(this, "سرویس استارت شد", Toast.LENGTH_SHORT).show();

        startLocationUpdates();
        // Every onStartCommand posts its own checker.
        // The battery mode is checked every 30 s.
        long powerCheckerTimer = 30000;
        // The first check runs 30 s after the start, not at once, so a mode change during that
        // time is applied late.
        powerCheckerHandler.postDelayed(new Runnable() {
            private long elapsedMillis = 0;

            @Override
            public void run() {
                Log.d("location", "run: ");
                // Used only for the log below; it reads 30000 after the first run and 90000 after
                // the third.
                elapsedMillis += powerCheckerTimer;

                String batteryMode = BatteryModeHelper.getBatteryMode();

                if (currentMode != batteryMode) {
                    // The labelled block lets the Ultra_Battery_Saver case leave early with break
                    // settings and still reach the currentMode update below.
                    settings:
                    {
                        priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY; // Medium accuracy
                        interval = 85000; // Update interval in milliseconds
                        fastestInterval = 45000;
                        maxDelay = 25000;
                        minDisplacement = 40;
                        numUpdates = Integer.MAX_VALUE;

                        // Unlike updateLocationSettings, here Ultra_Battery_Saver uses the
                        // Battery_Saver settings with numUpdates 1. If a request is already
                        // registered, it is registered again at low power for a single update, so
                        // one more location is sent and then updates stop.
                        switch (batteryMode) {
                            case "Normal":
                                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY; // Medium accuracy
                                interval = 85000; // Update interval in milliseconds
                                fastestInterval = 45000;
                                maxDelay = 25000;
                                minDisplacement = 40;
                                numUpdates = Integer.MAX_VALUE;
                                break;
                            case "Ultra_Battery_Saver":
                                numUpdates = 1;
                                // falls through to the Battery_Saver settings
                            case "Battery_Saver":
                                priority = LocationRequest.PRIORITY_LOW_POWER; // Low accuracy
                                interval = 160000; // Update interval in milliseconds
                                fastestInterval = 100000;
                                maxDelay = 50000;
                                minDisplacement = 50;
                                // numUpdates keeps the default set above, or Ultra_Battery_Saver's 1.
                                break;
                            case "Best_Performane":

                                priority = LocationRequest.PRIORITY_HIGH_ACCURACY; // High accuracy
                                interval = 45000; // Update interval in milliseconds
                                fastestInterval = 30000;
                                maxDelay = 15000;
                                minDisplacement = 20;
                                numUpdates = Integer.MAX_VALUE;
                                break;
                        }
                        Log.d("location settings set", "Priority: " + priority);
                        Log.d("location settings set", "Interval: " + interval);
                        Log.d("location settings set", "FastestInterval: " + fastestInterval);
                        Log.d("location settings set", "Maxdelay: " + maxDelay);
                        Log.d("location settings set", "MinimumDisplacement: " + minDisplacement);
                        Log.d("location settings set", "NumUpdates: " + numUpdates);

                        // After an Ultra_Battery_Saver start, no request or client exists yet.
                        // They are created here, before the setters below use them. While the
                        // mode stays Ultra_Battery_Saver nothing is requested, but the mode is
                        // still recorded and the checker keeps running.
                        if (!isRequesting) {
                            if (numUpdates == 1) {
                                break settings;
                            }
                            locationRequest = LocationRequest.create();
                            isRequesting = true;
                            fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
                        }

                        locationRequest.setInterval(interval);
                        locationRequest.setFastestInterval(fastestInterval);
                        locationRequest.setNumUpdates(numUpdates);
                        locationRequest.setMaxWaitTime(maxDelay);
                        // Set location request priority
                        locationRequest.setPriority(priority);
                        locationRequest.setSmallestDisplacement(minDisplacement);
                        // A registered request keeps the settings it was registered with, so it
                        // is registered again with the new ones.
                        fusedLocationClient.removeLocationUpdates(locationCallback);
                        // The removal comes first, so the new settings are not stacked on the old
                        // registration.
                        startLocationUpdates();
                    }

                    // Recorded whether or not a request was made, so the same mode does not
                    // trigger a rebuild on the next run.
                    currentMode = batteryMode;
                }
                Log.d("powercheckerhandler", "Going for... " + elapsedMillis);
                // Reposts itself, so the checker runs every 30 s until onDestroy removes all of
                // the handler's callbacks.
                powerCheckerHandler.postDelayed(this, powerCheckerTimer);
            }
        }, powerCheckerTimer);

        return START_STICKY;
    }
}
