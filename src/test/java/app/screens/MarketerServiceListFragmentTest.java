/*
 * Checks the marketer's service list screen against a canned server answer with two rows. The test
 * starts the home screen and then checks the posted token, the rows kept in
 * Base.marketerServiceItems, the text bound into every view of the first row, and the defaults
 * shown for the sparse second row. It then types searches into the list's search box. row() builds
 * each JSON row from a few fixed fields plus every name in KEYS filled with that name followed by
 * the row id, so echoed fields have predictable values such as operation_name1.
 */
package app.screens;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.ApiUrls;
import app.persian.PersianDate;
import ir.baserv.mrkaar.R;
import project.main.Base;

@RunWith(RobolectricTestRunner.class)
public class MarketerServiceListFragmentTest extends HomeRig {
    /**
     * Space-separated field names that row() fills in. Each one gets its own name followed by the
     * row id, so row 2 carries "customer_address2". Splitting on a single space means a doubled
     * space here would add an empty key.
     */
    private static final String KEYS = "status_name operation_code product_brand_code product_type_code customer_phone_number"
            + " customer_address subscription_number technician_id service_description parts price office_part technician_costs other_costs"
            + " device_serial serial_two product_model_name nation_code updated_at done_date_time customer_satisfaction customer_signature"
            + " latlng confirmation record_soroushan guarantee warranty_card_code operation_name product_type_name product_brand_name customer_description";

    private static JSONObject row(int id, String ref, String name, int fee, String fixed, int settled) throws Exception {
        JSONObject row = new JSONObject().put("id", id).put("bill_number", "" + id).put("user_reference", ref).put("customer_full_name", name)
                .put("customer_mobile_number", "0935000000" + id).put("status_code", "P3").put("service_created_at", "2024-01-10 09:30:00")
                .put("personnel_price_fixed", fee).put("price_fixed_date", fixed).put("is_settled_with_marketer", settled);
        // The generic keys are written after the fixed fields, so a fixed name also listed in KEYS
        // would be overwritten with its name-plus-id value.
        for (String key : KEYS.split(" "))
            row.put(key, key + id);
        return row;
    }

    @Test
    public void marketerStartsOnItsServiceListAndSearchesWithPersianDigits() throws Exception {
        // Concatenating a JSONObject uses its toString, which gives the JSON text. Row 2 has an
        // empty fix date, settled 0 and a blank creation time, so it can exercise the fallback
        // display of each of those fields.
        server.answer(ApiUrls.MARKETER_SERVICE_LIST, "{\"status\":true,\"message\":\"\",\"output\":["
                + row(1, "7001", "نگار توکلی", 150000, "2024-02-01 10:00:00", 1) + "," + row(2, "7002", "Reza Nouri", 90000, "", 0).put("service_created_at", "") + "]}");
        start(1, 19);

        assertEquals(TOKEN, server.form(ApiUrls.MARKETER_SERVICE_LIST).get("userToken"));
        assertEquals(2, Base.marketerServiceItems.size());
        List<View> list = rows(R.id.lstMarketerService);
        assertEquals(2, list.size());
        // shown and ids are parallel arrays: shown[i] is the expected text of view ids[i] in the
        // first row. For example, index 8 expects the fee 150000 grouped as "150,000". The
        // reception date is computed with PersianDate instead of written as a literal, so the
        // expectation follows that class's own formatting.
        String[] shown = {"1", "7001", "operation_name1", "product_type_name1", "product_brand_name1", "status_name1", "warranty_card_code1",
                "تسویه شد", "150,000", "customer_address1", "نگار توکلی", "customer_description1",
                new PersianDate().formatDateTime("2024-01-10 09:30:00")};
        int[] ids = {R.id.txtMarketerBillNumber, R.id.txtMarketerUserReference, R.id.txtMarketerTypeOperation, R.id.txtMarketerTypeProduct,
                R.id.txtMarketerProductBrand, R.id.txtMarketerServiceStatus, R.id.txtMarketerWarrantyCardInfoCode,
                R.id.txtMarketerIsSettledWithMarketer, R.id.txtMarketerPersonnelPriceFixed, R.id.txtMarketerUserAddress,
                R.id.txtMarketerServiceCustomerFullName, R.id.txtMarketerCustomerDescription, R.id.txtMarketerReceptionDate};
        for (int i = 0; i < ids.length; i++)
            assertEquals(shown[i], text(list, 0, ids[i]));
        // No fix date yet: the fee shows as 0.
        assertEquals("تسویه نشده", text(list, 1, R.id.txtMarketerIsSettledWithMarketer));
        assertEquals("0", text(list, 1, R.id.txtMarketerPersonnelPriceFixed));

        // A reference typed in Persian digits is turned into Latin ones; names match lowercased. The
        // row that showed 1 shows 2's missing reception date as a blank. An emptied box shows every
        // row again.
        String[][] found = {{"۷۰۰۲", "2"}, {"نگار", "1"}, {"reza", "2"}};
        // Each query must leave exactly one row, and that row's bill number must equal query[1].
        // The query is passed as the assertion message, so a failure names the search term.
        for (String[] query : found) {
            list = search(R.id.shvServiceMarketerList, query[0], R.id.lstMarketerService);
            assertEquals(query[0], 1, list.size());
            assertEquals(query[1], text(list, 0, R.id.txtMarketerBillNumber));
        }
        // list still holds the rows from the last search, "reza", so row 0 here is row 2 drawn in
        // a reused view.
        assertEquals("", text(list, 0, R.id.txtMarketerReceptionDate));
        // An empty query is expected to bring back both rows, not leave the filtered one.
        assertEquals(2, search(R.id.shvServiceMarketerList, "", R.id.lstMarketerService).size());
    }
}
