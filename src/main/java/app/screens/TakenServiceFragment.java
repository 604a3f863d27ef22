/*
 * Shows the taken services the server returns for the saved token, as a list the search box
 * filters. onCreateView inflates the layout, creates the loading dialog and calls loadData, which
 * binds the views, reads the token and posts it to ApiUrls.TAKEN_SERVICES. The reply refills the
 * shared Base.takenServices list, then either shows it through a new adapter or switches to
 * NoDataFragment through ServerApi.showFragment. A failed request switches to OfflineFragment
 * instead. onResume does not reload; it only clears the search text and moves focus.
 */
package app.screens;

import android.content.Context;
import android.content.SharedPreferences;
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

import app.adapter.TakenServiceAdapter;
import app.config.ApiUrls;
import app.model.TakenService;
import app.network.RequestBuilder;
import app.network.common.Priority;
import app.network.error.ApiError;
import app.network.listener.ResponseListener;
import app.persian.NumberFormatter;
import app.persian.ServerApi;
import app.persian.ToastHelper;
import app.ui.ToastFactory;

import ir.baserv.mrkaar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.main.Base;

public class TakenServiceFragment extends BaseFragment {

    /**
     * initViews looks up every view from this inflated layout, so it must be set before loadData
     * runs.
     */
    private View rootView;
    private TakenServiceAdapter adapter;
    private LinearLayout rootLayout;
    private SearchView searchView;
    private RecyclerView recyclerView;
    /**
     * Created in onCreateView before loadData, because loadData shows it and both response
     * callbacks cancel it.
     */
    private AlertDialog loadingDialog;

