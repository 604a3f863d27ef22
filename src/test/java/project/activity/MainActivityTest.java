/*
 * Drives the login screen against an ApiServer stub. A helper fills in the user and password
 * fields, taps login and returns the form the server received. The tests then check three
 * outcomes: an accepted answer stores the session in Base and the shared prefs and opens home; a
 * refused answer shows the server's message; transport errors and non-JSON bodies show the
 * exception text. In every case the loading dialog ends up closed. Base.userRecords is cleared
 * before each activity is built, because it is static.
 */
package project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.ApiUrls;
import app.persian.LoginPrefs;
import ir.baserv.mrkaar.R;
import project.main.Base;
import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A full technician object as the login answer carries it; the test reads fullName, token_jwt,
     * user_id, user_name and the two Android version fields back from Base and the prefs.
     */
    private static final String TECHNICIAN = "{\"user_id\":5,\"created_user_id\":1,\"full_name\":\"Reza Karimi\","
            + "\"display_name\":\"Reza\",\"user_name\":\"tech-s-1\",\"mobile_number\":\"09120000005\",\"phone_number\":\"\","
            + "\"email\":\"r@example.com\",\"password\":\"\",\"profile_url\":\"\",\"birth_date\":\"\",\"user_address\":\"\","
            + "\"token_jwt\":\"tok-5\",\"token_firebase\":\"\",\"is_active\":1,\"ip_address\":\"\",\"mac_address\":\"\","
            + "\"version_code_android\":\"202\",\"version_name_android\":\"2.0.2\",\"visit_time\":\"\",\"created_at\":\"\"}";

    private ApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        Base.userRecords.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Sets the fields before the click, because the click handler reads them then; await blocks
     * until the login request arrives and returns its form fields.
     */
    private Map<String, String> login(String user, String password) {
        ((EditText) activity.findViewById(R.id.edtUserLogin)).setText(user);
        ((EditText) activity.findViewById(R.id.edtPassLogin)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return server.await(ApiUrls.loginUrl);
    }

    @Test
    public void loginStoresTheSessionAndOpensHome() {
        server.answer(ApiUrls.loginUrl, "{\"status\":1,\"message\":\"\",\"technician\":" + TECHNICIAN
                + ",\"data_user_in_role_list\":[{\"user_id\":5,\"role_id\":1},{\"user_id\":5,\"role_id\":17}]}");

        // Padding and underscores are normalised before sending: " tech_s_1 " goes out as
        // "tech-s-1" and " 1234 " as "1234".
        Map<String, String> form = login(" tech_s_1 ", " 1234 ");
        assertEquals("tech-s-1", form.get("username"));
        assertEquals("1234", form.get("password"));

        assertEquals("Reza Karimi", Base.currentTechnician.fullName);
        // Index 1 is the second entry of data_user_in_role_list, role 17, so the roles are kept in
        // the order the server sent them.
        assertEquals(17, Base.userRecords.get(1).roleId);
        assertTrue(new LoginPrefs(activity).isLoggedIn());
        SharedPreferences prefs = activity.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
        assertEquals("tok-5", prefs.getString("token", ""));
        assertEquals("5", prefs.getString("userId", ""));
        assertEquals("tech-s-1", prefs.getString("username", ""));
        assertEquals("Reza Karimi", prefs.getString("name", ""));
        assertEquals("202", prefs.getString("versionCodeAndroid", ""));
        assertEquals("2.0.2", prefs.getString("versionNameAndroid", ""));
        assertEquals(FirstActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndStays() {
        server.answer(ApiUrls.loginUrl, "{\"status\":0,\"message\":\"wrong password\"}");
        login("tech-s-1", "nope");
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(new LoginPrefs(activity).isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The loading dialog opened by the click must be closed again even when the server
        // refuses.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void transportErrorsAndUnreadableAnswersShowTheirTextAndCloseTheDialog() {
        // A transport failure is reported through a toast whose text contains ApiError; the assert
        // message prints the actual toast text if it does not match.
        server.fail(ApiUrls.loginUrl);
        login("tech-s-1", "1234");
        Dialog first = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().contains("ApiError"));

        // A body that is not JSON fails in parsing, so the toast then names JSONException, and
        // home is still never opened.
        server.answer(ApiUrls.loginUrl, "<html>busy</html>");
        login("tech-s-1", "1234");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("JSONException"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
