/*
 * Checks the suggested services screen and accepting a suggestion. The server's message is shown
 * as a toast, rows show their fields, and long addresses are cut. Tapping accept posts the token
 * and the row's bill number. Status 0 shows the server's message and starts nothing, and an answer
 * with no status still closes the loading dialog. Status 1 restarts FirstActivity with its task
 * cleared.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.ApiUrls;
import ir.baserv.mrkaar.R;
import project.activity.FirstActivity;
import project.main.Base;
import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestedServiceFragmentTest extends HomeRig {

    @Test
    public void showsOfferedRowsAndAcceptingReturnsHomeOnlyOnStatusOne() throws Exception {
        // Both rows come from row(). The message field is expected back as the latest toast.
        server.answer(ApiUrls.suggestedServiceUrl, "{\"status\":1,\"message\":\"دو پیشنهاد\",\"suggestedServiceList\":["
                + row("4001", "سمیرا نیک", "09120000333") + "," + row("4002", "Omid Far", "09350000444") + "]}");
        open(R.id.item_offer_service, ApiUrls.suggestedServiceUrl);
        assertEquals("دو پیشنهاد", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Base.suggestedServices.size());
        List<View> rows = rows(R.id.lstSuggestedService);
        assertEquals(2, rows.size());
        // Addresses longer than 7 characters lose their last 7 and end in "...".
        assertEquals(List.of("4002", "Omid Far", "operation_name4002", "product_type_name4002", "1402-10-22 10:00-12:00",
                        "marketer_full_name4002", "customer_addr..."),
                texts(rows.get(1), R.id.txtBillNumber, R.id.txtCustomerName, R.id.txtTypeOperation, R.id.txtTypeProduct,
                        R.id.txtTechnicianVisitDateTime, R.id.txtRepresentativePerson, R.id.txtAddress));

        // A status of 0 must leave the user on this screen and only show the message as a toast.
        server.answer(ApiUrls.acceptSuggestedServiceUrl, "{\"status\":0,\"message\":\"دیگر پیشنهادی نیست\"}");
        rows.get(1).findViewById(R.id.rtlContentAcceptServiceOffer).performClick();
        // The token and bill number are read from the same recorded form of the accept request;
        // the bill number is that of the tapped second row.
        assertEquals(List.of("tok-101", "4002"), List.of(server.await(ApiUrls.acceptSuggestedServiceUrl).get("token"),
                server.form(ApiUrls.acceptSuggestedServiceUrl).get("billNumber")));
        assertEquals("دیگر پیشنهادی نیست", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null here because a non-1 status starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        // An answer without a status closes the loading dialog too.
        server.answer(ApiUrls.acceptSuggestedServiceUrl, "{}");
        rows.get(1).findViewById(R.id.rtlContentAcceptServiceOffer).performClick();
        server.await(ApiUrls.acceptSuggestedServiceUrl);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Tapping the first row this time checks that the posted bill number follows the tapped
        // row.
        server.answer(ApiUrls.acceptSuggestedServiceUrl, "{\"status\":1,\"message\":\"ثبت شد\"}");
        rows.get(0).findViewById(R.id.rtlContentAcceptServiceOffer).performClick();
        // The activity starts only after the asynchronous answer is handled, so the test waits for
        // it with peek, which leaves the intent in place to be read below.
        ApiServer.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("4001", server.form(ApiUrls.acceptSuggestedServiceUrl).get("billNumber"));
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), back.getComponent().getClassName());
        // The flags are compared for equality, so any added flag would fail this check as well as
        // a missing one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
    }

    @Test
    public void emptyListShowsNoDataAndATransportErrorOffline() throws Exception {
        // The same shared empty-list and offline check as the other list screens, pointed at the
        // suggested-services URL and list key.
        assertEmptyAndOffline(R.id.item_offer_service, ApiUrls.suggestedServiceUrl, "suggestedServiceList",
                SuggestedServiceFragment.class);
    }
}