    /**
     * Runs only when the reply left at least one entry. Each successful load builds a new adapter
     * over the shared Base.takenServices list, and the search listener filters whichever adapter
     * is current.
     */
    private void setupList() {
        adapter = new TakenServiceAdapter(Base.takenServices);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadData() {
        initViews();
        // The token is read again on every load. A missing key gives an empty string, which is
        // still posted as the token field.
        SharedPreferences sharedPreferences = Base.currentActivity.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        // The dialog is shown before the request goes out so it covers the wait; both callback
        // paths below cancel it.
        ServerApi.showLoadingDialog(loadingDialog);
        requestTakenServices(token);
    }

    /**
     * This also attaches a new LinearLayoutManager, so the RecyclerView can lay out rows before
     * setupList gives it an adapter. searchView is assigned here, which is why onCreateView can
     * register its listener only after loadData.
     */
    private void initViews() {
        rootLayout = rootView.findViewById(R.id.lltRootServiceTaken);
        searchView = rootView.findViewById(R.id.shvServiceTakenList);
        recyclerView = rootView.findViewById(R.id.lstTakenService);
        LinearLayoutManager layoutManager = new LinearLayoutManager(Base.currentActivity);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void requestTakenServices(String userToken) {
        postRequest(ApiUrls.TAKEN_SERVICES, userToken);
    }

    private void postRequest(String url, String userToken) {
        // Posts the token as a form-encoded body field and takes the reply as raw text; one of the
        // two callbacks below runs when the request finishes.
        RequestBuilder.post(url)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("token", userToken)
                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError error) {
                        // Any request failure replaces this screen with OfflineFragment, and the
                        // shared list keeps what the last load put there.
                        ServerApi.showFragment(OfflineFragment.class);
                        loadingDialog.cancel();
                    }

                    @Override
                    public void onResponse(String res) {
                        ToastHelper.AppLog.info("DevLog", "response: " + res);
                        // Clearing first means a non-1 status or an unreadable body leaves no rows
                        // from the previous load.
                        Base.takenServices.clear();
                        try {
                            JSONObject mainResponse = new JSONObject(res);
                            // Only a status of exactly 1 counts as success. Any other integer goes
                            // to the message branch, and a missing or non-numeric status throws
                            // into the catch.
                            if (mainResponse.getInt("status") == 1) {
                                JSONArray array = mainResponse.getJSONArray("takenServiceList");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    TakenService takenService = new TakenService();
                                    // Every key read with getInt or getString is required. A
                                    // missing one throws JSONException and ends the loop, so when
                                    // row k is malformed, rows 0 to k-1 stay in the list.
                                    takenService.id = obj.getInt("id");
                                    takenService.statusCode = obj.getString("status_code");
                                    takenService.statusName = obj.getString("status_name");
                                    takenService.customerFullName = obj.getString("costumer_full_name");
                                    takenService.billNumber = obj.getString("bill_number");
                                    takenService.operationCode = obj.getString("operation_code");
                                    takenService.operationName = obj.getString("operation_name");
                                    takenService.productBrandCode = obj.getString("product_brand_code");
                                    takenService.productBrandName = obj.getString("product_brand_name");
                                    takenService.productTypeCode = obj.getString("product_type_code");
                                    takenService.productTypeName = obj.getString("product_type_name");
                                    takenService.customerPhoneNumber = obj.getString("costumer_phone_number");
                                    takenService.customerMobileNumber = obj.getString("costumer_mobile_number");
                                    takenService.customerAddress = obj.getString("customer_address");
                                    takenService.customerDescription = obj.getString("customer_description");
                                    takenService.subscriptionNumber = obj.getString("subscription_number");
                                    takenService.technicianId = obj.getString("technician_id");
                                    takenService.technicianFullName = obj.getString("technician_full_name");
                                    takenService.serviceDescription = obj.getString("service_description");
                                    takenService.parts = obj.getString("parts");
                                    takenService.price = obj.getString("price");
                                    takenService.officePart = obj.getString("office_part");
                                    takenService.technicianCosts = obj.getString("technician_costs");
                                    takenService.otherCosts = obj.getString("other_costs");
                                    takenService.deviceSerial = obj.getString("device_serial");
                                    takenService.serialTwo = obj.getString("serial_two");
                                    takenService.productModelName = obj.getString("product_model_name");
                                    takenService.nationCode = obj.getString("nation_code");
                                    takenService.technicianVisitDateTime = obj.getString("technician_visit_date_time");
                                    takenService.technicianBetweenVisitTime = obj.getString("technician_between_visit_time");
                                    takenService.serviceCreatedAt = obj.getString("service_created_at");
                                    takenService.updatedAt = obj.getString("updated_at");
                                    takenService.doneDateTime = obj.getString("done_date_time");
                                    takenService.customerSatisfaction = obj.getString("customer_satisfaction");
                                    takenService.customerSignature = obj.getString("customer_signature");
                                    takenService.latlng = obj.getString("latlng");
                                    takenService.confirmation = obj.getString("confirmation");
                                    takenService.recordSoroushan = obj.getString("record_soroushan");
                                    takenService.guarantee = obj.getString("guarantee");
                                    // marketer_full_name is the only optional key; when it is
                                    // absent the field keeps the value TakenService starts with.
                                    if (obj.has("marketer_full_name")) {
                                        takenService.marketerFullName = obj.getString("marketer_full_name");
                                    }
                                    Base.takenServices.add(takenService);
                                }
                            } else {
                                // The server's message is shown as a long toast before the screen
                                // switches to NoDataFragment.
                                String msg = mainResponse.getString("message");
                                ToastFactory.makeText(Base.appContext, msg, Toast.LENGTH_LONG).show();
                                ServerApi.showFragment(NoDataFragment.class);
                            }
                        } catch (JSONException e) {
                            // Parse errors are logged and printed only; the user sees no message
                            // for them.
                            ToastHelper.AppLog.info("DevLog", "error: " + e.getMessage());
                            e.printStackTrace();
                        }

                        // The outcome depends only on the list size. This check also runs after
                        // the message branch, and after a partial parse the rows read so far are
                        // shown.
                        if (Base.takenServices.size() == 0) ServerApi.showFragment(NoDataFragment.class);
                        else setupList();
                        loadingDialog.cancel();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false keeps the submit callback from running. The change callback still gets the
        // empty text and brings every row back.
        searchView.setQuery("", false);
        // Moving focus to the root layout keeps the search box from holding focus when the screen
        // comes back.
        rootLayout.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_taken_service, container, false);
        // Built on Base.currentFragmentActivity with no content; ServerApi.showLoadingDialog
        // decides what it displays.
        loadingDialog = new AlertDialog.Builder(Base.currentFragmentActivity).create();
        // loadData has to run before the listener is set, because it is what assigns searchView.
        loadData();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Text that ServerApi.isInteger accepts is first passed through
                // NumberFormatter.toEnglishDigits, so the filter sees the converted form. An empty
                // submitted query, or any query made before a list exists, filters nothing.
                if (ServerApi.isInteger(query)) query = NumberFormatter.toEnglishDigits(query);
                if (adapter != null && !ServerApi.isEmpty(query)) adapter.getFilter().filter(query);
                // Returning false lets the SearchView carry out its default submit handling as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (ServerApi.isInteger(newText))
                    newText = NumberFormatter.toEnglishDigits(newText);
                // An emptied box brings every row back. onResume's clearing can come before the
                // first list has an adapter.
                if (adapter != null)
                    adapter.getFilter().filter(ServerApi.isEmpty(newText) ? "" : newText);
                // As on submit, false means the listener does not mark the change as fully
                // handled.
                return false;
            }
        });
        return rootView;
    }
}
