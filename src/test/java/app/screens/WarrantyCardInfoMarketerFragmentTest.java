/*
 * Checks the marketer's warranty card list opened from the drawer. Two cards are served, and the
 * test verifies the posted token, the cards kept in Base.warrantyCardInfoMarketers, and each row's
 * code and description. It also checks the used and valid labels and the transfer, expiry and
 * production dates. After a code search and an emptied search, a false status on reload must end
 * on NoDataFragment and leave the stored list empty.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.ApiUrls;
import app.persian.PersianDate;
import ir.baserv.mrkaar.R;
import project.main.Base;
import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WarrantyCardInfoMarketerFragmentTest extends HomeRig {
    /**
     * is_valid gets the same value as is_used, so card "5001" is used and valid while "6002" is
     * unused and invalid. The description is "d" followed by the code. The id keys are all 1 and
     * the other date texts are empty, built up with += in the two loops.
     */
    private static String card(String code, int used, String transfer) {
        String json = "{\"warranty_card_code\":\"" + code + "\",\"warranty_card_description\":\"d" + code + "\",\"is_used\":" + used
                + ",\"is_valid\":" + used + ",\"transfer_date_time\":\"" + transfer + "\",\"expiry_date_time\":\"2025-02-20 10:00:00\"";
        for (String key : "warranty_card_info_id created_user_id from_user_id to_user_id invalid_user_id product_type_id product_model_id".split(" "))
            json += ",\"" + key + "\":1";
        for (String key : "invalid_description used_date_time invalid_date_time production_date_time created_at".split(" "))
            json += ",\"" + key + "\":\"\"";
        return json + "}";
    }

    @Test
    public void drawerItemListsTheMarketersCardsAndSearchesByCode() throws Exception {
        // Here status is a JSON boolean, and the list sits one level down inside output under its
        // own key.
        server.answer(ApiUrls.WARRANTY_CARD_INFO_MARKETERS, "{\"status\":true,\"message\":\"\",\"output\":{\"data_warranty_card_info_marketer_list\":["
                + card("5001", 1, "2023-03-01 10:00:00") + "," + card("6002", 0, "0000-00-00 00:00:00") + "]}}");
        start(1, 19);
        open(R.id.warranty_card_info_marketer);

        assertEquals(TOKEN, server.await(ApiUrls.WARRANTY_CARD_INFO_MARKETERS).get("userToken"));
        assertEquals(2, Base.warrantyCardInfoMarketers.size());
        List<View> list = rows(R.id.lstWarrantyCardInfoMarketer);
        assertEquals(2, list.size());
        assertEquals("5001", text(list, 0, R.id.txtWarrantyCardCode));
        assertEquals("d5001", text(list, 0, R.id.txtWarrantyCardDescription));
        assertEquals("استفاده شده", text(list, 0, R.id.txtWarrantyCardUsed));
        assertEquals("معتبر", text(list, 0, R.id.txtWarrantyCardValid));
        // Both expected dates are computed with PersianDate, so they follow that class's output
        // and not a literal.
        assertEquals(new PersianDate().formatDateTime("2023-03-01 10:00:00"), text(list, 0, R.id.txtWarrantyCardTransferDate));
        assertEquals(new PersianDate().formatDateTime("2025-02-20 10:00:00"), text(list, 0, R.id.txtWarrantyCardExpiryDate));
        // The empty production date is shown as an empty string.
        assertEquals("", text(list, 0, R.id.txtWarrantyCardProductionDate));
        assertEquals("استفاده نشده", text(list, 1, R.id.txtWarrantyCardUsed));
        assertEquals("نامعتبر", text(list, 1, R.id.txtWarrantyCardValid));
        assertEquals("", text(list, 1, R.id.txtWarrantyCardTransferDate));

        // "600" is a substring of "6002" only.
        list = search(R.id.shvWarrantyCardInfoMarketer, "600", R.id.lstWarrantyCardInfoMarketer);
        assertEquals(1, list.size());
        assertEquals("6002", text(list, 0, R.id.txtWarrantyCardCode));
        assertEquals(2, search(R.id.shvWarrantyCardInfoMarketer, "", R.id.lstWarrantyCardInfoMarketer).size());

        // A false status after that load ends on NoDataFragment and keeps none of its cards to show.
        server.answer(ApiUrls.WARRANTY_CARD_INFO_MARKETERS, "{\"status\":false,\"message\":\"no cards\"}");
        open(R.id.warranty_card_info_marketer);
        server.await(ApiUrls.WARRANTY_CARD_INFO_MARKETERS);
        ApiServer.idleUntil(() -> shown() instanceof NoDataFragment);
        // The earlier successful load filled the list, so this checks that the false answer clears
        // it.
        assertTrue(Base.warrantyCardInfoMarketers.isEmpty());
    }
}
