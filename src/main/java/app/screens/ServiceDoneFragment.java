package app.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ServiceDoneAdapter;
import app.persian.ToastHelper;
import app.persian.ServerApi;
import app.persian.NumberFormatter;

import app.config.ApiUrls;
import app.network.RequestBuilder;
import app.network.common.Priority;
import app.network.error.ApiError;
import app.network.listener.ResponseListener;
import app.model.ServiceDoneItem;
import app.ui.ToastFactory;

import ir.baserv.mrkaar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.main.Base;

/**
 * Fragment نمایش لیست سرویس‌های انجام شده.
 */
public class ServiceDoneFragment extends BaseFragment {

    private View rootView;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private AlertDialog progressDialog;
    private ServiceDoneAdapter adapter;

    /**
     * Builds a new adapter over the shared Base.serviceDoneItems each time, so the rows reflect the
     * last response that was parsed.
     */
    private void showList() {
        adapter = new ServiceDoneAdapter(Base.serviceDoneItems);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void bindViews() {
        searchView = rootView.findViewById(R.id.shvServiceDoneList);
        recyclerView = rootView.findViewById(R.id.lstServiceDone);
        recyclerView.setLayoutManager(new LinearLayoutManager(Base.appContext));
    }

    /**
     * Views are bound before the request and before the listener, because both use searchView and
     * recyclerView.
     */
    private void initContent() {
        bindViews();
        SharedPreferences prefs = Base.appContext.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
        String token = prefs.getString("token", "");
        ServerApi.showLoadingDialog(progressDialog);
        fetchServiceDone(token);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Persian digits in the query are turned into ASCII digits before filtering. Both
                // handlers normalise the same way and should be kept in step.
                String search = query;
                if (ServerApi.containsPersianDigits(search)) {
                    search = NumberFormatter.toEnglishDigits(search);
                }
                // adapter exists only after showList has run, so there is nothing to filter until
                // a non-empty response has arrived.
                if (adapter != null)
                    adapter.getFilter().filter(search);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String search = newText;
                if (ServerApi.containsPersianDigits(search)) {
                    search = NumberFormatter.toEnglishDigits(search);
                }
                if (adapter != null)
                    adapter.getFilter().filter(search);
                return false;
            }
        });
    }

    private void fetchServiceDone(String token) {
        requestServiceDone(ApiUrls.serviceDoneUrl, token);
    }

    private void requestServiceDone(String url, final String token) {
        RequestBuilder.post(url)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("token", token)
                .build().getAsString(new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        ToastHelper.AppLog.debug("nava", "response => " + response);
                        // Cleared before parsing, so any failure below leaves the list empty and
                        // the size check opens NoDataFragment.
                        Base.serviceDoneItems.clear();
                        try {
                            JSONObject respEnemy = new JSONObject(response);
                            int status = respEnemy.getInt("status");
                            if (status == 1) {
                                JSONArray apiService = respEnemy.getJSONArray("serviceDoneList");
                                for (int i = 0; i < apiService.length(); i++) {
                                    JSONObject oServiceDone = apiService.getJSONObject(i);
                                    ServiceDoneItem m = new ServiceDoneItem();

                                    m.id = oServiceDone.getInt("id");

                                    m.statusCode = oServiceDone.getString("status_code");
                                    m.statusName = oServiceDone.getString("status_name");
                                    // Keys are read exactly as spelled here, including the mixed
                                    // "costumer_" and "customer_" forms. getString throws
                                    // JSONException for any absent key, which stops parsing the
                                    // remaining items.
                                    m.customerFullName = oServiceDone.getString("costumer_full_name");
                                    m.billNumber = oServiceDone.getString("bill_number");
                                    m.operationCode = oServiceDone.getString("operation_code");
                                    m.operationName = oServiceDone.getString("operation_name");
                                    m.productBrandCode = oServiceDone.getString("product_brand_code");
                                    m.productBrandName = oServiceDone.getString("product_brand_name");
                                    m.productTypeCode = oServiceDone.getString("product_type_code");
                                    m.productTypeName = oServiceDone.getString("product_type_name");
                                    m.customerPhoneNumber = oServiceDone.getString("costumer_phone_number");
                                    m.customerMobileNumber = oServiceDone.getString("costumer_mobile_number");
                                    m.customerAddress = oServiceDone.getString("customer_address");
                                    m.customerDescription = oServiceDone.getString("customer_description");
                                    m.subscriptionNumber = oServiceDone.getString("subscription_number");
                                    m.technicianId = oServiceDone.getString("technician_id");
                                    m.technicianFullName = oServiceDone.getString("technician_full_name");
                                    m.serviceDescription = oServiceDone.getString("service_description");
                                    m.parts = oServiceDone.getString("parts");
                                    m.price = oServiceDone.getString("price");
                                    m.officePart = oServiceDone.getString("office_part");
                                    m.technicianCosts = oServiceDone.getString("technician_costs");
                                    m.otherCosts = oServiceDone.getString("other_costs");
                                    m.deviceSerial = oServiceDone.getString("device_serial");
                                    m.serialTwo = oServiceDone.getString("serial_two");
                                    m.productModelName = oServiceDone.getString("product_model_name");
                                    m.nationCode = oServiceDone.getString("nation_code");
                                    m.technicianVisitDateTime = oServiceDone.getString("technician_visit_date_time");
                                    m.technicianBetweenVisitTime = oServiceDone.getString("technician_between_visit_time");
                                    m.doneDateTime = oServiceDone.getString("done_date_time");
                                    m.orderCreatedAt = oServiceDone.getString("order_created_at");
                                    m.updatedAt = oServiceDone.getString("updated_at");
                                    m.customerSatisfaction = oServiceDone.getString("customer_satisfaction");
                                    m.customerSignature = oServiceDone.getString("customer_signature");
                                    m.latLng = oServiceDone.getString("latlng");
                                    m.confirmation = oServiceDone.getString("confirmation");
                                    // The field name and its JSON key differ. Renaming one does
                                    // not rename the other.
                                    m.partnerRecord = oServiceDone.getString("record_soroushan");
                                    m.guarantee = oServiceDone.getString("guarantee");

                                    // marketer_full_name is the only optional key. When it is
                                    // absent the field keeps its default value. Every other key
                                    // above is required.
                                    if (oServiceDone.has("marketer_full_name")) {
                                        m.marketerFullName = oServiceDone.getString("marketer_full_name");
                                    }

                                    Base.serviceDoneItems.add(m);
                                }
                            } else {
                                String message = respEnemy.getString("message");
                                ToastFactory.makeText(Base.appContext, message, Toast.LENGTH_LONG).show();
                                ServerApi.showFragment(NoDataFragment.class);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (Base.serviceDoneItems.size() == 0) {
                            ServerApi.showFragment(NoDataFragment.class);
                        } else {
                            showList();
                        }
                        // The dialog is closed on every path through onResponse.
                        progressDialog.cancel();
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Transport failures leave the list as it was and switch to
                        // OfflineFragment.
                        ServerApi.showFragment(OfflineFragment.class);
                        progressDialog.cancel();
                    }

                });
    }

    /**
     * Only calls super. Unlike the depot screen, it sends no new request and rebinds nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service_done, container, false);
        progressDialog = new AlertDialog.Builder(Base.currentFragmentActivity).create();
        initContent();
        return rootView;
    }
}
