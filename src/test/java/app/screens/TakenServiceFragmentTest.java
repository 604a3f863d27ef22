/*
 * Checks the taken services list. The test expects the taken list without any drawer item picked,
 * and checks that it keeps both served rows and shows every field of the first row. The second
 * row's icons must start dial and SMS intents, and tapping its body opens the completion screen
 * with its bill number. Searches cover a mobile number typed in Persian digits, an emptied box,
 * and a lowercase name whose row shows blanks for the fields bare() left out.
 */
package app.screens;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.ApiUrls;
import ir.baserv.mrkaar.R;
import project.activity.CompletionDeterminingTakenOrCoordinatedServiceActivity;
import project.main.Base;

@RunWith(RobolectricTestRunner.class)
public class TakenServiceFragmentTest extends HomeRig {

    @Test
    public void homeShowsTakenRowsFiltersByNameOrMobileAndActsOnARow() throws Exception {
        server.answer(ApiUrls.TAKEN_SERVICES, list("takenServiceList",
                row("1001", "نگار توکلی", "09350000123"), bare(row("1002", "Sara Rad", "09120000999"))));
        // No drawer item and no URL are passed; the test name has the home screen showing this
        // list first.
        open(0, null);
        assertEquals(2, Base.takenServices.size());
        List<View> rows = rows(R.id.lstTakenService);
        assertEquals(2, rows.size());
        assertEquals(List.of("1001", "نگار توکلی", "operation_name1001", "product_type_name1001", "1402-10-20 09:30:00",
                        "1402-10-22 10:00-12:00", "marketer_full_name1001", "customer_address1001", "نگار توکلی",
                        "service_description1001", "customer_description1001"),
                texts(rows.get(0), R.id.txtBillNumber, R.id.txtCustomerName, R.id.txtTypeOperation, R.id.txtTypeProduct,
                        R.id.txtReceptionDate, R.id.txtTechnicianVisitDateTime, R.id.txtRepresentativePerson,
                        R.id.txtAddress, R.id.txtServiceCustomerName, R.id.txtServiceDescription, R.id.txtCustomerDescription));

        Intent dial = tap(rows.get(1), R.id.imgMobile);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09120000999", dial.getDataString());
        Intent sms = tap(rows.get(1), R.id.imgPhoneMessage);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:0211002", sms.getDataString());
        // The SMS intent carries a single space as its body extra, not an empty string.
        assertEquals(" ", sms.getStringExtra("sms_body"));
        // Tapping the row body, not an icon, opens the completion screen. The bill number goes
        // along as the "billNumber" extra.
        Intent complete = tap(rows.get(1), R.id.rtlContentService);
        assertEquals(CompletionDeterminingTakenOrCoordinatedServiceActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("1002", complete.getStringExtra("billNumber"));

        // Persian digits become Latin ones and match the mobile; an emptied box shows every row again.
        assertEquals(1, search(R.id.shvServiceTakenList, "۱۲۳", R.id.lstTakenService).size());
        assertEquals("1001", texts(rows(R.id.lstTakenService).get(0), R.id.txtBillNumber).get(0));
        assertEquals(2, search(R.id.shvServiceTakenList, "", R.id.lstTakenService).size());
        // The row that showed 1001 shows 1002's missing visit and representative as blanks.
        assertEquals(1, search(R.id.shvServiceTakenList, "sara", R.id.lstTakenService).size());
        // Only the fields bare() dropped are expected blank; the bill number still shows.
        assertEquals(List.of("1002", "", ""), texts(rows(R.id.lstTakenService).get(0), R.id.txtBillNumber,
                R.id.txtTechnicianVisitDateTime, R.id.txtRepresentativePerson));
    }

    @Test
    public void emptyListShowsNoDataAndATransportErrorOffline() throws Exception {
        assertEmptyAndOffline(0, ApiUrls.TAKEN_SERVICES, "takenServiceList", TakenServiceFragment.class);
    }
}
