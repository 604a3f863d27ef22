package app.screens;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.config.ApiUrls;
import app.model.UserRecord;
import ir.baserv.mrkaar.R;
import project.activity.FirstActivity;
import project.main.Base;
import support.ApiServer;

/** The home screen for a stored session of user 101, against a mock server. */
public abstract class HomeRig {
    static final String TOKEN = "tok-101";
    protected ApiServer server;
    protected FirstActivity home;

    @Before
    public void answerHome() throws Exception {
        server = new ApiServer();
        server.answer(ApiUrls.TECHNICIAN_WAGE_LIST, "{\"status\":1,\"technicianWageList\":[]}");
        server.answer(ApiUrls.TAKEN_SERVICES, "{\"status\":1,\"takenServiceList\":[]}");
        server.answer(ApiUrls.MARKETER_SERVICE_LIST, "{\"status\":true,\"output\":[]}");
    }

    @After
    public void closeServer() throws Exception {
        server.close();
    }

    /** Starts the home screen for these roles and lets its own loads land. */
    void start(int... roles) {
        RuntimeEnvironment.getApplication().getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE).edit()
                .putString("token", TOKEN).putString("userId", "101")
                .putString("versionCodeAndroid", "203").putString("versionNameAndroid", "2.0.3").commit();
        Base.userRecords.clear();
        for (int role : roles) {
            UserRecord r = new UserRecord();
            r.userId = 101;
            r.roleId = role;
            Base.userRecords.add(r);
        }
        Base.appState.isActiveMarketer = true;
        home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        server.await(ApiUrls.TECHNICIAN_WAGE_LIST);
        if (roles.length > 0)
            server.await(roles[1] == 17 ? ApiUrls.TAKEN_SERVICES : ApiUrls.MARKETER_SERVICE_LIST);
    }

    /** Picks a drawer item. */
    void open(int itemId) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.navSlidingMenu)).getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.relativeContainerView);
    }

    <T extends View> T view(int id) {
        return shown().getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The list laid out, once its adapter is set and any filter has published. */
    RecyclerView rows(int listId) throws InterruptedException {
        ApiServer.idleUntil(() -> shown().getView() != null && ((RecyclerView) view(listId)).getAdapter() != null);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = view(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    RecyclerView search(int searchId, String query, int listId) throws InterruptedException {
        ((SearchView) view(searchId)).setQuery(query, false);
        return rows(listId);
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
