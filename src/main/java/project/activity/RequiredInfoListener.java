/*
 * Parses the reply to the required-information request and fills the AddServiceActivity form with
 * it. For each option kind, the raw array replaces the activity's JSONArray field, each record
 * becomes a model added to the matching shared Base list, and its display text is appended to the
 * activity's names list. This keeps array order and spinner order the same. After the five lists,
 * the spinners get their items. When Base.appState.isShowRegion is set, provinces are loaded and
 * the province and city spinners get selection listeners that reuse this object's activity and
 * userToken.
 */
package project.activity;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.persian.ToastHelper;
import app.persian.ToastHelper.AppLog;

import app.model.OperationTypeModel;
import app.model.ProductBrandModel;
import app.model.ProductModelModel;
import app.model.ProductTypeModel;
import app.model.ProvinceModel;
import app.model.WarrantyCardInfoMarketer;

import app.network.error.ApiError;

import app.network.listener.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import project.main.Base;

class RequiredInfoListener implements ResponseListener {
    /**
     * Kept so that the province and city listeners can send it with their follow-up requests.
     */
    final String userToken;
    /**
     * The form this reply fills; its package-private fields are written directly.
     */
    final AddServiceActivity activity;


    RequiredInfoListener(AddServiceActivity activity, String userToken) {
        this.userToken = userToken;
        this.activity = activity;
    }




    /**
     * On failure only the toast and the dialog close happen. The spinners stay empty, and the save
     * button still posts empty codes.
     */
    @Override
    public void onError(ApiError anError) {

        Log.i("ROBIN", "response => " + anError.getErrorDetail());

        ToastHelper.showToast("خطا در دریافت داده‌ها", Toast.LENGTH_SHORT);
        activity.progressDialog.cancel();
    }

