/*
 * Opens six screens in turn on one home. For each, it first queues either an empty answer or a
 * failure for that screen's request. It then waits until the screen has handed over to
 * NoDataFragment or OfflineFragment.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.config.ApiUrls;
import ir.baserv.mrkaar.R;
import support.ApiServer;

/** Each screen's fallbacks: no rows open NoDataFragment, a dropped connection OfflineFragment. */
@RunWith(RobolectricTestRunner.class)
public class ListFallbacksTest extends HomeRig {
    /**
     * ITEMS, URLS and EMPTY are read together by index, so each entry lines up with the other two.
     */
    private static final int[] ITEMS = {R.id.item_technician_depot, R.id.item_office_depot, R.id.item_technician_wage,
            R.id.warranty_card_info_marketer, R.id.item_marketer_services, R.id.item_account};
    private static final String[] URLS = {ApiUrls.TECHNICIAN_DEPOTS, ApiUrls.officeDepotUrl, ApiUrls.TECHNICIAN_WAGE_LIST,
            ApiUrls.WARRANTY_CARD_INFO_MARKETERS, ApiUrls.MARKETER_SERVICE_LIST, ApiUrls.personnelAccountUrl};
    /**
     * The account answer is a status 0 reply with a message rather than an empty list.
     */
    private static final String[] EMPTY = {"{\"status\":1,\"technicianDepotList\":[]}", "{\"status\":1,\"officeDepotList\":[]}",
            "{\"status\":1,\"technicianWageList\":[]}", "{\"status\":true,\"message\":\"\",\"output\":{\"data_warranty_card_info_marketer_list\":[]}}",
            "{\"status\":true,\"message\":\"\",\"output\":[]}", "{\"status\":0,\"message\":\"no account\"}"};

    /** Opens each screen (the marketer list from the bottom bar) and waits for it to hand over to the fallback. */
    private void openEach(boolean offline) throws InterruptedException {
        // Roles 1, 17 and 19 make both the technician screens and the marketer screens reachable.
        start(1, 17, 19);
        Class<? extends Fragment> fallback = offline ? OfflineFragment.class : NoDataFragment.class;
        for (int i = 0; i < ITEMS.length; i++) {
            if (offline)
                server.fail(URLS[i]);
            else
                server.answer(URLS[i], EMPTY[i]);
            // Each screen ends on the same fallback type as the one before it, so the wait has to
            // see a new fragment and not the earlier one.
            Fragment before = shown();
            // The marketer list is on the bottom bar, not in the drawer.
            if (ITEMS[i] == R.id.item_marketer_services)
                ((BottomNavigationView) home.findViewById(R.id.navMenuBottom)).setSelectedItemId(ITEMS[i]);
            else
                open(ITEMS[i]);
            ApiServer.idleUntil(() -> shown() != before && fallback.isInstance(shown()));
            // Let the screen's second load (from onResume) land before the next screen opens.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // The fallback is still shown after the late load.
            assertTrue(fallback.isInstance(shown()));
        }
    }

    @Test
    public void noRowsOpenNoDataFragment() throws Exception {
        openEach(false);
        // The account's status 0 message is shown as a toast.
        assertEquals("no account", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void droppedConnectionOpensOfflineFragment() throws Exception {
        openEach(true);
    }
}
