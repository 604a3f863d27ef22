package app.screens;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.ApiUrls;
import ir.baserv.mrkaar.R;
import project.activity.FirstActivity;
import project.main.Base;
import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TechnicianDepotFragmentTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void drawerItemListsTheTechniciansPartsWithTheirBrokenCount() {
        HomeRig.answerHome(server);
        server.answer(ApiUrls.TECHNICIAN_DEPOTS, "{\"status\":1,\"technicianDepotList\":["
                + "{\"id\":1,\"name\":\"ترموستات\",\"code\":\"PC-101\",\"number\":4,\"piece_broken_number\":1,\"price_Free\":280000,\"updated_at\":\"2023-07-01 12:00:00\"},"
                + "{\"id\":2,\"name\":\"تسمه موتور\",\"code\":\"PC-102\",\"number\":6,\"piece_broken_number\":0,\"price_Free\":90000,\"updated_at\":\"2023-07-01 12:00:00\"}]}");
        FirstActivity home = HomeRig.start(1, 17);
        server.await(ApiUrls.TAKEN_SERVICES);

        HomeRig.openDrawerItem(home, R.id.item_technician_depot);

        assertEquals(HomeRig.TOKEN, server.await(ApiUrls.TECHNICIAN_DEPOTS).get("token"));
        assertEquals(2, Base.technicianDepots.size());
        RecyclerView list = HomeRig.list(home, R.id.lstTechnicianDepot);
        assertEquals(2, list.getChildCount());
        assertEquals("ترموستات", HomeRig.text(list, 0, R.id.txtTechnicianDepotName));
        assertEquals("PC-101", HomeRig.text(list, 0, R.id.txtTechnicianDepotCode));
        assertEquals("4", HomeRig.text(list, 0, R.id.txtTechnicianDepotNumber));
        assertEquals("1", HomeRig.text(list, 0, R.id.txtTechnicianDepotNumberBroken));
        assertEquals("تسمه موتور", HomeRig.text(list, 1, R.id.txtTechnicianDepotName));
        assertEquals("0", HomeRig.text(list, 1, R.id.txtTechnicianDepotNumberBroken));
    }
}
