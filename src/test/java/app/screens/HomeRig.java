/*
 * A base for home-screen tests that runs FirstActivity on Robolectric against a mock ApiServer.
 * Each test gets a new server with empty answers for the lists the home loads by itself. start()
 * stores a session in the preferences, sets the user's roles in the shared Base and waits for the
 * first loads. The other helpers open screens through the bottom bar or the drawer, wait for lists
 * to lay out, and read texts and started intents. Answers have to be queued before the call that
 * makes the request, since the await methods block until the request is served.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.config.ApiUrls;
import app.model.UserRecord;
import app.persian.ServerApi;
import ir.baserv.mrkaar.R;
import project.activity.FirstActivity;
import project.main.Base;
import support.ApiServer;

/** The home screen for a stored session of user 101, against a mock server. */
public abstract class HomeRig {
    /**
     * Stored as the session token; each list request is expected to send it in its form.
     */
    static final String TOKEN = "tok-101";
    protected ApiServer server;
    protected FirstActivity home;

    @Before
    public void answerHome() throws Exception {
        // The three default answers let start() receive its first loads even when a test queues
        // nothing.
        server = new ApiServer();
        server.answer(ApiUrls.TECHNICIAN_WAGE_LIST, "{\"status\":1,\"technicianWageList\":[]}");
        server.answer(ApiUrls.TAKEN_SERVICES, "{\"status\":1,\"takenServiceList\":[]}");
        server.answer(ApiUrls.MARKETER_SERVICE_LIST, "{\"status\":true,\"output\":[]}");
    }

    @After
    public void closeServer() throws Exception {
        server.close();
    }

    /** Starts the home screen for these roles and lets its own loads land; returns the form of its first list's request. */
    Map<String, String> start(int... roles) {
        // commit() writes synchronously, so the session is in place before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE).edit()
                .putString("token", TOKEN).putString("userId", "101")
                .putString("versionCodeAndroid", "203").putString("versionNameAndroid", "2.0.3").commit();
        // Base is shared by all tests, so roles left from an earlier test are cleared first.
        Base.userRecords.clear();
        for (int role : roles) {
            UserRecord r = new UserRecord();
            r.userId = 101;
            r.roleId = role;
            Base.userRecords.add(r);
        }
        Base.appState.isActiveMarketer = true;
        home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The wage list is loaded on every start, whatever the roles.
        server.await(ApiUrls.TECHNICIAN_WAGE_LIST);
        if (roles.length == 0)
            return null;
        // Callers pass either no roles or at least two; the second role picks the list to wait
        // for, taken services for 17 and otherwise the marketer list.
        return server.await(roles[1] == 17 ? ApiUrls.TAKEN_SERVICES : ApiUrls.MARKETER_SERVICE_LIST);
    }

    /**
     * Starts a technician's home (roles 1 and 17) on its taken list and opens the given bottom item (0: none);
     * each list asks with the token. Before another list opens, the taken list shows one row (not NoDataFragment).
     */
    void open(int bottomItem, String url) throws JSONException {
        if (bottomItem != 0)
            server.answer(ApiUrls.TAKEN_SERVICES, list("takenServiceList", row("1001", "نگار توکلی", "09350000123")));
        assertEquals(TOKEN, start(1, 17).get("token"));
        if (bottomItem != 0) {
            ((BottomNavigationView) home.findViewById(R.id.navMenuBottom)).setSelectedItemId(bottomItem);
            // Waits for the selected screen's own request and checks that it carries the token.
            assertEquals(TOKEN, server.await(url).get("token"));
        }
    }

    /** An empty list ends on NoDataFragment; with the server gone, the screen opened again ends on OfflineFragment. */
    void assertEmptyAndOffline(int bottomItem, String url, String key, Class<? extends Fragment> screen) throws Exception {
        server.answer(url, list(key));
        open(bottomItem, url);
        // First the empty answer has to end on NoDataFragment.
        ApiServer.idleUntil(() -> shown() instanceof NoDataFragment);
        // With the server closed, the next request fails at the transport level.
        server.close();
        // Shows the screen again directly so that it loads once more.
        ServerApi.showFragment(screen);
        ApiServer.idleUntil(() -> shown() instanceof OfflineFragment);
    }

