/*
 * Checks the office stock screen opened from the drawer. Two depot records are served, and the
 * test verifies the token posted, the records kept in Base.officeDepots, and the name, code and
 * both prices shown in each row with prices grouped by thousands. It then checks a name search and
 * an emptied search. Last, it reopens the screen while the answer is held back and types a query,
 * expecting the list to still have no adapter.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.ApiUrls;
import ir.baserv.mrkaar.R;
import project.main.Base;

@RunWith(RobolectricTestRunner.class)
public class OfficeDepotFragmentTest extends HomeRig {
    /**
     * Builds the JSON by string concatenation, so name, partner and free must not contain quotes
     * or backslashes. The code is "OF-0" followed by the id, giving "OF-01" for id 1. Prices go
     * out as JSON strings, not numbers.
     */
    private static String depot(int id, String name, String partner, String free) {
        return "{\"id\":" + id + ",\"depot_code\":\"OF-0" + id + "\",\"depot_name\":\"" + name + "\",\"depot_number\":\"5\",\"price_purchase\":\"1\","
                + "\"sale_partner\":\"" + partner + "\",\"sale_free\":\"" + free + "\",\"col\":\"2\",\"row\":\"1\"}";
    }

    @Test
    public void drawerItemListsTheOfficeStockAndSearchesByName() throws Exception {
        server.answer(ApiUrls.officeDepotUrl, "{\"status\":1,\"officeDepotList\":["
                + depot(1, "کمپرسور یخچال", "2800000", "3100000") + "," + depot(2, "Drain pump", "480000", "550000") + "]}");
        start(1, 17);
        open(R.id.item_office_depot);

        assertEquals(TOKEN, server.await(ApiUrls.officeDepotUrl).get("token"));
        assertEquals(2, Base.officeDepots.size());
        List<View> list = rows(R.id.lstOfficeDepot);
        assertEquals(2, list.size());
        assertEquals("کمپرسور یخچال", text(list, 0, R.id.txtOfficeDepotName));
        assertEquals("OF-01", text(list, 0, R.id.txtOfficeDepotCode));
        // sale_partner is shown in the price view and sale_free in the free-price view, each
        // grouped by thousands.
        assertEquals("2,800,000", text(list, 0, R.id.txtOfficeDepotPrice));
        assertEquals("3,100,000", text(list, 0, R.id.txtOfficeDepotPriceFree));

        // "pump" is a substring of row 2's name only, so the single row left is identified by its
        // code.
        list = search(R.id.shvOfficeDepotList, "pump", R.id.lstOfficeDepot);
        assertEquals(1, list.size());
        assertEquals("OF-02", text(list, 0, R.id.txtOfficeDepotCode));
        assertEquals(2, search(R.id.shvOfficeDepotList, "", R.id.lstOfficeDepot).size());

        // Typed while the screen is opened again and its list has not come: nothing to filter yet.
        server.hold(ApiUrls.officeDepotUrl);
        open(R.id.item_office_depot);
        ((SearchView) view(R.id.shvOfficeDepotList)).setQuery("pump", false);
        // No list has loaded, so no adapter is set. Typing into the search box must not create one
        // or fail for lack of one.
        assertNull(((RecyclerView) view(R.id.lstOfficeDepot)).getAdapter());
    }
}