    @Override
    public void onResponse(String response) {

        AppLog.info("AlexRes", "response:  => " + response);
        // The dialog is closed first, so it cannot stay open when parsing fails.
        activity.progressDialog.cancel();

        try {
            JSONObject object = new JSONObject(response);
            boolean status = object.getBoolean("status");
            // A false status does nothing more: no toast is shown and the spinners are left as
            // they were.
            if (status) {

                // All lists sit under "output". A missing key at any step throws and skips every
                // later list.
                JSONObject jsonObject = object.getJSONObject("output");

                JSONObject obj;
                // The shared list is cleared so that it mirrors this reply.
                Base.operationTypes.clear();
                // Position i of this array matches position i in the spinner, which postService
                // relies on to read "code".
                activity.operationTypeList = jsonObject.getJSONArray("data_operation_type_list");

                for (int i = 0; i < activity.operationTypeList.length(); i++) {

                    obj = activity.operationTypeList.getJSONObject(i);
                    OperationTypeModel operationTypeModel = new OperationTypeModel();
                    operationTypeModel.id = obj.getInt("id");
                    operationTypeModel.code = obj.getString("code");
                    operationTypeModel.name = obj.getString("name");
                    Base.operationTypes.add(operationTypeModel);
                    activity.operationTypeNames.add(operationTypeModel.name);


                }

                Base.productTypes.clear();

                activity.productTypeList = jsonObject.getJSONArray("data_product_type_list");

                for (int i = 0; i < activity.productTypeList.length(); i++) {
                    obj = activity.productTypeList.getJSONObject(i);
                    ProductTypeModel productTypeModel = new ProductTypeModel();
                    productTypeModel.id = obj.getInt("id");
                    productTypeModel.code = obj.getString("code");
                    productTypeModel.name = obj.getString("name");
                    productTypeModel.warranty = obj.getString("warranty");
                    Base.productTypes.add(productTypeModel);
                    activity.productTypeNames.add(productTypeModel.name);

                }

                Base.productBrands.clear();

                activity.productBrandList = jsonObject.getJSONArray("data_product_brand_list");
                for (int i = 0; i < activity.productBrandList.length(); i++) {
                    obj = activity.productBrandList.getJSONObject(i);
                    ProductBrandModel productBrandModel = new ProductBrandModel();
                    productBrandModel.id = obj.getInt("id");
                    productBrandModel.code = obj.getString("code");
                    productBrandModel.name = obj.getString("name");
                    Base.productBrands.add(productBrandModel);
                    activity.productBrandNames.add(productBrandModel.name);
                }

                Base.productModels.clear();

                activity.productModelList = jsonObject.getJSONArray("data_product_model_list");
                for (int i = 0; i < activity.productModelList.length(); i++) {
                    obj = activity.productModelList.getJSONObject(i);
                    ProductModelModel productModelModel = new ProductModelModel();
                    productModelModel.id = obj.getInt("id");
                    productModelModel.code = obj.getString("code");
                    productModelModel.name = obj.getString("name");
                    // Each model also keeps its product type id and name. Nothing here filters
                    // models by the chosen product type, so the spinner lists every model in the
                    // reply.
                    productModelModel.productTypeId = obj.getInt("product_type_id");
                    productModelModel.productTypeName = obj.getString("product_type_name");
                    Base.productModels.add(productModelModel);
                    activity.productModelNames.add(productModelModel.name);
                }

                Base.warrantyCardInfoMarketers.clear();

                // postService reads warranty_card_info_id from this array, while the spinner shows
                // warranty_card_code.
                activity.warrantyCardList = jsonObject.getJSONArray("data_warranty_card_info_list");
                for (int i = 0; i < activity.warrantyCardList.length(); i++) {
                    obj = activity.warrantyCardList.getJSONObject(i);
                    WarrantyCardInfoMarketer warrantyCardInfoMarketer = new WarrantyCardInfoMarketer();
                    warrantyCardInfoMarketer.warrantyCardInfoId = obj.getInt("warranty_card_info_id");
                    warrantyCardInfoMarketer.createdUserId = obj.getInt("created_user_id");
                    // The user name fields are set to empty strings; only the matching ids are
                    // read from the reply.
                    warrantyCardInfoMarketer.createdUserName = "";
                    warrantyCardInfoMarketer.fromUserId = obj.getInt("from_user_id");
                    warrantyCardInfoMarketer.fromUserName = "";
                    warrantyCardInfoMarketer.toUserId = obj.getInt("to_user_id");
                    warrantyCardInfoMarketer.toUserName = "";
                    warrantyCardInfoMarketer.invalidUserId = obj.getInt("invalid_user_id");
                    warrantyCardInfoMarketer.invalidUserName = "";
                    warrantyCardInfoMarketer.productTypeId = obj.getInt("product_type_id");
                    warrantyCardInfoMarketer.productTypeName = "";
                    warrantyCardInfoMarketer.productModelId = obj.getInt("product_model_id");
                    warrantyCardInfoMarketer.productModelName = "";
                    warrantyCardInfoMarketer.warrantyCardCode = obj.getString("warranty_card_code");
                    warrantyCardInfoMarketer.warrantyCardDescription = obj.getString("warranty_card_description");
                    warrantyCardInfoMarketer.invalidDescription = obj.getString("invalid_description");
                    // These flags arrive as integers: 1 means true, and any other value, for
                    // example 0 or 2, means false.
                    warrantyCardInfoMarketer.used = obj.getInt("is_used") == 1;
                    warrantyCardInfoMarketer.valid = obj.getInt("is_valid") == 1;
                    warrantyCardInfoMarketer.transferDateTime = obj.getString("transfer_date_time");
                    warrantyCardInfoMarketer.usedDateTime = obj.getString("used_date_time");
                    warrantyCardInfoMarketer.invalidDateTime = obj.getString("invalid_date_time");
                    warrantyCardInfoMarketer.productionDateTime = obj.getString("production_date_time");
                    warrantyCardInfoMarketer.expiryDateTime = obj.getString("expiry_date_time");
                    warrantyCardInfoMarketer.createdAt = obj.getString("created_at");
                    Base.warrantyCardInfoMarketers.add(warrantyCardInfoMarketer);
                    activity.warrantyCardCodes.add(warrantyCardInfoMarketer.warrantyCardCode);

                }

                // Items are set only after all five lists have parsed, so a failure in any of them
                // leaves every spinner unset.
                activity.views.spOperationType.setItem(activity.operationTypeNames);
                activity.views.spProductType.setItem(activity.productTypeNames);
                activity.views.spProductBrand.setItem(activity.productBrandNames);
                activity.views.spProductModel.setItem(activity.productModelNames);
                activity.views.spWarrantyCard.setItem(activity.warrantyCardCodes);

                // "data_province_list" is read only when isShowRegion, so the response need not
                // contain it otherwise.
                if (Base.appState.isShowRegion) {

                    // "data_province_list" follows the same pattern: Base.provinces is cleared,
                    // the array replaces provinceList, and Persian names fill provinceNames in the
                    // same order.
                    Base.provinces.clear();
                    activity.provinceList = jsonObject.getJSONArray("data_province_list");
                    for (int i = 0; i < activity.provinceList.length(); i++) {
                        obj = activity.provinceList.getJSONObject(i);
                        ProvinceModel provinceModel = new ProvinceModel();
                        provinceModel.provinceId = obj.getInt("province_id");
                        provinceModel.countryId = obj.getInt("country_id");
                        provinceModel.provinceNameEn = obj.getString("province_name_en");
                        provinceModel.provinceNameFa = obj.getString("province_name_fa");
                        provinceModel.provinceCodeNumber = obj.getString("province_code_number");
                        provinceModel.officePhoneNumber = obj.getString("office_phonenumber");
                        Base.provinces.add(provinceModel);
                        activity.provinceNames.add(provinceModel.provinceNameFa);
                        // setItem runs on every pass, so after the loop the spinner holds all
                        // names. With an empty province list it is never called.
                        activity.views.spProvince.setItem(activity.provinceNames);

                        // The listeners are attached inside the loop, so they exist only when at
                        // least one province came back; each pass replaces the previous pair.
                        activity.views.spProvince.setOnItemSelectedListener(new ProvinceSelectListener(this));
                        activity.views.spCity.setOnItemSelectedListener(new CitySelectListener(this));
                    }
                    // Area fields are shown only when regions are enabled. postService reads the
                    // province, city and region ids under the same flag.
                    activity.views.llAreaInfo.setVisibility(View.VISIBLE);
                } else {
                    activity.views.llAreaInfo.setVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            // A parse failure is logged and swallowed, and the area layout keeps its current
            // visibility.
            AppLog.info("Alex", "error-loadRequiredInformationService: " + e.getMessage());

            e.printStackTrace();
        }
    }

}
