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

import java.util.ArrayList;
import java.util.List;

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

/** The home screen of a technician (user 101, roles 1 and 17) against a mock server. */
public abstract class ListScreenTestBase {
    protected ApiServer server;
    protected FirstActivity home;

    @Before
    public void setUpHome() throws Exception {
        server = new ApiServer();
        server.answer(ApiUrls.TECHNICIAN_WAGE_LIST, "{\"status\":1,\"technicianWageList\":[]}");
        server.answer(ApiUrls.TAKEN_SERVICES, list("takenServiceList", row("1001", "نگار توکلی", "09350000123")));
        RuntimeEnvironment.getApplication().getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE).edit()
                .putString("token", "tok-101").putString("userId", "101").commit();
        Base.userRecords.clear();
        for (int role : new int[]{1, 17}) {
            UserRecord record = new UserRecord();
            record.userId = 101;
            record.roleId = role;
            Base.userRecords.add(record);
        }
    }

    @After
    public void tearDownHome() throws Exception {
        server.close();
    }

    /** Starts the home screen, which opens the taken list, and opens the given bottom item (0: none). */
    protected void open(int bottomItem, String url) {
        home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals("tok-101", server.await(ApiUrls.TAKEN_SERVICES).get("token"));
        server.await(ApiUrls.TECHNICIAN_WAGE_LIST);
        if (bottomItem != 0) {
            ((BottomNavigationView) home.findViewById(R.id.navMenuBottom)).setSelectedItemId(bottomItem);
            assertEquals("tok-101", server.await(url).get("token"));
        }
    }

    /** An empty list ends on NoDataFragment; with the server gone, the screen opened again ends on OfflineFragment. */
    protected void assertEmptyAndOffline(int bottomItem, String url, String key, Class<? extends Fragment> screen) throws Exception {
        server.answer(url, list(key));
        open(bottomItem, url);
        ApiServer.idleUntil(() -> shown() instanceof NoDataFragment);
        server.close();
        ServerApi.showFragment(screen);
        ApiServer.idleUntil(() -> shown() instanceof OfflineFragment);
    }

    protected Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.relativeContainerView);
    }

    /** The rows the list lays out. */
    protected List<View> rows(int listId) {
        RecyclerView list = shown().getView().findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** Types a query into the screen's search box and lets the filter publish; returns the row count. */
    protected int search(int searchId, int listId, String query) {
        ((SearchView) shown().getView().findViewById(searchId)).setQuery(query, false);
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return ((RecyclerView) shown().getView().findViewById(listId)).getAdapter().getItemCount();
    }

    protected static List<String> texts(View row, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids)
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    /** Taps a view of a row and returns what the app handed to the system. */
    protected Intent tap(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    protected static String list(String key, String... rows) {
        return "{\"status\":1,\"message\":\"ok\",\"" + key + "\":[" + String.join(",", rows) + "]}";
    }

    /** A service row with every key the list parsers read; each plain value is its key and the bill. */
    protected static String row(String bill, String name, String mobile) throws JSONException {
        JSONObject row = new JSONObject().put("id", Integer.parseInt(bill));
        for (String key : ("status_code status_name operation_code operation_name product_brand_code product_brand_name "
                + "product_type_code product_type_name customer_address customer_description subscription_number "
                + "technician_id technician_full_name service_description parts office_part technician_costs other_costs "
                + "device_serial serial_two product_model_name nation_code updated_at customer_satisfaction "
                + "customer_signature latlng confirmation record_soroushan guarantee marketer_full_name").split(" "))
            row.put(key, key + bill);
        return row.put("bill_number", bill).put("costumer_full_name", name).put("costumer_mobile_number", mobile)
                .put("costumer_phone_number", "021" + bill).put("price", "1250000")
                .put("created_at", "2024-01-10 09:30:00").put("service_created_at", "2024-01-10 09:30:00")
                .put("order_created_at", "2024-01-10 09:30:00").put("technician_visit_date_time", "2024-01-12 00:00:00")
                .put("technician_between_visit_time", "10:00-12:00").put("done_date_time", "2024-03-20 14:05:00").toString();
    }
}
