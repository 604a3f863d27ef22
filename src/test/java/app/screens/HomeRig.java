package app.screens;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.config.ApiUrls;
import app.model.UserRecord;
import ir.baserv.mrkaar.R;
import project.activity.FirstActivity;
import project.main.Base;
import support.ApiServer;

/** The home screen as the app opens it for a stored session of user 101 with the given roles. */
class HomeRig {
    static final String TOKEN = "tok-101";

    /** Answers what the home screen itself asks for: the wage list and the start lists (empty). */
    static void answerHome(ApiServer server) {
        server.answer(ApiUrls.TECHNICIAN_WAGE_LIST, "{\"status\":1,\"technicianWageList\":[]}");
        server.answer(ApiUrls.TAKEN_SERVICES, "{\"status\":1,\"takenServiceList\":[]}");
        server.answer(ApiUrls.MARKETER_SERVICE_LIST, "{\"status\":true,\"output\":[]}");
    }

    static FirstActivity start(int... roles) {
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
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks a drawer item as the user would. */
    static void openDrawerItem(FirstActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.navSlidingMenu);
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(FirstActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.relativeContainerView);
    }

    /** The rows the list lays out, after any pending filter has been published. */
    static RecyclerView list(FirstActivity activity, int listId) {
        ApiServer.idleUntil(() -> shown(activity) != null && shown(activity).getView() != null
                && ((RecyclerView) shown(activity).getView().findViewById(listId)).getAdapter() != null);
        RecyclerView list = shown(activity).getView().findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Lets a filter run and publish, then lays the list out again. */
    static RecyclerView relayout(FirstActivity activity, int listId) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list(activity, listId);
    }
}
