/*
 * Builds a form for registering a customer service order. onCreate binds its views into an
 * AddServiceViews holder, asks the server for the option lists through RequiredInfoListener, and
 * posts the whole form when the save button is pressed. A valid mobile number typed into the first
 * field triggers a customer lookup that fills the name and phone fields and locks the name. Each
 * spinner is paired with a JSONArray field and a names list in the same order, so a selected
 * position indexes straight into the array to find the code or id to send. Province and city
 * choices chain into city and region requests that refill the spinners below them. Each request
 * passes the shared progressDialog to ServerApi.showLoadingDialog and cancels it in both of its
 * callbacks.
 */
package project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;

import app.base.BaseActivity;

import app.persian.IntentLauncher;
import app.persian.ServerApi;
import app.persian.ToastHelper;
import app.persian.ToastHelper.AppLog;

import app.model.CityModel;
import app.model.RegionModel;

import app.network.RequestBuilder;
import app.network.common.Priority;
import app.network.error.ApiError;
import app.network.listener.ResponseListener;
import app.ui.ToastFactory;

import ir.baserv.mrkaar.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.main.Base;

import app.config.ApiUrls;

public class AddServiceActivity extends BaseActivity {



    /**
     * One dialog is shared by all requests, so overlapping requests close it when the first reply
     * arrives. onCreate creates it before the first request that uses it.
     */
    androidx.appcompat.app.AlertDialog progressDialog;



    /**
     * Display names for the spinners. Entry i of each list is the name of entry i in the JSONArray
     * of the same kind below, which is what lets postService map a spinner position back to a
     * record.
     */
    List<String> operationTypeNames = new ArrayList<>();
    List<String> productTypeNames   = new ArrayList<>();
    List<String> productBrandNames  = new ArrayList<>();
    List<String> productModelNames  = new ArrayList<>();
    List<String> provinceNames      = new ArrayList<>();
    List<String> cityNames          = new ArrayList<>();
    List<String> regionNames        = new ArrayList<>();
    List<String> warrantyCardCodes  = new ArrayList<>();

    /**
     * Raw records as received from the server. Each array is replaced, not merged, when its
     * response arrives, and is read by position in postService and by the province and city
     * listeners.
     */
    JSONArray operationTypeList = new JSONArray();
    JSONArray productTypeList   = new JSONArray();
    JSONArray productBrandList  = new JSONArray();
    JSONArray productModelList  = new JSONArray();
    JSONArray provinceList      = new JSONArray();
    JSONArray cityList          = new JSONArray();
    private JSONArray regionList= new JSONArray();
    JSONArray warrantyCardList  = new JSONArray();

    /**
     * These hold the values from the customer lookup. postService declares locals with the same
     * names and reads the edit fields instead, so later edits by the user are what gets sent.
     */
    private String fullName, phoneNumber;
    /**
     * Assigned in onCreate before any listener or request is set up, and reached directly by the
     * listener classes in this package.
     */
    AddServiceViews views;


    private void loadCustomerInfo(String userToken, String mobileNumber){
        requestCustomerInfo(ApiUrls.customerInfoUrl, userToken, mobileNumber);
    }

    /**
     * Posts the token and mobile number as a form body. A reply with a true status fills the name
     * and phone fields from "output" and locks the name field so the looked-up name is kept.
     */
    private void requestCustomerInfo(String url, String userToken, String mobileNumber){
        ServerApi.showLoadingDialog(progressDialog);
        RequestBuilder.post(url)

                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("userToken", userToken)
                .addBodyParameter("mobileNumber", mobileNumber)

                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError anError) {


                        AppLog.info("AlexRes", "anError:  => " + anError.getErrorDetail());
                        ToastHelper.showToast("خطا در دریافت داده‌ها", Toast.LENGTH_SHORT);
                        // On a network or server failure, both customer fields are made editable
                        // again so the details can be typed by hand, and then the dialog is
                        // closed.
                        views.edtCustomerPhoneNumber.setFocusable(true);
                        views.edtCustomerPhoneNumber.setFocusableInTouchMode(true);
                        views.edtCustomerPhoneNumber.setClickable(true);
                        views.edtCustomerFullName.setFocusable(true);
                        views.edtCustomerFullName.setFocusableInTouchMode(true);
                        views.edtCustomerFullName.setClickable(true);
                        progressDialog.cancel();

                    }


