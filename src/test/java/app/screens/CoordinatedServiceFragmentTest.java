/*
 * Opens the coordinated-services tab with two mocked rows and checks the texts a row shows, the
 * intents its icons and body start, and the filter of the search box by name or mobile.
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
public class CoordinatedServiceFragmentTest extends HomeRig {

    @Test
    public void showsCoordinatedRowsFiltersByNameOrMobileAndActsOnARow() throws Exception {
        // The second row has zero dates and no representative.
        server.answer(ApiUrls.serviceListUrl, list("coordinatedServiceList",
                row("2001", "مهسا کریمی", "09120000456"), bare(row("2002", "Reza Amini", "09350000777"))));
        open(R.id.item_coordinated_service, ApiUrls.serviceListUrl);
        // The parsed rows are also kept in the shared Base.serviceItems.
        assertEquals(2, Base.serviceItems.size());
        List<View> rows = rows(R.id.lstCoordinatedService);
        assertEquals(2, rows.size());
        // Plain fields show the key plus the bill number from row(); 2024-01-10 09:30 shows as
        // 1402-10-20, and the visit 2024-01-12 joined with its time slot shows as "1402-10-22
        // 10:00-12:00".
        assertEquals(List.of("2001", "مهسا کریمی", "operation_name2001", "product_type_name2001", "1402-10-20 09:30:00",
                        "1402-10-22 10:00-12:00", "marketer_full_name2001", "customer_address2001", "مهسا کریمی",
                        "service_description2001", "customer_description2001"),
                texts(rows.get(0), R.id.txtBillNumber, R.id.txtCustomerName, R.id.txtTypeOperation, R.id.txtTypeProduct,
                        R.id.txtReceptionDate, R.id.txtTechnicianVisitDateTime, R.id.txtRepresentativePerson,
                        R.id.txtAddress, R.id.txtServiceCustomerName, R.id.txtServiceDescription, R.id.txtCustomerDescription));

        // The phone icon dials costumer_phone_number, which row() builds as "021" + bill.
        Intent dial = tap(rows.get(0), R.id.imgPhone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212001", dial.getDataString());
        // The message icon opens an sms: URI for the mobile number.
        Intent sms = tap(rows.get(0), R.id.imgMobileMessage);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:09120000456", sms.getDataString());
        // Tapping the row body opens the completion screen for that bill.
        Intent complete = tap(rows.get(0), R.id.rtlContentService);
        assertEquals(CompletionDeterminingTakenOrCoordinatedServiceActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("2001", complete.getStringExtra("billNumber"));

        // The row that showed 2001 shows 2002's missing visit and representative as blanks.
        rows = search(R.id.shvServiceCoordinatedList, "۷۷۷", R.id.lstCoordinatedService);
        assertEquals(1, rows.size());
        assertEquals(List.of("2002", "", ""), texts(rows.get(0), R.id.txtBillNumber, R.id.txtTechnicianVisitDateTime,
                R.id.txtRepresentativePerson));
        assertEquals(1, search(R.id.shvServiceCoordinatedList, "مهسا", R.id.lstCoordinatedService).size());
        assertEquals("2001", texts(rows(R.id.lstCoordinatedService).get(0), R.id.txtBillNumber).get(0));
        // An empty query brings back both rows.
        assertEquals(2, search(R.id.shvServiceCoordinatedList, "", R.id.lstCoordinatedService).size());
    }

    @Test
    public void emptyListShowsNoDataAndATransportErrorOffline() throws Exception {
        assertEmptyAndOffline(R.id.item_coordinated_service, ApiUrls.serviceListUrl, "coordinatedServiceList",
                CoordinatedServiceFragment.class);
    }
}
