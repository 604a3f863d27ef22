/*
 * onCreateView inflates the layout and calls loadServices. That binds the views, shows a loading
 * dialog and posts the stored token to the service-list URL. The response handler rebuilds the
 * shared Base.serviceItems list, then either binds a new adapter or switches to NoDataFragment or
 * OfflineFragment, and then cancels the dialog. The search listener turns digit-only queries into
 * English digits before passing them to the adapter's filter. initViews must run before the
 * listener is attached or an adapter is bound, because both use the view fields it sets.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CoordinatedServiceAdapter;
import app.config.ApiUrls;
import ir.baserv.mrkaar.R;
import app.model.ServiceItem;
import app.network.RequestBuilder;
import app.network.common.Priority;
import app.network.error.ApiError;
import app.network.listener.ResponseListener;
import app.persian.NumberFormatter;
import app.persian.ServerApi;
import app.ui.ToastFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.main.Base;

/**
 * Lists coordinated services from the server in the shared Base.serviceItems list and filters them
 * from the search box. The list is fetched again on every onResume call.
 */
public class CoordinatedServiceFragment extends BaseFragment {
    // region class variables
    private LinearLayout rootLayout;
    private SearchView searchView;
    private RecyclerView recyclerView;
    /**
     * Null until the first non-empty response is bound, which is why both search handlers check
     * it; each successful load replaces it with a new instance.
     */
    private CoordinatedServiceAdapter adapter;
    /**
     * Created once per view and reused by every load, including the reloads started from onResume.
     */
    private AlertDialog loadingDialog;
    private View rootView;
    // endregion class variables

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate view
        rootView = inflater.inflate(R.layout.fragment_coordinated_service, container, false);
        // Built on Base.currentFragmentActivity, which BaseFragment.onCreate sets to this
        // fragment's activity before the view is created.
        loadingDialog = new AlertDialog.Builder(Base.currentFragmentActivity).create();
        //load data
        loadServices();
        //create search listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Digit-only queries pass through NumberFormatter.toEnglishDigits, so the filter
                // receives ASCII digits whichever digit script was typed.
                if (ServerApi.isInteger(s))
                    s = NumberFormatter.toEnglishDigits(s);
                // An empty submission is ignored rather than clearing the filter; clearing is left
                // to onQueryTextChange.
                if (adapter != null && !ServerApi.isEmpty(s))
                    adapter.getFilter().filter(s);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Same handling as submit, so results update while typing, except that an
                // emptied box brings every row back. onResume's clearing can come before the
                // first list has an adapter.
                if (ServerApi.isInteger(s))
                    s = NumberFormatter.toEnglishDigits(s);
                if (adapter != null)
                    adapter.getFilter().filter(ServerApi.isEmpty(s) ? "" : s);
                return false;
            }
        });
        return rootView;
    }


    /**
     * Runs from both onCreateView and onResume, so the views are looked up again and a new request
     * is sent each time.
     */
    private void loadServices() {
        initViews();
        // Read from the preferences file on each load instead of using BaseFragment's field, so a
        // token saved after onCreate is still sent.
        String token = Base.currentActivity.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE).getString("token", "");
        ServerApi.showLoadingDialog(loadingDialog);
        fetchServices(token);
    }

    private void fetchServices(String token) {
        postRequest(ApiUrls.serviceListUrl, token);
    }

    // region addressing request methods
    private void postRequest(String routeUrl, String token) {
        // Sends the token as a form-encoded body field at low priority; the listener gets the raw
        // body as a string and parses it itself.
        RequestBuilder.post(routeUrl)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("token", token)
                .build()
                .getAsString(new ResponseListener() {

            @Override
            public void onResponse(String response) {
                //set services data
                Base.serviceItems.clear();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A status of 1 means success; any other value carries a message that is shown
                    // as a long toast before the switch to the no-data screen.
                    if (jsonResponse.getInt("status") == 1) {
                        JSONArray jsonServices = jsonResponse.getJSONArray("coordinatedServiceList");

                        for (int i = 0; i < jsonServices.length(); i++) {
                            // Each getString below throws JSONException if its key is missing,
                            // which ends the loop at that item; items added before it stay in the
                            // list and are shown. marketer_full_name is the one key checked with
                            // has() first, and it stays unset when absent.
                            JSONObject serviceJson = jsonServices.getJSONObject(i);
                            ServiceItem serviceItem = new ServiceItem();
                            serviceItem.id = serviceJson.getInt("id");
                            serviceItem.statusCode = serviceJson.getString("status_code");
                            serviceItem.statusName = serviceJson.getString("status_name");
                            serviceItem.customerFullName = serviceJson.getString("costumer_full_name");
                            serviceItem.billNumber = serviceJson.getString("bill_number");
                            serviceItem.operationCode = serviceJson.getString("operation_code");
                            serviceItem.operationName = serviceJson.getString("operation_name");
                            serviceItem.productBrandCode = serviceJson.getString("product_brand_code");
                            serviceItem.productBrandName = serviceJson.getString("product_brand_name");
                            serviceItem.productTypeCode = serviceJson.getString("product_type_code");
                            serviceItem.productTypeName = serviceJson.getString("product_type_name");
                            serviceItem.customerPhoneNumber = serviceJson.getString("costumer_phone_number");
                            serviceItem.customerMobileNumber = serviceJson.getString("costumer_mobile_number");
                            serviceItem.customerAddress = serviceJson.getString("customer_address");
                            serviceItem.customerDescription = serviceJson.getString("customer_description");
                            serviceItem.subscriptionNumber = serviceJson.getString("subscription_number");
                            serviceItem.technicianId = serviceJson.getString("technician_id");
                            serviceItem.technicianFullName = serviceJson.getString("technician_full_name");
                            serviceItem.serviceDescription = serviceJson.getString("service_description");
                            serviceItem.parts = serviceJson.getString("parts");
                            serviceItem.price = serviceJson.getString("price");
                            serviceItem.officePart = serviceJson.getString("office_part");
                            serviceItem.technicianCosts = serviceJson.getString("technician_costs");
                            serviceItem.otherCosts = serviceJson.getString("other_costs");
                            serviceItem.deviceSerial = serviceJson.getString("device_serial");
                            serviceItem.serialTwo = serviceJson.getString("serial_two");
                            serviceItem.productModelName = serviceJson.getString("product_model_name");
                            serviceItem.nationCode = serviceJson.getString("nation_code");
                            serviceItem.technicianVisitDateTime = serviceJson.getString("technician_visit_date_time");
                            serviceItem.technicianBetweenVisitTime = serviceJson.getString("technician_between_visit_time");
                            serviceItem.createdAt = serviceJson.getString("created_at");
                            serviceItem.updatedAt = serviceJson.getString("updated_at");
                            serviceItem.doneDateTime = serviceJson.getString("done_date_time");
                            serviceItem.customerSatisfaction = serviceJson.getString("customer_satisfaction");
                            serviceItem.customerSignature = serviceJson.getString("customer_signature");
                            serviceItem.latLng = serviceJson.getString("latlng");
                            serviceItem.confirmation = serviceJson.getString("confirmation");
                            serviceItem.externalRecord = serviceJson.getString("record_soroushan");
                            serviceItem.guarantee = serviceJson.getString("guarantee");

                            if (serviceJson.has("marketer_full_name"))
                                serviceItem.marketerFullName = serviceJson.getString("marketer_full_name");
                            Base.serviceItems.add(serviceItem);
                        }
                    } else {
                        String msg = jsonResponse.getString("message");
                        ToastFactory.makeText(Base.appContext, msg, Toast.LENGTH_LONG).show();
                        ServerApi.showFragment(NoDataFragment.class);

                    }
                } catch (JSONException e) {
                    // A parse failure only logs the stack trace; the size check below still
                    // decides which screen appears.
                    e.printStackTrace();
                }
                // An empty list covers an empty array, a status other than 1, or a failure on the
                // first item; each of these leads to NoDataFragment.
                if (Base.serviceItems.size() == 0) {
                    ServerApi.showFragment(NoDataFragment.class);
                } else {
                    bindAdapter();
                }
                // Cancelled only after the screen switch or the binding, so the dialog stays up
                // while parsing runs.
                loadingDialog.cancel();
            }

            @Override
            public void onError(ApiError error) {
                // Every request failure leads to the offline screen, whatever the error.
                ServerApi.showFragment(OfflineFragment.class);
                loadingDialog.cancel();
            }
        });
    }
    // endregion addressing request methods

    private void initViews() {
        rootLayout = rootView.findViewById(R.id.lltRootServiceCoordinated);
        searchView = rootView.findViewById(R.id.shvServiceCoordinatedList);
        recyclerView = rootView.findViewById(R.id.lstCoordinatedService);
        // A fresh layout manager is set on every load, because initViews runs from each
        // loadServices call.
        LinearLayoutManager layoutManager = new LinearLayoutManager(Base.currentActivity);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void bindAdapter() {
        // A new adapter is made for each non-empty response and given Base.serviceItems; the
        // search handlers filter through whichever adapter this leaves in the field.
        adapter = new CoordinatedServiceAdapter(Base.serviceItems);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // The reload is sent first, then the query is cleared with submit set to false; that fires
        // only onQueryTextChange, which resets the filter on the adapter from an earlier load
        // while the new request is still pending.
        super.onResume();
        //do onResume actions
        loadServices();
        //Reset search view on resume
        searchView.setQuery("", false);
    }
}
