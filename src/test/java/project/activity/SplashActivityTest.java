/*
 * Drives the splash screen, which checks the app version with the server, reports its own version,
 * loads the agent config for a stored session, asks for notification and camera permissions, and
 * after a delay moves on to home or to login. setUp answers the two version calls and grants both
 * permissions, so only the tests that deny them see requests. The delayed move is run by advancing
 * the main looper by three seconds. Permission answers are delivered by hand, because Robolectric
 * does not answer requests the way the system would.
 */
package project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import androidx.appcompat.app.AlertDialog;

import app.config.ApiUrls;
import app.persian.UserRoleChecker;
import ir.baserv.mrkaar.R;
import project.main.Base;
import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        // The server reports version code 202; the launcher test relies on the app's own code
        // being higher.
        server.answer(ApiUrls.appVersionCheckUrl, "{\"status\":1,\"message\":\"ok\",\"data\":{\"code_android\":\"202\",\"name_android\":\"2.0.2\"}}");
        server.answer(ApiUrls.updateVersionInfoUrl, "{\"status\":1,\"message\":\"ok\"}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The agent config as the server sends it, for user 7 with roles 1 and 19. */
    public static final String AGENT_CONFIG = "{\"status\":true,\"message\":\"ok\",\"output\":{"
            + "\"data_agent_web_config_version_info\":{\"agent_web_config_id\":1,\"is_agent_copy_right\":1,\"agent_id\":3,"
            + "\"closed_has\":0,\"closed_message\":\"\",\"mono_price\":0,\"max_technician\":5,\"zarin_pal_merchant_id\":\"\","
            + "\"choose_technician_on_home_request\":0,\"is_show_list_order_amounts\":1,\"is_show_region\":1,"
            + "\"is_operation_type_sensitivity\":0,\"is_product_type_sensitivity\":0,\"percent_calculate_type\":1,"
            + "\"accounting_calculate_type\":1,\"is_active_marketer\":1,\"allow_serial_edit\":1,\"allow_two_message\":0,"
            + "\"warranty_card_type\":0,\"start_number_warranty_card_info\":100,\"agent_brand_name\":\"Kaar\"},"
            + "\"data_user_role_list\":[{\"role_id\":19,\"role_name\":\"marketer\",\"role_name_fa\":\"m\",\"is_active\":1,\"is_show\":1}],"
            + "\"data_user_in_role_list\":[{\"user_role_id\":1,\"user_id\":7,\"role_id\":1},{\"user_role_id\":2,\"user_id\":7,\"role_id\":19}]}}";

    @Test
    public void restartedSessionLoadsTheAgentConfigWithTheStoredToken() {
        // A stored token, a user id and the loggedin flag are what make the splash load the agent
        // config and later go home instead of to login.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE).edit()
                .putString("token", "tok-7").putString("userId", "7").putBoolean("loggedin", true).commit();
        // userRoles is static, so it is cleared to make index 0 below come from this test's
        // config.
        Base.userRoles.clear();
        server.answer(ApiUrls.agentConfigUrl, AGENT_CONFIG);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("tok-7", server.await(ApiUrls.agentConfigUrl).get("userToken"));
        // The config is parsed after its answer arrives, so the test waits until both role entries
        // of user 7 are in Base.userRecords.
        ApiServer.idleUntil(() -> Base.userRecords.size() == 2);
        assertTrue(Base.appState.isActiveMarketer);
        assertTrue(Base.appState.isShowRegion);
        assertEquals("Kaar", Base.appState.brandName);
        assertEquals(19, Base.userRoles.get(0).roleId);
        // The checker finds role 19 for user 7 among the parsed records.
        assertTrue(new UserRoleChecker(Base.userRecords, 7).hasRoleCode19());

        // Advancing three seconds runs the delayed navigation; with a session stored it goes to
        // FirstActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(FirstActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAgentConfigThatDoesNotParseStillClosesTheLoadingDialog() {
        Base.userRoles.clear();
        // A status with no output object cannot be parsed into a config, but the loading dialog
        // must still close.
        server.answer(ApiUrls.agentConfigUrl, "{\"status\":true}");
        // The version report's answer closes that dialog too: it does not come here.
        server.hold(ApiUrls.updateVersionInfoUrl);
        Robolectric.buildActivity(SplashActivity.class).setup();
        server.await(ApiUrls.agentConfigUrl);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void launcherShowsBrandAndMovesOnToLoginAfterTheDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("نمایندگی مستر کار", ((TextView) splash.findViewById(R.id.txtBrand)).getText().toString());

        // The app (203) is newer than the server's 202: the version is reported.
        assertEquals("203", server.await(ApiUrls.updateVersionInfoUrl).get("versionCodeAndroid"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** What the system does when the user answers a permission request. */
    private static void answer(SplashActivity splash, ShadowActivity.PermissionsRequest request, int result) {
        // Clears the Activity's pending-request flag, which stays set once a request is made, so
        // that a later requestPermissions from the splash is not dropped as overlapping.
        ReflectionHelpers.setField(splash, "mHasCurrentPermissionsRequest", false);
        // The result array has one entry because each request here asks for a single permission.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void deniedNotificationsAreAskedAgainThenCameraThenLogin() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Denying both permissions means notifications are asked for first, and camera only after
        // them.
        app.denyPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);

        answer(splash, asked, PackageManager.PERMISSION_DENIED);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry request is posted rather than made at once, so the looper is idled before the
        // new request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        // Checking identity proves a new request was made, not that the old one was read again.
        assertTrue(again != asked);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, again.requestedPermissions[0]);

        // Granting in the shadow as well keeps later permission checks in step with the GRANTED
        // result delivered next.
        app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        answer(splash, again, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.PermissionsRequest camera = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, camera.requestedPermissions[0]);
        answer(splash, camera, PackageManager.PERMISSION_GRANTED);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDismissedCameraRequestCountsAsDeniedAndLoginFollows() {
        // Notifications stay granted from setUp, so camera is the first and only request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest camera = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, camera.requestedPermissions[0]);
        // The user closes the system dialog: Android delivers empty results.
        ReflectionHelpers.setField(splash, "mHasCurrentPermissionsRequest", false);
        // Empty arrays have no GRANTED entry, so the splash treats them as a denial and shows its
        // camera message.
        splash.onRequestPermissionsResult(camera.requestCode, new String[0], new int[0]);
        TextView denied = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("دسترسی دوربین برای این برنامه مورد نیاز است", denied.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A denied camera permission does not block the flow: with no session stored, login opens
        // after the delay.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
