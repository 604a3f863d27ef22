/*
 * Checks the done-services screen. Two rows are served: one full, and one passed through bare(),
 * whose visit date, done date and representative later show blank. The test verifies the stored
 * items and every text in the first row, checks the dial and SMS intents from the second row's
 * icons, and then searches by a bill number typed in Persian digits, by an emptied box, and by a
 * lowercase name. The last test reuses the shared empty-list and offline check.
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
import project.main.Base;

@RunWith(RobolectricTestRunner.class)
public class ServiceDoneFragmentTest extends HomeRig {

    @Test
    public void showsDoneRowsWithPriceAndDatesAndFiltersByNameOrBillNumber() throws Exception {
        server.answer(ApiUrls.serviceDoneUrl, list("serviceDoneList",
                row("3001", "Leila Nouri", "09120000111"), bare(row("3002", "آرش صالحی", "09350000222"))));
        open(R.id.item_done_service, ApiUrls.serviceDoneUrl);
        assertEquals(2, Base.serviceDoneItems.size());
        List<View> rows = rows(R.id.lstServiceDone);
        assertEquals(2, rows.size());
        // The expected strings follow the order of the view ids passed to texts(). The price
        // string is compared exactly, including its double space and trailing space around the
        // currency word.
        assertEquals(List.of("3001", "Leila Nouri", "operation_name3001", "product_type_name3001", "1402-10-20 09:30:00",
                        "1402-10-22 10:00-12:00", "1403-01-01 14:05:00", "marketer_full_name3001", "customer_address3001",
                        "Leila Nouri", "service_description3001", "1,250,000  تومان "),
                texts(rows.get(0), R.id.txtBillNumber, R.id.txtCustomerName, R.id.txtTypeOperation, R.id.txtTypeProduct,
                        R.id.txtReceptionDate, R.id.txtTechnicianVisitDateTime, R.id.txtDoneDateTime,
                        R.id.txtRepresentativePerson, R.id.txtAddress, R.id.txtServiceCustomerName,
                        R.id.txtServiceDescription, R.id.txtServicePrice));

        // tap() returns the intent started by tapping that view. The dial target is the second
        // row's mobile number as given to row().
        Intent dial = tap(rows.get(1), R.id.imgMobile);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09350000222", dial.getDataString());
        Intent sms = tap(rows.get(1), R.id.imgPhoneMessage);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The SMS address is not the mobile number used for dialing; it comes from another field
        // of the row that row() built.
        assertEquals("sms:0213002", sms.getDataString());

        // Persian digits of a bill number are matched as Latin ones; the row that showed 3001 shows
        // 3002's missing dates and representative as blanks. Clearing the box shows every row.
        assertEquals(1, search(R.id.shvServiceDoneList, "۳۰۰۲", R.id.lstServiceDone).size());
        // rows() is read again after the search because the earlier view list no longer matches
        // what the list shows.
        assertEquals(List.of("3002", "", "", ""), texts(rows(R.id.lstServiceDone).get(0), R.id.txtBillNumber,
                R.id.txtTechnicianVisitDateTime, R.id.txtDoneDateTime, R.id.txtRepresentativePerson));
        assertEquals(2, search(R.id.shvServiceDoneList, "", R.id.lstServiceDone).size());
        // The lowercase "leila" matching the capitalised name shows that the search ignores case.
        assertEquals(1, search(R.id.shvServiceDoneList, "leila", R.id.lstServiceDone).size());
    }

    @Test
    public void emptyListShowsNoDataAndATransportErrorOffline() throws Exception {
        // The shared check receives the drawer item, URL, list key and fragment class so it can
        // serve an empty list and then a transport failure for this screen.
        assertEmptyAndOffline(R.id.item_done_service, ApiUrls.serviceDoneUrl, "serviceDoneList", ServiceDoneFragment.class);
    }
}
