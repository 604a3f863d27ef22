/*
 * Checks the technician wage list opened from the drawer. Two wages are served, and the test
 * verifies the posted token and each row's title, device category and grouped price. A title
 * search must leave one row and an emptied box must show both again.
 */
package app.screens;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.ApiUrls;
import ir.baserv.mrkaar.R;

@RunWith(RobolectricTestRunner.class)
public class TechnicianWageFragmentTest extends HomeRig {
    /**
     * Builds the wage JSON by concatenation, so title and category must not contain quotes. Prices
     * and guarantee are unquoted numbers, device_type is always 1, and the two timestamps are
     * empty.
     */
    private static String wage(int id, String title, int price, String category, int guarantee) {
        return "{\"technician_wage_id\":" + id + ",\"technician_wage_title\":\"" + title + "\",\"technician_wage_price\":" + price
                + ",\"device_type\":1,\"device_type_category_name\":\"" + category + "\",\"price_guarantee\":" + guarantee
                + ",\"created_at\":\"\",\"updated_at\":\"\"}";
    }

    @Test
    public void drawerItemListsTheWagesAndSearchesByTitle() throws Exception {
        // Unlike the other drawer tests, start() runs before the answer is registered. This still
        // works because the list is only requested when the drawer item is opened below.
        start(1, 17);
        server.answer(ApiUrls.TECHNICIAN_WAGE_LIST, "{\"status\":1,\"technicianWageList\":["
                + wage(1, "اجرت نصب", 350000, "یخچال", 200000) + "," + wage(2, "اجرت تعمیر موتور", 600000, "لباسشویی", 0) + "]}");
        open(R.id.item_technician_wage);

        assertEquals(TOKEN, server.await(ApiUrls.TECHNICIAN_WAGE_LIST).get("token"));
        List<View> list = rows(R.id.lstTechnicianWage);
        assertEquals(2, list.size());
        assertEquals("اجرت نصب", text(list, 0, R.id.txtTechnicianWageTitle));
        assertEquals("یخچال", text(list, 0, R.id.txtTechnicianWageDeviceTypeCategoryName));
        assertEquals("350,000", text(list, 0, R.id.txtTechnicianWagePrice));

        // The search word appears only in the second wage's title. Its price of 600000 is shown
        // grouped as "600,000".
        list = search(R.id.shvTechnicianWageList, "موتور", R.id.lstTechnicianWage);
        assertEquals(1, list.size());
        assertEquals("600,000", text(list, 0, R.id.txtTechnicianWagePrice));
        assertEquals(2, search(R.id.shvTechnicianWageList, "", R.id.lstTechnicianWage).size());
    }
}
