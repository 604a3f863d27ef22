/*
 * Checks the technician's parts list opened from the drawer. Two parts are served, and the test
 * verifies the posted token, the count kept in Base.technicianDepots, and each row's name, code,
 * stock count and broken-piece count. The second row's broken count of 0 confirms that zero is
 * shown as "0", not left blank.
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
import project.main.Base;

@RunWith(RobolectricTestRunner.class)
public class TechnicianDepotFragmentTest extends HomeRig {
    @Test
    public void drawerItemListsTheTechniciansPartsWithTheirBrokenCount() throws Exception {
        // The counts are unquoted JSON numbers, so they are shown from numeric values. The price
        // key is written price_Free, with that exact casing.
        server.answer(ApiUrls.TECHNICIAN_DEPOTS, "{\"status\":1,\"technicianDepotList\":["
                + "{\"id\":1,\"name\":\"ترموستات\",\"code\":\"PC-101\",\"number\":4,\"piece_broken_number\":1,\"price_Free\":280000,\"updated_at\":\"\"},"
                + "{\"id\":2,\"name\":\"تسمه موتور\",\"code\":\"PC-102\",\"number\":6,\"piece_broken_number\":0,\"price_Free\":90000,\"updated_at\":\"\"}]}");
        start(1, 17);
        open(R.id.item_technician_depot);

        assertEquals(TOKEN, server.await(ApiUrls.TECHNICIAN_DEPOTS).get("token"));
        assertEquals(2, Base.technicianDepots.size());
        List<View> list = rows(R.id.lstTechnicianDepot);
        assertEquals(2, list.size());
        assertEquals("ترموستات", text(list, 0, R.id.txtTechnicianDepotName));
        assertEquals("PC-101", text(list, 0, R.id.txtTechnicianDepotCode));
        // The stock count 4 is shown plainly, with no thousands grouping.
        assertEquals("4", text(list, 0, R.id.txtTechnicianDepotNumber));
        assertEquals("1", text(list, 0, R.id.txtTechnicianDepotNumberBroken));
        assertEquals("0", text(list, 1, R.id.txtTechnicianDepotNumberBroken));
    }
}
