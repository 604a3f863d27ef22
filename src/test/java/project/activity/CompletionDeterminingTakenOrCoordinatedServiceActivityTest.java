package project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.config.ApiUrls;
import app.screens.NoDataFragment;
import app.screens.OfflineFragment;
import ir.baserv.mrkaar.R;
import project.main.Base;
import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CompletionDeterminingTakenOrCoordinatedServiceActivityTest {
    public static final String WAGES = "{\"status\":1,\"technicianWageList\":["
            + "{\"technician_wage_id\":4,\"technician_wage_title\":\"Repair\",\"technician_wage_price\":500000,\"price_guarantee\":300000,"
            + "\"device_type\":2,\"device_type_category_name\":\"Washer\",\"created_at\":\"c\",\"updated_at\":\"u\"}]}";
    private ApiServer server;

    /** The bill answer: one depot piece (Motor, 200,000) and a service whose guarantee is given. */
    public static String bill(boolean guarantee) throws Exception {
        JSONObject info = new JSONObject();
        for (String k : ("status_code status_name bill_number operation_code operation_name product_brand_code product_brand_name "
                + "product_type_code product_type_name costumer_phone_number costumer_mobile_number customer_address customer_description "
                + "subscription_number technician_id technician_full_name service_description parts price office_part technician_transportation "
                + "other_costs device_serial serial_two product_model_name nation_code customer_satisfaction customer_signature latlng "
                + "confirmation record_soroushan").split(" "))
            info.put(k, "v_" + k);
        info.put("id", 9).put("costumer_full_name", "Sara").put("guarantee", guarantee).put("order_created_at", "2024-03-20 10:00:00");
        return "{\"status\":1,\"technicianDepotList\":[{\"id\":7,\"depot_name\":\"Motor\",\"depot_code\":\"M1\",\"piece_number\":\"3\",\"price_free\":\"200000\"}],"
                + "\"technicianServiceInfo\":" + info + "}";
    }

    /** Opens the screen as the taken/coordinated rows do and lets both answers arrive. */
    public static CompletionDeterminingTakenOrCoordinatedServiceActivity open(ApiServer server, String bill) {
        server.answer(ApiUrls.TECHNICIAN_SERVICE_INFO, bill).answer(ApiUrls.TECHNICIAN_WAGE_LIST, WAGES);
        CompletionDeterminingTakenOrCoordinatedServiceActivity a = start();
        server.await(ApiUrls.TECHNICIAN_SERVICE_INFO);
        server.await(ApiUrls.TECHNICIAN_WAGE_LIST);
        return a;
    }

    static CompletionDeterminingTakenOrCoordinatedServiceActivity start() {
        RuntimeEnvironment.getApplication().getSharedPreferences("prefsbaserv", 0).edit().putString("token", "tk").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletionDeterminingTakenOrCoordinatedServiceActivity.class)
                .putExtra("billNumber", "B-17");
        return Robolectric.buildActivity(CompletionDeterminingTakenOrCoordinatedServiceActivity.class, intent).setup().get();
    }

    public static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row at index i of the given list, laid out. */
    public static View row(android.app.Activity a, int list, int i) {
        ApiServer.idleUntil(() -> ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(i) != null);
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(i).itemView;
    }

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void loadFillsHeaderAndBothSpinners() throws Exception {
        CompletionDeterminingTakenOrCoordinatedServiceActivity a = open(server, bill(true));
        Map<String, String> form = server.form(ApiUrls.TECHNICIAN_SERVICE_INFO);
        assertEquals("tk", form.get("token"));
        assertEquals("B-17", form.get("billNumber"));
        assertEquals("tk", server.form(ApiUrls.TECHNICIAN_WAGE_LIST).get("token"));
        assertEquals("B-17", text(a, R.id.txtServiceTitleInvoiceNumber));
        assertEquals("Sara", text(a, R.id.txtServiceCustomerName));
        assertEquals("v_bill_number", text(a, R.id.txtServiceInvoiceNumber));
        assertEquals("v_operation_name", text(a, R.id.txtServiceTypeOperation));
        assertEquals("v_costumer_mobile_number", text(a, R.id.txtServiceCustomerMobile));
        assertEquals("v_customer_address", text(a, R.id.txtServiceCustomerAddress));
        assertTrue(text(a, R.id.txtServiceAcceptanceDate).startsWith("1403"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.service_guarantee_icon).getVisibility());

        a.findViewById(R.id.btnAddServicePiece).performClick();
        a.findViewById(R.id.btnAddServiceWage).performClick();
        Spinner pieces = row(a, R.id.lstServicePiece, 0).findViewById(R.id.service_pice_s_spinner);
        Spinner wages = row(a, R.id.lstServiceWage, 0).findViewById(R.id.service_wages_s_spinner);
        assertEquals("انتخاب کنید", pieces.getItemAtPosition(0));
        assertEquals("Motor", pieces.getItemAtPosition(1));
        assertEquals("انتخاب کنید", wages.getItemAtPosition(0));
        assertEquals("Repair", wages.getItemAtPosition(1));
    }

    @Test
    public void loadFailuresShowTheirScreens() throws Exception {
        server.answer(ApiUrls.TECHNICIAN_SERVICE_INFO, "{\"status\":0,\"message\":\"no such bill\"}");
        CompletionDeterminingTakenOrCoordinatedServiceActivity a = start();
        server.await(ApiUrls.TECHNICIAN_SERVICE_INFO);
        assertEquals("no such bill", ShadowToast.getTextOfLatestToast());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.relativeContainerView) instanceof NoDataFragment);

        server.answer(ApiUrls.TECHNICIAN_SERVICE_INFO, bill(false)).fail(ApiUrls.TECHNICIAN_WAGE_LIST);
        CompletionDeterminingTakenOrCoordinatedServiceActivity b = start();
        ApiServer.idleUntil(() -> b.getSupportFragmentManager().findFragmentById(R.id.relativeContainerView) instanceof OfflineFragment);
    }
}
