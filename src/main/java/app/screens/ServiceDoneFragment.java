/*
 * Fetches the list of completed services for the saved token and shows it in a searchable list.
 * initContent binds the views, reads the token from private preferences, shows the loading dialog,
 * posts the request and then wires the search box. The response callback rebuilds the shared
 * Base.serviceDoneItems from serviceDoneList and then either attaches a new adapter or switches to
 * the no-data screen; a request failure switches to the offline screen. Search text has its
 * Persian digits converted before it reaches the current adapter's filter. The request is sent
 * only from onCreateView, not on resume.
 */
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
    /**
     * Null until showList runs and replaced on each call; the search callbacks read whichever
     * instance is current.
     */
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

    private void initContent() {
        bindViews();
        SharedPreferences prefs = Base.appContext.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
        // A missing token preference yields an empty string, which is still posted.
        String token = prefs.getString("token", "");
        // Shown before the request is queued because both callbacks cancel it.
        ServerApi.showLoadingDialog(progressDialog);
        fetchServiceDone(token);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                String search = query;
                // A query containing Persian digits is rewritten with
                // NumberFormatter.toEnglishDigits before filtering; text without them is passed on
                // unchanged.
                if (ServerApi.containsPersianDigits(search)) {
                    search = NumberFormatter.toEnglishDigits(search);
                }
                // adapter exists only after showList has run, so there is nothing to filter until
                // a non-empty response has arrived.
                if (adapter != null)
                    adapter.getFilter().filter(search);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Applies the same digit conversion as on submit, so filtering while typing and on
                // submit use the same form of the text.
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

    /**
     * Posts the token as a form-encoded field at low priority and receives the body as a string.
     */
    private void requestServiceDone(String url, final String token) {
        RequestBuilder.post(url)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("token", token)
                .build().getAsString(new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        ToastHelper.AppLog.debug("nava", "response => " + response);
                        // Cleared before parsing, so nothing from an earlier response survives a
                        // parse failure or a non-success status.
                        Base.serviceDoneItems.clear();
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            int status = jsonResponse.getInt("status");
                            // Only status 1 is parsed; any other value shows the server's message
                            // as a long toast and opens the no-data screen.
                            if (status == 1) {
                                JSONArray serviceArray = jsonResponse.getJSONArray("serviceDoneList");
                                for (int i = 0; i < serviceArray.length(); i++) {
                                    JSONObject serviceJson = serviceArray.getJSONObject(i);
                                    ServiceDoneItem serviceDoneItem = new ServiceDoneItem();

                                    // id must be an integer and every key read with getString must
                                    // be present. A missing key throws, which ends the loop while
                                    // keeping entries already added, so a partial list is shown;
                                    // if the fifth entry lacks "guarantee", four rows are
                                    // displayed.
                                    serviceDoneItem.id = serviceJson.getInt("id");

                                    // String fields are copied exactly as the server sends them;
                                    // no value is converted or checked here.
                                    serviceDoneItem.statusCode = serviceJson.getString("status_code");
                                    serviceDoneItem.statusName = serviceJson.getString("status_name");
                                    serviceDoneItem.customerFullName = serviceJson.getString("costumer_full_name");
                                    serviceDoneItem.billNumber = serviceJson.getString("bill_number");
                                    serviceDoneItem.operationCode = serviceJson.getString("operation_code");
                                    serviceDoneItem.operationName = serviceJson.getString("operation_name");
                                    serviceDoneItem.productBrandCode = serviceJson.getString("product_brand_code");
                                    serviceDoneItem.productBrandName = serviceJson.getString("product_brand_name");
                                    serviceDoneItem.productTypeCode = serviceJson.getString("product_type_code");
                                    serviceDoneItem.productTypeName = serviceJson.getString("product_type_name");
                                    serviceDoneItem.customerPhoneNumber = serviceJson.getString("costumer_phone_number");
                                    serviceDoneItem.customerMobileNumber = serviceJson.getString("costumer_mobile_number");
                                    serviceDoneItem.customerAddress = serviceJson.getString("customer_address");
                                    serviceDoneItem.customerDescription = serviceJson.getString("customer_description");
                                    serviceDoneItem.subscriptionNumber = serviceJson.getString("subscription_number");
                                    serviceDoneItem.technicianId = serviceJson.getString("technician_id");
                                    serviceDoneItem.technicianFullName = serviceJson.getString("technician_full_name");
                                    serviceDoneItem.serviceDescription = serviceJson.getString("service_description");
                                    serviceDoneItem.parts = serviceJson.getString("parts");
                                    serviceDoneItem.price = serviceJson.getString("price");
                                    serviceDoneItem.officePart = serviceJson.getString("office_part");
                                    serviceDoneItem.technicianCosts = serviceJson.getString("technician_costs");
                                    serviceDoneItem.otherCosts = serviceJson.getString("other_costs");
                                    serviceDoneItem.deviceSerial = serviceJson.getString("device_serial");
                                    serviceDoneItem.serialTwo = serviceJson.getString("serial_two");
                                    serviceDoneItem.productModelName = serviceJson.getString("product_model_name");
                                    serviceDoneItem.nationCode = serviceJson.getString("nation_code");
                                    serviceDoneItem.technicianVisitDateTime = serviceJson.getString("technician_visit_date_time");
                                    serviceDoneItem.technicianBetweenVisitTime = serviceJson.getString("technician_between_visit_time");
                                    serviceDoneItem.doneDateTime = serviceJson.getString("done_date_time");
                                    serviceDoneItem.orderCreatedAt = serviceJson.getString("order_created_at");
                                    serviceDoneItem.updatedAt = serviceJson.getString("updated_at");
                                    serviceDoneItem.customerSatisfaction = serviceJson.getString("customer_satisfaction");
                                    serviceDoneItem.customerSignature = serviceJson.getString("customer_signature");
                                    serviceDoneItem.latLng = serviceJson.getString("latlng");
                                    serviceDoneItem.confirmation = serviceJson.getString("confirmation");
                                    serviceDoneItem.partnerRecord = serviceJson.getString("record_soroushan");
                                    serviceDoneItem.guarantee = serviceJson.getString("guarantee");

                                    // The only optional key; when it is absent, marketerFullName
                                    // keeps whatever default ServiceDoneItem gives it.
                                    if (serviceJson.has("marketer_full_name")) {
                                        serviceDoneItem.marketerFullName = serviceJson.getString("marketer_full_name");
                                    }

                                    Base.serviceDoneItems.add(serviceDoneItem);
                                }
                            } else {
                                String message = jsonResponse.getString("message");
                                ToastFactory.makeText(Base.appContext, message, Toast.LENGTH_LONG).show();
                                ServerApi.showFragment(NoDataFragment.class);
                            }

                        } catch (JSONException e) {
                            // The exception is only printed; the size check below then picks the
                            // screen.
                            e.printStackTrace();
                        }
                        // Zero items, whether from an empty array, a non-1 status or a parse
                        // failure on the first entry, lead to the no-data screen.
                        if (Base.serviceDoneItems.size() == 0) {
                            ServerApi.showFragment(NoDataFragment.class);
                        } else {
                            showList();
                        }
                        // Closed after either branch, including after a parse failure.
                        progressDialog.cancel();
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Any failure reported through onError replaces this screen with the
                        // offline screen.
                        ServerApi.showFragment(OfflineFragment.class);
                        progressDialog.cancel();
                    }

                });
    }

    @Override
    public void onResume() {
        // Only calls super, so returning to this screen neither resends the request nor rebinds
        // the views.
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service_done, container, false);
        // Created before initContent so that showLoadingDialog and the callbacks have a dialog;
        // requires Base.currentFragmentActivity to be set.
        progressDialog = new AlertDialog.Builder(Base.currentFragmentActivity).create();
        initContent();
        return rootView;
    }
}
