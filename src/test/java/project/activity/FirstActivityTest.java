/*
 * Runs the home activity under Robolectric against an ApiServer stub and checks four things: the
 * user's roles pick the menu items, the add button and the first list; menu choices swap the
 * fragment and the toolbar title; the location switch and the exit item change stored state; and
 * the update item downloads a file and hands it to the installer. setUp stores a session and
 * answers the wage-list and version calls before any activity is built. roles() must run before
 * buildActivity, because the activity reads Base.userRecords while it starts. Base fields are
 * static, so each test resets the ones it relies on.
 */
package project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import app.config.ApiUrls;
import app.model.AppState;
import app.model.UserRecord;
import app.persian.ApkUpdateTask;
import app.persian.LoginPrefs;
import app.screens.AboutFragment;
import app.screens.MarketerServiceListFragment;
import app.screens.OfficeDepotFragment;
import app.screens.ServiceDoneFragment;
import app.screens.TakenServiceFragment;
import ir.baserv.mrkaar.R;
import project.main.Base;
import project.service.LocationService;
import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    /**
     * Stub server for the app's API calls, as used here: answer gives a canned reply, hold keeps a
     * call waiting, fail makes it error, and await returns the form fields a request sent.
     */
    private ApiServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        app = RuntimeEnvironment.getApplication();
        // The activity reads its session from this prefs file, so the test writes and reads the
        // same name.
        prefs = app.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the token and user id are in place before the
        // activity's onCreate reads them.
        prefs.edit().putString("token", "tok-5").putString("userId", "5").putString("username", "tech-1").commit();
        server.answer(ApiUrls.TECHNICIAN_WAGE_LIST, "{\"status\":1,\"technicianWageList\":[{\"technician_wage_id\":3,"
                + "\"technician_wage_title\":\"Repair\",\"technician_wage_price\":250000,\"device_type\":1,"
                + "\"device_type_category_name\":\"Washer\",\"created_at\":\"\",\"updated_at\":\"\",\"price_guarantee\":100000}]}");
        server.answer(ApiUrls.userVersionUrl, "{\"status\":1,\"message\":\"ok\"}");
        // The lists the home screen opens wait for their answers, so the screen that opened stays.
        for (String list : new String[]{ApiUrls.TAKEN_SERVICES, ApiUrls.MARKETER_SERVICE_LIST, ApiUrls.serviceDoneUrl, ApiUrls.officeDepotUrl})
            server.hold(list);
        // Base.appState is static and outlives a test, so a fresh AppState keeps flags such as
        // isActiveMarketer from leaking in from an earlier test.
        Base.appState = new AppState();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Replaces the static Base.userRecords with one record per role, all for user 5, which matches
     * the userId stored in setUp; an empty argument list leaves the user with no roles.
     */
    private static void roles(int... roles) {
        Base.userRecords.clear();
        for (int role : roles) {
            UserRecord record = new UserRecord();
            record.userId = 5;
            record.roleId = role;
            Base.userRecords.add(record);
        }
    }

    private static Fragment shown(FirstActivity home) {
        // The condition is already true, so this only lets whatever idling idleUntil does run
        // before the container is read; the result is null when no fragment was added.
        ApiServer.idleUntil(() -> true);
        return home.getSupportFragmentManager().findFragmentById(R.id.relativeContainerView);
    }

    private static boolean visible(FirstActivity home, int navId, int item) {
        // Only navSlidingMenu is cast to NavigationView; any other id is cast to
        // BottomNavigationView and would throw if it named some other kind of view.
        Menu menu = navId == R.id.navSlidingMenu ? ((NavigationView) home.findViewById(navId)).getMenu()
                : ((BottomNavigationView) home.findViewById(navId)).getMenu();
        return menu.findItem(item).isVisible();
    }

    @Test
    public void technicianHomeShowsTechnicianItemsOpensTakenListAndReports() {
        // Roles 1 and 17 are the set this test treats as a technician.
        roles(1, 17);
        // Approximate location alone is enough for reports.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();

        assertTrue(shown(home) instanceof TakenServiceFragment);
        assertTrue(visible(home, R.id.navSlidingMenu, R.id.item_technician_depot));
        assertTrue(visible(home, R.id.navMenuBottom, R.id.item_reception_service));
        assertFalse(visible(home, R.id.navSlidingMenu, R.id.warranty_card_info_marketer));
        assertFalse(visible(home, R.id.navMenuBottom, R.id.item_marketer_services));
        // The add-service button stays hidden for technicians; it appears only in the marketer
        // test below.
        assertEquals(View.GONE, home.findViewById(R.id.imgAddService).getVisibility());

        // The version call sends the token as userToken while the wage list sends it as token, so
        // each call is checked under its own field name.
        assertEquals("tok-5", server.await(ApiUrls.userVersionUrl).get("userToken"));
        assertEquals("tok-5", server.await(ApiUrls.TECHNICIAN_WAGE_LIST).get("token"));
        // The wage list is parsed after its answer arrives, so the test waits for the one entry
        // and does not read the list at once.
        ApiServer.idleUntil(() -> Base.technicianWages.size() == 1);
        assertEquals("Repair", Base.technicianWages.get(0).title);
        assertEquals(100000, Base.technicianWages.get(0).priceGuarantee);
        // A coarse-location grant alone is enough for the home screen to start LocationService.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void marketerHomeShowsTheAddButtonAndOpensTheMarketerList() {
        roles(1, 19);
        // Role 19 counts only when the agent config has turned on the marketer flag, so the test
        // sets it before the activity is built.
        Base.appState.isActiveMarketer = true;
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();

        assertTrue(shown(home) instanceof MarketerServiceListFragment);
        assertTrue(visible(home, R.id.navMenuBottom, R.id.item_marketer_services));
        assertTrue(visible(home, R.id.navSlidingMenu, R.id.warranty_card_info_marketer));
        assertFalse(visible(home, R.id.navSlidingMenu, R.id.item_technician_depot));
        home.findViewById(R.id.imgAddService).performClick();
        assertEquals(AddServiceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Without the agent's marketer flag, role 19 shows nothing, and no list opens.
        Base.appState.isActiveMarketer = false;
        // A second activity, built after the flag is cleared, shows that the same roles then open
        // no fragment at all.
        FirstActivity plain = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertNull(shown(plain));
        assertFalse(visible(plain, R.id.navMenuBottom, R.id.item_marketer_services));
        assertEquals(View.GONE, plain.findViewById(R.id.imgAddService).getVisibility());
    }

    @Test
    public void menuItemsOpenTheirScreensAndTitles() {
        roles(1, 17);
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.navSlidingMenu);
        TextView title = home.findViewById(R.id.txtToolbarTitle);

        // Calls the listener directly rather than tapping the drawer, so no drawer animation has
        // to finish.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.item_office_depot));
        assertTrue(shown(home) instanceof OfficeDepotFragment);
        // For drawer items the toolbar title is the selected item's own title.
        assertEquals(drawer.getMenu().findItem(R.id.item_office_depot).getTitle().toString(), title.getText().toString());

        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.item_about));
        assertTrue(shown(home) instanceof AboutFragment);

        ((BottomNavigationView) home.findViewById(R.id.navMenuBottom)).setSelectedItemId(R.id.item_done_service);
        assertTrue(shown(home) instanceof ServiceDoneFragment);
        // The bottom-bar title is a fixed string, not the menu item's title as in the drawer case
        // above.
        assertEquals("لیست سفارش\u200cهای انجام شده", title.getText().toString());
    }

    @Test
    public void locationSwitchSavesItsPrefAndExitLogsOut() {
        roles(1, 17);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Marks the user as logged in first, so that isLoggedIn turning false after exit shows the
        // logout really ran.
        new LoginPrefs(app).setLoggedIn(true);
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.navSlidingMenu);
        Switch location = (Switch) drawer.getMenu().findItem(R.id.item_switch_location_service).getActionView();
        // With fine location granted and no stored choice, the switch starts on.
        assertTrue(location.isChecked());

        location.performClick();
        // Reading with a default of true proves that false was actually written, not just missing.
        assertFalse(prefs.getBoolean("location_service_on_off", true));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.item_exit));
        // The exit item only opens a confirm dialog; clicking its button is what clears the login
        // and returns to MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExitIot).performClick();
        assertFalse(new LoginPrefs(app).isLoggedIn());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void updateItemDownloadsTheServedFileAndHandsItToTheInstaller() throws Exception {
        roles(1, 17);
        // Any bytes will do as the download body; here they are the 20-character text that the
        // length check below waits for.
        server.answer(ApiUrls.appUpdateUrl, "PK-not-really-an-apk");
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.navSlidingMenu);
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "baserv/app-suren-update.apk");

        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.item_check_update));
        server.await(ApiUrls.appUpdateUrl);
        // "PK-not-really-an-apk" is 20 bytes, so a length of 20 means the whole body was written
        // to the target file.
        ApiServer.idleUntil(() -> apk.length() == 20);
        // The file is no package this Android can read, so the update stops and says so.
        ApiServer.idleUntil(() -> ShadowLog.getLogsForTag("UpdateAPP").size() == 1);
        assertTrue(ShadowLog.getLogsForTag("UpdateAPP").get(0).msg.startsWith("Update error!"));

        // Calls installApk directly on the saved file, because the update run itself stops before
        // it installs anything.
        ApkUpdateTask task = new ApkUpdateTask();
        task.setContext(app);
        task.installApk(apk.getPath());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI whose path mirrors the file's place below Download, not
        // a file path, and the flag checked next lets the installer read it.
        assertEquals("content://ir.baserv.mrkaar.provider/pictures/Download/baserv/app-suren-update.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A download the server refuses says so too.
        server.close();
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.item_check_update));
        ApiServer.idleUntil(() -> ShadowLog.getLogsForTag("UpdateAPP").size() == 2);
    }
}
