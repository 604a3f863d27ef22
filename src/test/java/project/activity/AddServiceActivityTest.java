/*
 * Drives AddServiceActivity under Robolectric against a local ApiServer. setUp registers the
 * required-info answer and stores a token and user id in shared preferences. open() sets the two
 * Base.appState flags, builds the activity and waits for its required-info request. The tests
 * check the spinners filled from INFO, the province-to-city-to-region chain of requests, the
 * mobile number lookup that fills or frees the customer fields, and the form posted on save. They
 * also check which blocks the flags hide.
 */
package project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.config.ApiUrls;
import app.model.AppState;
import ir.baserv.mrkaar.R;
import project.main.Base;
import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AddServiceActivityTest {
    /**
     * One answer carries every list the form needs. The model refers to product type 3, and both
     * cards built by card() refer to type 3 and model 6. List order here is the item order the
     * spinners are expected to show.
     */
    private static final String INFO = "{\"status\":true,\"output\":{"
            + "\"data_operation_type_list\":[{\"id\":1,\"code\":\"OP1\",\"name\":\"نصب\"},{\"id\":2,\"code\":\"OP2\",\"name\":\"تعمیر\"}],"
            + "\"data_product_type_list\":[{\"id\":3,\"code\":\"PT3\",\"name\":\"یخچال\",\"warranty\":\"1\"}],"
            + "\"data_product_brand_list\":[{\"id\":4,\"code\":\"PB4\",\"name\":\"اسنوا\"},{\"id\":5,\"code\":\"PB5\",\"name\":\"ال‌جی\"}],"
            + "\"data_product_model_list\":[{\"id\":6,\"code\":\"PM6\",\"name\":\"S-600\",\"product_type_id\":3,\"product_type_name\":\"یخچال\"}],"
            + "\"data_warranty_card_info_list\":[" + card(71, "W-5071") + "," + card(72, "W-5072") + "],"
            + "\"data_province_list\":[" + province(8, "تهران") + "," + province(9, "قم") + "]}}";
    /**
     * Both cities name province 8, the first province, which the tests choose before this answer
     * is used.
     */
    private static final String CITIES = "{\"status\":true,\"output\":[" + city(80, "ری") + "," + city(81, "شمیران") + "]}";
    /**
     * The single region belongs to city 81, the second city, which is why the tests pick city
     * index 1 before reading regions.
     */
    private static final String REGIONS = "{\"status\":true,\"output\":[{\"region_id\":810,\"region_name\":\"تجریش\",\"city_id\":81}]}";

    /**
     * A new server per test, made in setUp and closed in tearDown, so answers registered in one
     * test never reach another.
     */
    private ApiServer server;

    /**
     * Only the id and code vary between cards. Every card is unused and valid, so none should be
     * left out of the spinner for those reasons.
     */
    private static String card(int id, String code) {
        return "{\"warranty_card_info_id\":" + id + ",\"created_user_id\":1,\"from_user_id\":1,\"to_user_id\":2,"
                + "\"invalid_user_id\":0,\"product_type_id\":3,\"product_model_id\":6,\"warranty_card_code\":\"" + code + "\","
                + "\"warranty_card_description\":\"\",\"invalid_description\":\"\",\"is_used\":0,\"is_valid\":1,"
                + "\"transfer_date_time\":\"\",\"used_date_time\":\"\",\"invalid_date_time\":\"\","
                + "\"production_date_time\":\"\",\"expiry_date_time\":\"\",\"created_at\":\"\"}";
    }

    /**
     * The province code number is its id as text.
     */
    private static String province(int id, String name) {
        return "{\"province_id\":" + id + ",\"country_id\":1,\"province_name_en\":\"p\",\"province_name_fa\":\"" + name
                + "\",\"province_code_number\":\"" + id + "\",\"office_phonenumber\":\"0\"}";
    }

    /**
     * province_id is always 8, even for city 90 served after province 9 is chosen. The test does
     * not depend on that field.
     */
    private static String city(int id, String name) {
        return "{\"city_id\":" + id + ",\"city_name_en\":\"c\",\"city_name_fa\":\"" + name
                + "\",\"city_code_number\":\"" + id + "\",\"province_id\":8}";
    }

    @Before
    public void setUp() throws Exception {
        // The answer is registered before any activity is built, since open() waits for the
        // required-info request as soon as the activity is set up.
        server = new ApiServer().answer(ApiUrls.requiredInfoUrl, INFO);
        // commit() writes synchronously, so the token is stored before the activity reads it;
        // "tok-m" is then expected in every posted form.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE)
                .edit().putString("token", "tok-m").putString("userId", "2").commit();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** Opens the screen under the given agent config and lets the required info arrive. */
    private AddServiceActivity open(boolean showRegion, int warrantyCardType) {
        // A new AppState per call, so only the two flags set here differ from the defaults,
        // whatever an earlier test left.
        Base.appState = new AppState();
        Base.appState.isShowRegion = showRegion;
        Base.appState.warrantyCardType = warrantyCardType;
        AddServiceActivity activity = Robolectric.buildActivity(AddServiceActivity.class).setup().get();
        // await returns the recorded form fields. Checking userToken shows the request used the
        // token stored in setUp.
        assertEquals("tok-m", server.await(ApiUrls.requiredInfoUrl).get("userToken"));
        return activity;
    }

    /**
     * Returns the labels of the spinner's rows in order, using String.valueOf of each item. It
     * gives an empty list when only the final row exists.
     */
    private static List<String> items(SmartMaterialSpinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount() - 1; i++) // the stand-in's last row is "nothing chosen"
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        return items;
    }

    private static SmartMaterialSpinner spinner(AddServiceActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Picks an item as a user does: Android reports it once, at the next layout. (Robolectric's
     * spinner shadow would also report it at once, a second time; the listener is held off for that.)
     */
    private static void choose(AddServiceActivity activity, int id, int position) {
        SmartMaterialSpinner spinner = spinner(activity, id);
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(listener);
        // Running the main looper for 100 ms lets the layout pass deliver the selection once to
        // the restored listener, which sends any request it makes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void type(AddServiceActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void requiredInfoFillsEverySpinnerAndShowsTheAreaBlock() {
        // showRegion true with warrantyCardType 0 is the configuration in which both the area
        // block and the warranty card spinner are expected visible.
        AddServiceActivity activity = open(true, 0);
        assertEquals(Arrays.asList("نصب", "تعمیر"), items(spinner(activity, R.id.spAddServiceMarketerOperationType)));
        assertEquals(Arrays.asList("یخچال"), items(spinner(activity, R.id.spAddServiceMarketerProductType)));
        assertEquals(Arrays.asList("اسنوا", "ال‌جی"), items(spinner(activity, R.id.spAddServiceMarketerProductBrand)));
        assertEquals(Arrays.asList("S-600"), items(spinner(activity, R.id.spAddServiceMarketerProductModel)));
        assertEquals(Arrays.asList("W-5071", "W-5072"), items(spinner(activity, R.id.spAddServiceMarketerWarrantyCard)));
        assertEquals(Arrays.asList("تهران", "قم"), items(spinner(activity, R.id.spAddServiceMarketerProvience)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAddServiceMarketerAreaInfo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spAddServiceMarketerWarrantyCard).getVisibility());
    }

    @Test
    public void provinceLoadsItsCitiesAndCityItsRegionsResettingTheLowerSpinners() {
        AddServiceActivity activity = open(true, 0);
        // answer returns the server, so both answers are chained and registered before any choice
        // is made.
        server.answer(ApiUrls.citiesUrl, CITIES).answer(ApiUrls.regionsUrl, REGIONS);

        // Index 0 is the province with id 8, so the cities request must carry provinceId "8".
        choose(activity, R.id.spAddServiceMarketerProvience, 0);
        assertEquals("8", server.await(ApiUrls.citiesUrl).get("provinceId"));
        assertEquals(Arrays.asList("ری", "شمیران"), items(spinner(activity, R.id.spAddServiceMarketerCity)));

        // Index 1 is the city with id 81, whose region list holds the one region served.
        choose(activity, R.id.spAddServiceMarketerCity, 1);
        assertEquals("81", server.await(ApiUrls.regionsUrl).get("cityId"));
        assertEquals(Arrays.asList("تجریش"), items(spinner(activity, R.id.spAddServiceMarketerRegion)));
        choose(activity, R.id.spAddServiceMarketerRegion, 0);

        // Another province: its cities replace the old ones, nothing chosen, no regions left.
        server.answer(ApiUrls.citiesUrl, "{\"status\":true,\"output\":[" + city(90, "قم") + "]}");
        choose(activity, R.id.spAddServiceMarketerProvience, 1);
        assertEquals("9", server.await(ApiUrls.citiesUrl).get("provinceId"));
        assertEquals(Arrays.asList("قم"), items(spinner(activity, R.id.spAddServiceMarketerCity)));
        // A selected position of -1 means nothing is chosen after the city list is replaced.
        assertEquals(-1, spinner(activity, R.id.spAddServiceMarketerCity).getSelectedItemPosition());
        assertEquals(Arrays.asList(), items(spinner(activity, R.id.spAddServiceMarketerRegion)));
        assertEquals(-1, spinner(activity, R.id.spAddServiceMarketerRegion).getSelectedItemPosition());
    }

    @Test
    public void mobileNumberLooksTheCustomerUpAndLocksAKnownName() {
        AddServiceActivity activity = open(false, 0);
        EditText name = activity.findViewById(R.id.edtAddServiceMarketerCustomerFullName);
        EditText phone = activity.findViewById(R.id.edtAddServiceMarketerCustomerPhoneNumber);
        View info = activity.findViewById(R.id.llAddServiceMarketerCustomerInfo);
        // The customer block starts hidden and is expected to appear only after a lookup.
        assertEquals(View.GONE, info.getVisibility());

        server.answer(ApiUrls.customerInfoUrl, "{\"status\":true,\"output\":{\"full_name\":\"مریم احمدی\",\"phone_number\":\"02144556677\"}}");
        // Eleven digits starting with 09 start a lookup that posts the number and the stored
        // token.
        type(activity, R.id.edtAddServiceMarketerCustomerMobileNumber, "09121234567");
        Map<String, String> form = server.await(ApiUrls.customerInfoUrl);
        assertEquals("09121234567", form.get("mobileNumber"));
        assertEquals("tok-m", form.get("userToken"));
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("مریم احمدی", name.getText().toString());
        assertEquals("02144556677", phone.getText().toString());
        // A known customer's name field stops being focusable, so it cannot be edited.
        assertFalse(name.isFocusable());

        // An unknown number: the server says no, the fields are editable again.
        server.answer(ApiUrls.customerInfoUrl, "{\"status\":false,\"message\":\"not found\"}");
        type(activity, R.id.edtAddServiceMarketerCustomerMobileNumber, "09350000000");
        assertEquals("09350000000", server.await(ApiUrls.customerInfoUrl).get("mobileNumber"));
        assertTrue(name.isFocusable() && name.isFocusableInTouchMode() && phone.isFocusable());

        // Eleven digits not starting with 09: no lookup, the block hides.
        type(activity, R.id.edtAddServiceMarketerCustomerMobileNumber, "08121234567");
        assertEquals("شماره صحیح نیست", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void submitPostsTheChosenCodesAndIdsAndReturnsHome() {
        AddServiceActivity activity = open(true, 0);
        server.answer(ApiUrls.citiesUrl, CITIES).answer(ApiUrls.regionsUrl, REGIONS)
                .answer(ApiUrls.submitServiceUrl, "{\"status\":true,\"message\":\"سفارش ثبت شد\"}")
                .answer(ApiUrls.customerInfoUrl, "{\"status\":false,\"message\":\"new\"}");
        // The lookup answers false, so the name and phone fields stay editable and the values
        // typed below are the ones posted.
        type(activity, R.id.edtAddServiceMarketerCustomerMobileNumber, "09127654321");
        server.await(ApiUrls.customerInfoUrl);
        type(activity, R.id.edtAddServiceMarketerCustomerFullName, "رضا");
        type(activity, R.id.edtAddServiceMarketerCustomerPhoneNumber, "0215555");
        type(activity, R.id.edtAddServiceMarketerSubscribtion, "S-1");
        type(activity, R.id.edtAddServiceMarketerDeviceSerial, "SN-9");
        type(activity, R.id.edtAddServiceMarketerCustomerAddress, "خیابان");
        type(activity, R.id.edtAddServiceMarketerCustomerDescription, "صدا");
        // Positions map to values as follows: operation 1 gives OP2, type 0 gives PT3, brand 1
        // gives PB5, model 0 gives PM6, and card 1 gives id 72. Province 0 gives 8, city 1 gives
        // 81 and region 0 gives 810. The expected form below is built from these.
        choose(activity, R.id.spAddServiceMarketerOperationType, 1);
        choose(activity, R.id.spAddServiceMarketerProductType, 0);
        choose(activity, R.id.spAddServiceMarketerProductBrand, 1);
        choose(activity, R.id.spAddServiceMarketerProductModel, 0);
        choose(activity, R.id.spAddServiceMarketerWarrantyCard, 1);
        choose(activity, R.id.spAddServiceMarketerProvience, 0);
        // The city choice needs the loaded city list, so the test waits for that request; region
        // waits on regions the same way.
        server.await(ApiUrls.citiesUrl);
        choose(activity, R.id.spAddServiceMarketerCity, 1);
        server.await(ApiUrls.regionsUrl);
        choose(activity, R.id.spAddServiceMarketerRegion, 0);

        activity.findViewById(R.id.btnAddServiceMarketerSave).performClick();
        Map<String, String> form = server.await(ApiUrls.submitServiceUrl);
        // Codes are posted for operation, type, brand and model, while the warranty card and the
        // three areas are posted by id.
        String[][] expected = {{"mobile-number", "09127654321"}, {"full-name", "رضا"}, {"customer-subscription", "S-1"},
                {"phone-number", "0215555"}, {"operation-type", "OP2"}, {"device-serial", "SN-9"},
                {"product-model", "PM6"}, {"product-type", "PT3"}, {"product-brand", "PB5"},
                {"customer-address", "خیابان"}, {"customer-description", "صدا"}, {"warranty-card-info", "72"},
                {"province", "8"}, {"city", "81"}, {"region", "810"}};
        // Each key carries the common prefix; the short key is the assertion message, so a failure
        // names the field.
        for (String[] kv : expected)
            assertEquals(kv[0], kv[1], form.get("add-order-service-marketer-" + kv[0]));
        assertEquals("tok-m", form.get("userToken"));
        assertEquals("سفارش ثبت شد", ShadowToast.getTextOfLatestToast());
        assertEquals(FirstActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After a true status the activity starts FirstActivity and finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutRegionsAndWarrantyCardsTheirPartsHideAndARefusalKeepsTheForm() {
        // showRegion false with warrantyCardType 1 is expected to hide both the area block and the
        // warranty card spinner.
        AddServiceActivity activity = open(false, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.llAddServiceMarketerAreaInfo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.spAddServiceMarketerWarrantyCard).getVisibility());

        // The name is missing: the server's refusal is shown and the form stays.
        server.answer(ApiUrls.submitServiceUrl, "{\"status\":false,\"message\":\"نام مشتری را وارد کنید\"}");
        type(activity, R.id.edtAddServiceMarketerCustomerMobileNumber, "0912");
        // Save posts even with the name and spinners left empty; any check on them here is the
        // server's.
        activity.findViewById(R.id.btnAddServiceMarketerSave).performClick();
        Map<String, String> form = server.await(ApiUrls.submitServiceUrl);
        // Fields never filled and spinners never chosen are posted as empty strings, and so are
        // the hidden area fields.
        assertEquals("", form.get("add-order-service-marketer-full-name"));
        assertEquals("", form.get("add-order-service-marketer-operation-type"));
        for (String area : new String[]{"province", "city", "region"})
            assertEquals("", form.get("add-order-service-marketer-" + area));
        assertEquals("نام مشتری را وارد کنید", ShadowToast.getTextOfLatestToast());
        // A false status starts nothing and keeps the activity open, with the form as it was.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
