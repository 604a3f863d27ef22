/*
 * Opens the About item of the drawer, first with the default brand, then after a mocked agent
 * config sets the agent's own brand and website.
 */
package app.screens;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.ApiUrls;
import app.model.AppState;
import app.persian.ServerApi;
import ir.baserv.mrkaar.R;
import project.main.Base;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest extends HomeRig {
    @Test
    public void showsVersionAndTheAgentConfigsBrandAndWebsite() throws Exception {
        // A fresh AppState, so no agent config from earlier tests is still present.
        Base.appState = new AppState();
        start();
        open(R.id.item_about);
        // The version comes from versionNameAndroid, which start stores in the preferences.
        assertEquals("2.0.3", text(R.id.txtVersionName));
        assertEquals("مستر کار", text(R.id.txtBrand));

        // is_agent_copy_right 1 is what makes the screen show the agent's brand and website.
        JSONObject config = new JSONObject().put("is_agent_copy_right", 1).put("agent_brand_name", "خدمات فنی نمونه")
                .put("agent_website_url", "http://agent.example/");
        // Every other key of the config is given 0, so that only brand and website differ from the
        // defaults.
        for (String key : ("agent_web_config_id agent_id closed_has closed_message mono_price max_technician zarin_pal_merchant_id"
                + " choose_technician_on_home_request is_show_list_order_amounts is_show_region is_operation_type_sensitivity is_product_type_sensitivity"
                + " percent_calculate_type accounting_calculate_type is_active_marketer allow_serial_edit allow_two_message warranty_card_type"
                + " start_number_warranty_card_info").split(" "))
            config.put(key, 0);
        server.answer(ApiUrls.agentConfigUrl, "{\"status\":true,\"message\":\"\",\"output\":{\"data_agent_web_config_version_info\":"
                + config + ",\"data_user_role_list\":[],\"data_user_in_role_list\":[]}}");
        ServerApi.fetchAgentConfig(TOKEN);
        // Waits for the config request to be served before the screen is opened again.
        server.await(ApiUrls.agentConfigUrl);
        // Opened again so the screen reads the updated config.
        open(R.id.item_about);
        assertEquals("2.0.3", text(R.id.txtVersionName));
        assertEquals("خدمات فنی نمونه", text(R.id.txtBrand));
        assertEquals("http://agent.example/", text(R.id.txtWebsite));
    }
}