                    @Override
                    public void onResponse(String response) {

                        AppLog.info("AlexRes", "response:  => " + response);
                        // The dialog is closed before parsing, so it cannot stay open when the
                        // JSON is malformed.
                        progressDialog.cancel();

                        try {
                            JSONObject object = new JSONObject(response);
                            // Only a true status takes the fill path. For example,
                            // {"status":false} skips it, and a missing "output" key throws and is
                            // caught; both cases then reach the unlock steps after the try block.
                            if (object.getBoolean("status") == true) {
                                JSONObject customer = object.getJSONObject("output");
                                fullName = customer.getString("full_name");
                                phoneNumber = customer.getString("phone_number");
                                views.edtCustomerPhoneNumber.setText(phoneNumber);
                                views.edtCustomerFullName.setText(fullName);
                                views.edtCustomerFullName.setFocusable(false);
                                views.edtCustomerFullName.setFocusableInTouchMode(false);
                                views.edtCustomerFullName.setClickable(false);
                                views.edtCustomerFullName.setFocusable(false);
                                views.edtCustomerFullName.setFocusableInTouchMode(false);
                                views.edtCustomerFullName.setClickable(false);
                                // Returning here skips the unlock steps below, which run only on a
                                // false status or a parse error.
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        // Reached on a false status or a JSONException. Both fields become
                        // editable, so the user can enter the customer details manually.
                        views.edtCustomerPhoneNumber.setFocusable(true);
                        views.edtCustomerPhoneNumber.setFocusableInTouchMode(true);
                        views.edtCustomerPhoneNumber.setClickable(true);
                        views.edtCustomerFullName.setFocusable(true);
                        views.edtCustomerFullName.setFocusableInTouchMode(true);
                        views.edtCustomerFullName.setClickable(true);
                    }
                });
    }

    /**
     * Applies the shared Base.iranSansTypeface to the title, each label, field and spinner, and
     * the save button. It needs the views bound, so onCreate calls it after the findViewById
     * block.
     */
    private void applyTypeface(){
        views.txtTitle.setTypeface(Base.iranSansTypeface);
        views.txtLblTitle.setTypeface(Base.iranSansTypeface);
        views.edtCustomerMobileNumber.setTypeface(Base.iranSansTypeface);
        views.txtLblCustomerMobileNumber.setTypeface(Base.iranSansTypeface);
        views.edtCustomerFullName.setTypeface(Base.iranSansTypeface);
        views.txtLblCustomerFullName.setTypeface(Base.iranSansTypeface);
        views.edtCustomerPhoneNumber.setTypeface(Base.iranSansTypeface);
        views.txtLblCustomerPhoneNumber.setTypeface(Base.iranSansTypeface);
        views.edtSubscription.setTypeface(Base.iranSansTypeface);
        views.txtLblSubscription.setTypeface(Base.iranSansTypeface);
        views.spOperationType.setTypeface(Base.iranSansTypeface);
        views.txtLblOperationType.setTypeface(Base.iranSansTypeface);
        views.spProductType.setTypeface(Base.iranSansTypeface);
        views.txtLblProductType.setTypeface(Base.iranSansTypeface);
        views.spProductBrand.setTypeface(Base.iranSansTypeface);
        views.txtLblProductBrand.setTypeface(Base.iranSansTypeface);
        views.spProductModel.setTypeface(Base.iranSansTypeface);
        views.txtLblProductModel.setTypeface(Base.iranSansTypeface);
        views.edtDeviceSerial.setTypeface(Base.iranSansTypeface);
        views.txtLblDeviceSerial.setTypeface(Base.iranSansTypeface);
        views.spProvince.setTypeface(Base.iranSansTypeface);
        views.txtLblProvince.setTypeface(Base.iranSansTypeface);
        views.spCity.setTypeface(Base.iranSansTypeface);
        views.txtLblCity.setTypeface(Base.iranSansTypeface);
        views.spRegion.setTypeface(Base.iranSansTypeface);
        views.txtLblRegion.setTypeface(Base.iranSansTypeface);
        views.spWarrantyCard.setTypeface(Base.iranSansTypeface);
        views.txtLblWarrantyCard.setTypeface(Base.iranSansTypeface);
        views.txtLblCustomerAddress.setTypeface(Base.iranSansTypeface);
        views.edtCustomerAddress.setTypeface(Base.iranSansTypeface);
        views.txtLblCustomerDescription.setTypeface(Base.iranSansTypeface);
        views.edtCustomerDescription.setTypeface(Base.iranSansTypeface);
        views.btnSave.setTypeface(Base.iranSansTypeface);
    }

    /**
     * Package-private and final so that ProvinceSelectListener can call it with the selected
     * province's id.
     */
    final void loadCities(String userToken, String provinceId){
        requestCities(ApiUrls.citiesUrl, userToken, provinceId);
    }

    /**
     * Posts the token and province id, then rebuilds the city names from the reply and empties the
     * region choices.
     */
    private void requestCities(String url, String userToken, String provinceId){

        ServerApi.showLoadingDialog(progressDialog);
        RequestBuilder.post(url)

                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")

                .addBodyParameter("userToken", userToken)
                .addBodyParameter("provinceId", provinceId)

                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError anError) {

                        AppLog.info("AlexRes", "anError.getErrorDetail():  => " + anError.getErrorDetail());
                        ToastHelper.showToast("خطا در دریافت داده‌ها", Toast.LENGTH_SHORT);
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(String response) {

                        AppLog.info("AlexRes", "responseCity:  => " + response);
                        // Both name lists are cleared before parsing. A new province therefore
                        // always empties the region spinner too, and a false status or bad JSON
                        // leaves both spinners empty.
                        cityNames.clear();
                        regionNames.clear();
                        progressDialog.cancel();

                        try {
                            JSONObject object = new JSONObject(response);
                            boolean status = object.getBoolean("status");
                            if (status){
                                JSONObject obj;
                                // cityList is replaced by this reply's array, so position i in
                                // spCity, and CitySelectListener's lookup, refer to entry i here.
                                cityList = object.getJSONArray("output");
                                for (int i = 0; i < cityList.length(); i++){
                                    obj = cityList.getJSONObject(i);
                                    CityModel cityModel = new CityModel();
                                    cityModel.cityId = obj.getInt("city_id");
                                    cityModel.cityNameEn = obj.getString("city_name_en");
                                    cityModel.cityNameFa = obj.getString("city_name_fa");
                                    cityModel.cityCodeNumber = obj.getString("city_code_number");
                                    cityModel.provinceId = obj.getInt("province_id");
                                    // Each parsed city is also appended to the shared Base.cities
                                    // list.
                                    Base.cities.add(cityModel);
                                    cityNames.add(cityModel.cityNameFa);
                                }
                            }

                        } catch (JSONException e) {
                            AppLog.info("AlexRes", "JSONException.getMessage():  => "+ e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                        // This runs after the try block, so the spinners are reset even when
                        // parsing failed.
                        views.spCity.setItem(cityNames);
                        views.spRegion.setItem(regionNames);
                    }
                });
    }

    /**
     * Called by CitySelectListener with the chosen city's id.
     */
    final void loadRegions(String userToken, String cityId){
        requestRegions(ApiUrls.regionsUrl, userToken, cityId);
    }

    private void requestRegions(String url, String userToken, String cityId){

        ServerApi.showLoadingDialog(progressDialog);
        RequestBuilder.post(url)

                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")

                .addBodyParameter("userToken", userToken)
                .addBodyParameter("cityId", cityId)

                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError anError) {
                        AppLog.info("AlexRes", "anError.getErrorDetail():  => " + anError.getErrorDetail());
                        ToastHelper.showToast("خطا در دریافت داده‌ها", Toast.LENGTH_SHORT);
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(String response) {

                        AppLog.info("AlexRes", "response:  => " + response);
                        // Only regionNames is cleared; the city list and the city choice stay as
                        // they are.
                        regionNames.clear();
                        progressDialog.cancel();

                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("status")){

                                JSONObject obj;
                                // regionList is replaced by this reply's array, so position i in
                                // spRegion maps to entry i when postService reads region_id.
                                regionList = object.getJSONArray("output");
                                for (int i = 0; i < regionList.length(); i++){
                                    obj = regionList.getJSONObject(i);
                                    RegionModel regionModel = new RegionModel();
                                    regionModel.regionId = obj.getInt("region_id");
                                    regionModel.regionName = obj.getString("region_name");
                                    regionModel.cityId = obj.getInt("city_id");
                                    Base.regions.add(regionModel);
                                    regionNames.add(regionModel.regionName);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Set after the try block, so a false status or a parse error leaves the
                        // region spinner empty.
                        views.spRegion.setItem(regionNames);
                    }
                });
    }

    private void loadRequiredInformation(String userToken){
        requestRequiredInformation(ApiUrls.requiredInfoUrl, userToken);
    }

    /**
     * Unlike the other requests, parsing is handed to RequiredInfoListener. It fills this
     * activity's option arrays and spinners and attaches the province and city listeners.
     */
    private void requestRequiredInformation(String url, String userToken){
        ServerApi.showLoadingDialog(progressDialog);
        RequestBuilder.post(url)

                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("userToken", userToken)

                .build()
                .getAsString(new RequiredInfoListener(this, userToken));
    }

    /**
     * Called from the save button with the token used by the other requests.
     */
    private void submitService(String userToken){
        postService(ApiUrls.submitServiceUrl, userToken);
    }

    /**
     * Reads every field and spinner at the moment of the click and posts them as one form. No
     * check is made here, so empty fields are sent as empty strings.
     */
    private void postService(String url, String userToken){

        ServerApi.showLoadingDialog(progressDialog);

        // These locals shadow the fullName and phoneNumber fields, so the text currently in the
        // edit fields is sent, including edits made after the lookup.
        String fullName = views.edtCustomerFullName .getText().toString();
        String phoneNumber = views.edtCustomerPhoneNumber.getText().toString();
        String mobileNumber = views.edtCustomerMobileNumber.getText().toString();
        String subscription = views.edtSubscription.getText().toString();
        String deviceSerial = views.edtDeviceSerial.getText().toString();
        String address = views.edtCustomerAddress.getText().toString();
        String description = views.edtCustomerDescription.getText().toString();

        // Each code starts as the empty string, which is what is sent when nothing is selected or
        // the lookup fails.
        String operationTypeCode = "";
        int operationTypePosition = views.spOperationType.getSelectedItemPosition();


        // A negative position means no selection. A position past the end of operationTypeList
        // throws and is caught, leaving the code empty. Example: with
        // [{"code":"A1"},{"code":"B2"}] and position 1, the code sent is "B2".
        if (operationTypePosition >= 0) {

            try {
                operationTypeCode = operationTypeList.getJSONObject(operationTypePosition).getString("code");
                String operationTypeName = operationTypeList.getJSONObject(operationTypePosition).getString("name");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String productTypeCode = "";
        int productTypePosition = views.spProductType.getSelectedItemPosition();
        // The same position-to-code lookup as for operation type, against productTypeList.
        if (productTypePosition >= 0) {

            try {
                productTypeCode = productTypeList.getJSONObject(productTypePosition).getString("code");
                String productTypeName = productTypeList.getJSONObject(productTypePosition).getString("name");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String productBrandCode = "";
        int productBrandPosition = views.spProductBrand.getSelectedItemPosition();
        // The same lookup against productBrandList. The brand and model spinners are not filtered
        // by the chosen type, so their positions index the full arrays.
        if (productBrandPosition >= 0) {

            try {
                productBrandCode = productBrandList.getJSONObject(productBrandPosition).getString("code");
                String productBrandName = productBrandList.getJSONObject(productBrandPosition).getString("name");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String productModelCode = "";
        int productModelPosition = views.spProductModel.getSelectedItemPosition();
        if (productModelPosition >= 0) {

            try {
                productModelCode = productModelList.getJSONObject(productModelPosition).getString("code");
                String productModelName = productModelList.getJSONObject(productModelPosition).getString("name");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The warranty spinner is read whether or not onCreate hid it.
        String warrantyCardId = "";
        int warrantyCardPosition = views.spWarrantyCard.getSelectedItemPosition();

        if (warrantyCardPosition >= 0) {

            try {
                // Sends the record's warranty_card_info_id, not the warranty_card_code shown in
                // the spinner.
                warrantyCardId = warrantyCardList.getJSONObject(warrantyCardPosition).getString("warranty_card_info_id");


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String provinceId = "";
        String cityId = "";
        String regionId = "";

        // Area ids are read only when regions are shown. Otherwise the province, city and region
        // parameters are sent as empty strings.
        if (Base.appState.isShowRegion) {

            int provincePosition = views.spProvince.getSelectedItemPosition();
            if (provincePosition >= 0) {

                try {
                    provinceId = provinceList.getJSONObject(provincePosition).getString("province_id");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int cityPosition = views.spCity.getSelectedItemPosition();
            if (cityPosition >= 0) {

                try {
                    cityId = cityList.getJSONObject(cityPosition).getString("city_id");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int regionPosition = views.spRegion.getSelectedItemPosition();
            if (regionPosition >= 0) {

                try {
                    regionId = regionList.getJSONObject(regionPosition).getString("region_id");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Every parameter is added to the body even when its value is empty.
        RequestBuilder.post(url).setPriority(Priority.LOW)

                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("userToken", userToken)
                .addBodyParameter("add-order-service-marketer-mobile-number", mobileNumber)
                .addBodyParameter("add-order-service-marketer-full-name", fullName)
                .addBodyParameter("add-order-service-marketer-customer-subscription", subscription)
                .addBodyParameter("add-order-service-marketer-phone-number", phoneNumber)
                .addBodyParameter("add-order-service-marketer-operation-type", operationTypeCode)
                .addBodyParameter("add-order-service-marketer-device-serial", deviceSerial)
                .addBodyParameter("add-order-service-marketer-product-model", productModelCode)
                .addBodyParameter("add-order-service-marketer-product-type", productTypeCode)
                .addBodyParameter("add-order-service-marketer-product-brand", productBrandCode)
                .addBodyParameter("add-order-service-marketer-customer-address", address)
                .addBodyParameter("add-order-service-marketer-customer-description", description)
                .addBodyParameter("add-order-service-marketer-warranty-card-info", warrantyCardId)
                .addBodyParameter("add-order-service-marketer-province", provinceId)
                .addBodyParameter("add-order-service-marketer-city", cityId)
                .addBodyParameter("add-order-service-marketer-region", regionId)

                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError anError) {

                        AppLog.info("AlexRes", "anError.getErrorDetail():  => " + anError.getErrorDetail());
                        ToastHelper.showToast("خطا در دریافت داده‌ها", Toast.LENGTH_SHORT);
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(String response) {

                        AppLog.info("AlexRes", "response:  => " + response);
                        progressDialog.cancel();

                        try {

                            JSONObject object = new JSONObject(response);
                            boolean status = object.getBoolean("status");
                            // The toast text comes from "message" if present, otherwise from
                            // "output", and otherwise stays empty.
                            String message = "";
                            if (object.has("message")) message = object.getString("message");
                            else if (object.has("output")) message = object.getString("output");
                            // On success the app returns to FirstActivity with the back stack
                            // cleared. The toast below is shown whether the status is true or
                            // false.
                            if (status) IntentLauncher.startActivityClass(FirstActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, Boolean.TRUE);

                            ToastHelper.showToast(message, Toast.LENGTH_SHORT);
                        } catch (JSONException e) {

                            // A reply that is not JSON or lacks "status" shows the generic error
                            // toast instead.
                            AppLog.info("AlexRes", "e.getMessage():  => " + e.getMessage());
                            e.printStackTrace();
                            ToastHelper.showToast("خطا در دریافت داده‌ها", Toast.LENGTH_SHORT);

                        }
                    }
                });
    }


    /**
     * Order matters here. Views are bound first because every later step uses them, and
     * progressDialog is built before loadRequiredInformation, whose first step shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_service_marketer);

        views = new AddServiceViews();
        views.llRoot = findViewById(R.id.llRoot);
        views.llCustomerInfo = findViewById(R.id.llAddServiceMarketerCustomerInfo);
        views.llAreaInfo = findViewById(R.id.llAddServiceMarketerAreaInfo);
        views.imgPageBack = findViewById(R.id.imgAddServiceMarketerPageBack);
        views.txtTitle = findViewById(R.id.txtAddServiceMarketerTitle);
        views.txtLblTitle = findViewById(R.id.txtLblAddServiceMarketerTitle);
        views.edtCustomerMobileNumber = findViewById(R.id.edtAddServiceMarketerCustomerMobileNumber);
        views.txtLblCustomerMobileNumber = findViewById(R.id.txtLblAddServiceMarketerCustomerMobileNumber);
        views.edtCustomerFullName = findViewById(R.id.edtAddServiceMarketerCustomerFullName);
        views.txtLblCustomerFullName = findViewById(R.id.txtLblAddServiceMarketerCustomerFullName);
        views.edtCustomerPhoneNumber = findViewById(R.id.edtAddServiceMarketerCustomerPhoneNumber);
        views.txtLblCustomerPhoneNumber = findViewById(R.id.txtLbLAddServiceMarketerCustomerPhoneNumber);
        views.edtSubscription = findViewById(R.id.edtAddServiceMarketerSubscribtion);
        views.txtLblSubscription = findViewById(R.id.txtLblAddServiceMarketerSubscribtion);
        views.spOperationType = findViewById(R.id.spAddServiceMarketerOperationType);
        views.txtLblOperationType = findViewById(R.id.txtLblAddServiceMarketerOperationType);
        views.spProductType = findViewById(R.id.spAddServiceMarketerProductType);
        views.txtLblProductType = findViewById(R.id.txtLblAddServiceMarketerProductType);
        views.spProductBrand = findViewById(R.id.spAddServiceMarketerProductBrand);
        views.txtLblProductBrand = findViewById(R.id.txtLblAddServiceMarketerProductBrand);
        views.spProductModel = findViewById(R.id.spAddServiceMarketerProductModel);
        views.txtLblProductModel = findViewById(R.id.txtLblAddServiceMarketerProductModel);
        views.edtDeviceSerial = findViewById(R.id.edtAddServiceMarketerDeviceSerial);
        views.txtLblDeviceSerial = findViewById(R.id.txtLblAddServiceMarketerDeviceSerial);
        views.spProvince = findViewById(R.id.spAddServiceMarketerProvience);
        views.txtLblProvince = findViewById(R.id.txtLblAddServiceMarketerProvience);
        views.spCity = findViewById(R.id.spAddServiceMarketerCity);
        views.txtLblCity = findViewById(R.id.txtLblAddServiceMarketerCity);
        views.spRegion = findViewById(R.id.spAddServiceMarketerRegion);
        views.txtLblRegion = findViewById(R.id.txtLblAddServiceMarketerRegion);
        views.spWarrantyCard = findViewById(R.id.spAddServiceMarketerWarrantyCard);
        views.txtLblWarrantyCard = findViewById(R.id.txtLblAddServiceMarketerWarrantyCard);
        views.txtLblCustomerAddress = findViewById(R.id.txtLbLAddServiceMarketerCustomerAddress);
        views.edtCustomerAddress = findViewById(R.id.edtAddServiceMarketerCustomerAddress);
        views.txtLblCustomerDescription = findViewById(R.id.txtLbLAddServiceMarketerCustomerDescription);
        views.edtCustomerDescription = findViewById(R.id.edtAddServiceMarketerCustomerDescription);
        views.btnSave = findViewById(R.id.btnAddServiceMarketerSave);

        // Any nonzero warrantyCardType hides the warranty spinner; only 0 keeps it shown.
        // Its label is not hidden here.
        if (Base.appState.warrantyCardType != 0) {
            views.spWarrantyCard.setVisibility(View.GONE);
        }

        // Must run after the views are bound above, because it dereferences each of them.
        applyTypeface();

        // The back image restarts FirstActivity with the task cleared, the same way a successful
        // save does.
        views.imgPageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view)  {

                IntentLauncher.startActivityClass(FirstActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, Boolean.TRUE);
            }

        });


        views.edtCustomerMobileNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String mobileNumber = views.edtCustomerMobileNumber.getText().toString();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobileNumber = views.edtCustomerMobileNumber.getText().toString();
                // a complete mobile number has 11 digits and starts with "09"
                if (mobileNumber.length() == 11) {
                    String prefix = mobileNumber.substring(0, 2);
                    if (prefix.equals("09")) {
                        // Each change that leaves a valid number sends a new lookup. For example,
                        // deleting and retyping the last digit sends another request.
                        loadCustomerInfo(userToken, mobileNumber);
                        views.llCustomerInfo.setVisibility(View.VISIBLE);
                        return;

                    } else {
                        // A wrong prefix shows an error toast, then falls through to hide the
                        // customer section.
                        ToastFactory.makeText(Base.appContext, "شماره صحیح نیست", Toast.LENGTH_LONG).show();
                    }
                }

                // Any length other than 11, or a wrong prefix, hides the customer section; only
                // the return above keeps it shown.
                views.llCustomerInfo.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The customer section stays hidden until a valid mobile number is typed.
        views.llCustomerInfo.setVisibility(View.GONE);

        // Built on Base.currentActivity rather than on this activity. The same instance serves
        // every request made by this form.
        progressDialog = new androidx.appcompat.app.AlertDialog.Builder(Base.currentActivity)


                .create();

        // Starts loading the spinner options. The save button works before they arrive;
        // postService then finds empty arrays and sends empty codes.
        loadRequiredInformation(userToken);
        views.btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view)  {
                submitService(userToken);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Plain holder for the views bound in onCreate. Its fields are package-private so the listener
     * classes in this package can reach the spinners and the area layout through activity.views.
     */
    public class AddServiceViews {
        LinearLayout llRoot;
        LinearLayout llCustomerInfo;
        LinearLayout llAreaInfo;
        ImageView imgPageBack;
        TextView txtTitle;
        TextView txtLblTitle;
        EditText edtCustomerMobileNumber;
        TextView txtLblCustomerMobileNumber;
        EditText edtCustomerFullName;
        TextView txtLblCustomerFullName;
        EditText edtCustomerPhoneNumber;
        TextView txtLblCustomerPhoneNumber;
        EditText edtSubscription;
        TextView txtLblSubscription;
        SmartMaterialSpinner spOperationType;
        TextView txtLblOperationType;
        SmartMaterialSpinner spProductType;
        TextView txtLblProductType;
        SmartMaterialSpinner spProductBrand;
        TextView txtLblProductBrand;
        SmartMaterialSpinner spProductModel;
        TextView txtLblProductModel;
        EditText edtDeviceSerial;
        TextView txtLblDeviceSerial;
        SmartMaterialSpinner spProvince;
        TextView txtLblProvince;
        SmartMaterialSpinner spCity;
        TextView txtLblCity;
        SmartMaterialSpinner spRegion;
        TextView txtLblRegion;
        SmartMaterialSpinner spWarrantyCard;
        TextView txtLblWarrantyCard;
        TextView txtLblCustomerAddress;
        EditText edtCustomerAddress;
        TextView txtLblCustomerDescription;
        EditText edtCustomerDescription;
        Button btnSave;

    }
}
