/*
 * Drives LocationService through Robolectric with fine location granted and a token stored, and
 * sets the battery level through the sticky ACTION_BATTERY_CHANGED broadcast. Reflection reads the
 * service's private locationRequest and locationCallback fields, to see which request tier the
 * service picked and to feed it a location fix. The fix's form is then read from ApiServer at the
 * TECHNICIAN_LOCATION_SERVICE endpoint. Advancing the main looper by 30 s runs the service's
 * periodic battery check, which retunes the request or skips it. The levels seen: 80 % gives high
 * accuracy every 45 s, 30 % balanced every 85 s, 10 % low power every 160 s, 3 % no request.
 */
package project.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.Priority;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystem;

import app.config.ApiUrls;
import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server for each test in setUp, closed in tearDown so that the next test can bind the
     * same port.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        // Granted, together with the token below, before any service is built, so both are in
        // place at its first start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The form sent for a fix is expected to carry this token.
        app.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE).edit().putString("token", "tok-9").commit();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** Android's sticky battery broadcast: level in percent, unplugged. */
    private void battery(int percent) {
        // Level over scale gives the percent: battery(80) sends level 80 of scale 100. Because the
        // broadcast is sticky, the latest value stays available to any later read of
        // ACTION_BATTERY_CHANGED.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /**
     * Throws NoSuchFieldException if the field is renamed, so these tests depend on the names
     * locationRequest and locationCallback.
     */
    private static Object field(LocationService service, String name) throws Exception {
        Field f = LocationService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(service);
    }

    @Test
    public void runsInTheForegroundTunedToTheBatteryAndPostsEachFix() throws Exception {
        battery(80);   // Best_Performane
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, after create.
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        LocationService service = controller.get();

        // The service's foreground notification id and channel id are fixed values it uses.
        assertEquals(2345, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("location_service_channelid", shadowOf(service).getLastForegroundNotification().getChannelId());

        LocationRequest request = (LocationRequest) field(service, "locationRequest");
        assertEquals(Priority.PRIORITY_HIGH_ACCURACY, request.getPriority());
        assertEquals(45000, request.getInterval());

        // The 30 s battery check sees the battery at 10 %: Battery_Saver settings.
        battery(10);
        // idleFor advances the paused main looper's clock by 30 s and runs every task that falls
        // due, which includes the delayed battery check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        request = (LocationRequest) field(service, "locationRequest");
        assertEquals(Priority.PRIORITY_LOW_POWER, request.getPriority());
        // 10 % therefore moves the request from high accuracy at 45000 ms to low power at 160000
        // ms.
        assertEquals(160000, request.getInterval());

        Location fix = new Location("fused");
        fix.setLatitude(35.6892);
        fix.setLongitude(51.389);
        ((LocationCallback) field(service, "locationCallback")).onLocationResult(LocationResult.create(Collections.singletonList(fix)));

        // await blocks until the service's post arrives and lets the main looper process the reply
        // before returning the form.
        assertEquals("tok-9", server.await(ApiUrls.TECHNICIAN_LOCATION_SERVICE).get("token"));
        // location_list holds a JSON array of entries. This reads the first entry, expected to be
        // latitude, longitude and time in milliseconds.
        JSONArray entry = new JSONArray(server.form(ApiUrls.TECHNICIAN_LOCATION_SERVICE).get("location_list")).getJSONArray(0);
        assertEquals(3, entry.length());   // numbers, not an array object's text
        assertEquals(35.6892, entry.getDouble(0), 1e-9);
        assertEquals(51.389, entry.getDouble(1), 1e-9);
        // The clock Android gives the app, to the second (android.text.format.Time keeps no millis).
        assertEquals(ShadowSystem.currentTimeMillis() / 1000, entry.getLong(2) / 1000);

        // destroy runs onDestroy, after which the battery check is expected to stop rescheduling
        // itself.
        controller.destroy();
        // A stopped service checks the battery no more.
        battery(80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The priority stays low power even though the battery is at 80 %, which shows that no
        // check ran after destroy.
        assertEquals(Priority.PRIORITY_LOW_POWER, ((LocationRequest) field(service, "locationRequest")).getPriority());
    }

    @Test
    public void ultraBatterySaverRequestsNothingUntilTheCheckSeesABetterBattery() throws Exception {
        battery(3);    // Ultra_Battery_Saver
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        // At 3 % the service builds no request at all, so the field is still null after the start.
        assertEquals(null, field(service, "locationRequest"));
        // The first check still sees Ultra_Battery_Saver: nothing is requested, and checking goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(null, field(service, "locationRequest"));

        battery(30);   // Normal
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        LocationRequest request = (LocationRequest) field(service, "locationRequest");
        // At 30 % the next check builds a balanced request with an 85000 ms interval.
        assertEquals(Priority.PRIORITY_BALANCED_POWER_ACCURACY, request.getPriority());
        assertEquals(85000, request.getInterval());
    }
}
