/*
 * Checks the personnel account screen, which reads three totals from the server and fills the
 * technician and marketer sections. With the full set of user records both sections show. The test
 * checks the unsettled order count, the technician balance shown as a magnitude with a label
 * chosen by its sign, and the marketer balance. It then drops one user record and expects the
 * marketer section to be gone. Last, an answer whose count cannot be read must end on
 * NoDataFragment with the loading dialog closed.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.ApiUrls;
import ir.baserv.mrkaar.R;
import project.main.Base;
import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PersonnelAccountFragmentTest extends HomeRig {
    /**
     * The ints are concatenated unquoted, so they arrive as JSON numbers; -300000 is sent as a
     * negative number.
     */
    private static String totals(int orders, int technician, int marketer) {
        return "{\"status\":1,\"data\":{\"total_orders_technician_account_no_settled\":" + orders
                + ",\"total_price_technician_account\":" + technician + ",\"total_price_marketer_account_balance\":" + marketer + "}}";
    }

    /**
     * Visibility constant of the view with this id on the shown screen.
     */
    private int visibility(int id) {
        return view(id).getVisibility();
    }

    @Test
    public void showsTheServersTotalsInTheSectionOfEachRole() {
        server.answer(ApiUrls.personnelAccountUrl, totals(1, -300000, 150000));
        start(1, 17, 19);
        open(R.id.item_account);

        assertEquals(TOKEN, server.await(ApiUrls.personnelAccountUrl).get("userToken"));
        assertEquals(View.VISIBLE, visibility(R.id.llRootTechnicianAccount));
        assertEquals(View.VISIBLE, visibility(R.id.llRootMarketerAccount));
        assertEquals("1", text(R.id.txtTechnicianAccountTotalReceipt));
        // A negative technician balance shows as its magnitude, labelled creditor.
        assertEquals("300,000", text(R.id.txtTechnicianAccountTotalDebit));
        assertEquals("طلبکار", text(R.id.txtTechnicianAccountDebt));
        // The marketer balance 150000 is shown grouped as "150,000", with no sign label of its
        // own.
        assertEquals("150,000", text(R.id.txtMarketerAccountTotalDebit));

        // A technician without the marketer role sees only the technician section.
        Base.userRecords.remove(2);
        server.answer(ApiUrls.personnelAccountUrl, totals(2, 1250000, 0));
        open(R.id.item_account);
        server.await(ApiUrls.personnelAccountUrl);
        assertEquals(View.GONE, visibility(R.id.llRootMarketerAccount));
        // A positive balance of 1250000 is shown grouped, with the other label from the one used
        // for the negative balance.
        assertEquals("1,250,000", text(R.id.txtTechnicianAccountTotalDebit));
        assertEquals("بدهکار", text(R.id.txtTechnicianAccountDebt));

        // Totals that do not parse end on NoDataFragment, with the loading dialog closed.
        server.answer(ApiUrls.personnelAccountUrl, "{\"status\":1,\"data\":{\"total_orders_technician_account_no_settled\":\"many\"}}");
        open(R.id.item_account);
        server.await(ApiUrls.personnelAccountUrl);
        // The failure is handled asynchronously, so the test waits for NoDataFragment before
        // checking that the dialog is closed.
        ApiServer.idleUntil(() -> shown() instanceof NoDataFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