    /** Picks a drawer item. */
    void open(int itemId) {
        // Calls the activity's handler directly, then idles the main looper so the fragment
        // transaction commits before anything is read.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.navSlidingMenu)).getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment shown() {
        // Whatever fragment currently fills the content container.
        return home.getSupportFragmentManager().findFragmentById(R.id.relativeContainerView);
    }

    <T extends View> T view(int id) {
        return shown().getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The rows laid out, once the list's adapter is set and any filter has published. */
    List<View> rows(int listId) throws InterruptedException {
        // Waits until the fragment has a view and its list has an adapter.
        ApiServer.idleUntil(() -> shown().getView() != null && ((RecyclerView) view(listId)).getAdapter() != null);
        // Ten short sleeps, each followed by a looper idle, give a background filter time to post
        // its result to the main thread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = view(listId);
        // Robolectric does not lay out by itself; a fixed 1080×20000 size lets every row be bound
        // as a child, since getChildCount counts only laid-out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** Types a query into the screen's search box; returns the rows it leaves. */
    List<View> search(int searchId, String query, int listId) throws InterruptedException {
        ((SearchView) view(searchId)).setQuery(query, false);
        return rows(listId);
    }

    static String text(List<View> rows, int row, int id) {
        return texts(rows.get(row), id).get(0);
    }

    static List<String> texts(View row, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids)
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    /** Taps a view of a row and returns what the app handed to the system. */
    Intent tap(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the next started intent, which is null if the tap started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    static String list(String key, String... rows) {
        // A list answer in the shape the parsers expect: status 1 and the rows under the given
        // key.
        return "{\"status\":1,\"message\":\"ok\",\"" + key + "\":[" + String.join(",", rows) + "]}";
    }

    /** The row with no visit or done date and no representative. */
    static String bare(String row) throws JSONException {
        // Zero dates and an empty marketer name are the values that show as blanks.
        return new JSONObject(row).put("technician_visit_date_time", "0000-00-00 00:00:00")
                .put("done_date_time", "0000-00-00 00:00:00").put("marketer_full_name", "").toString();
    }

    /** A service row with every key the list parsers read; each plain value is its key and the bill. */
    static String row(String bill, String name, String mobile) throws JSONException {
        // Every key is filled, so no parser misses a field; the id is the numeric bill.
        JSONObject row = new JSONObject().put("id", Integer.parseInt(bill));
        for (String key : ("status_code status_name operation_code operation_name product_brand_code product_brand_name "
                + "product_type_code product_type_name customer_address customer_description subscription_number "
                + "technician_id technician_full_name service_description parts office_part technician_costs other_costs "
                + "device_serial serial_two product_model_name nation_code updated_at customer_satisfaction "
                + "customer_signature latlng confirmation record_soroushan guarantee marketer_full_name").split(" "))
            row.put(key, key + bill);
        // Fixed dates make the Jalali texts predictable: created 2024-01-10 09:30 and the visit on
        // 2024-01-12 from 10:00 to 12:00.
        return row.put("bill_number", bill).put("costumer_full_name", name).put("costumer_mobile_number", mobile)
                .put("costumer_phone_number", "021" + bill).put("price", "1250000")
                .put("created_at", "2024-01-10 09:30:00").put("service_created_at", "2024-01-10 09:30:00")
                .put("order_created_at", "2024-01-10 09:30:00").put("technician_visit_date_time", "2024-01-12 00:00:00")
                .put("technician_between_visit_time", "10:00-12:00").put("done_date_time", "2024-03-20 14:05:00").toString();
    }
}
