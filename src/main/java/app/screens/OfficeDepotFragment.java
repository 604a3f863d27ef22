/*
 * Loads the office depot list from the server and shows it in a searchable list. initContent binds
 * the views, reads the saved token, shows the loading dialog and posts the request. The response
 * callback refills the shared Base.officeDepots and then shows the list or switches to the no-data
 * screen; a request failure switches to the offline screen instead. Search text goes to the filter
 * of whichever adapter is current. onCreateView creates rootView and progressDialog, which every
 * later step uses, and both it and onResume call initContent.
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

import app.adapter.OfficeDepotAdapter;
import app.persian.ToastHelper;
import app.persian.ServerApi;

import app.config.ApiUrls;
import app.network.RequestBuilder;
import app.network.common.Priority;
import app.network.error.ApiError;
import app.network.listener.ResponseListener;
import app.model.OfficeDepot;
import app.ui.ToastFactory;

import ir.baserv.mrkaar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.main.Base;

/**
 * Fragment نمایش موجودی دپوی دفتری.
 */
public class OfficeDepotFragment extends BaseFragment {

    /**
     * Inflated layout that bindViews searches for every view, so it must be set before initContent
     * runs.
     */
    private View rootView;
    private SearchView searchView;
    private RecyclerView recyclerView;
    /**
     * Shown before the request is queued and cancelled by both callbacks, including after a JSON
     * parse failure.
     */
    private AlertDialog progressDialog;
    /**
     * Replaced by a new instance on each showList call, so filtering always runs over the list
     * from the latest response.
     */
    private OfficeDepotAdapter adapter;

    /**
     * Builds a new adapter over the shared Base.officeDepots on every call, so the rows shown
     * are whatever the last response left in that list.
     */
    private void showList() {
        adapter = new OfficeDepotAdapter(Base.officeDepots);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void bindViews() {
        searchView = rootView.findViewById(R.id.shvOfficeDepotList);
        recyclerView = rootView.findViewById(R.id.lstOfficeDepot);
        // Uses a vertical linear layout built with the application context held in Base.
        recyclerView.setLayoutManager(new LinearLayoutManager(Base.appContext));
    }

    private void initContent() {
        bindViews();
        // Reads the session token from the app's private preferences; a missing entry yields an
        // empty string, which is still posted as the token field.
        SharedPreferences prefs = Base.appContext.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
        String token = prefs.getString("token", "");
        // The dialog has to be showing before the request goes out, because the callbacks close
        // it.
        ServerApi.showLoadingDialog(progressDialog);
        fetchOfficeDepots(token);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // adapter is assigned only in showList, so there is nothing to filter until a
                // non-empty response has been shown.
                if (adapter != null)
                    adapter.getFilter().filter(query);
                // Returning false leaves the SearchView's default submit handling in place after
                // the filter call.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null)
                    adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    private void fetchOfficeDepots(String token) {
        requestOfficeDepots(ApiUrls.officeDepotUrl, token);
    }

    /**
     * Posts the token as a form-encoded body field at low priority and receives the whole body as
     * a string in the listener below.
     */
    private void requestOfficeDepots(String url, final String token) {
        RequestBuilder.post(url)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("token", token)
                .build().getAsString(new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        ToastHelper.AppLog.debug("Kaveh", "response: OfficeDepot => " + response);
                        // The shared list is emptied before parsing, so a failed or non-success
                        // response leaves it empty rather than holding rows from an earlier
                        // response.
                        Base.officeDepots.clear();
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            int status = jsonResponse.getInt("status");
                            // Only status 1 carries officeDepotList; any other value shows the
                            // server's message as a long toast and opens the no-data screen.
                            if (status == 1) {
                                JSONArray depotArray = jsonResponse.getJSONArray("officeDepotList");
                                for (int i = 0; i < depotArray.length(); i++) {
                                    JSONObject depotJson = depotArray.getJSONObject(i);
                                    OfficeDepot depot = new OfficeDepot();

                                    // Every key below is required: a missing key, or an id that is
                                    // not an integer, throws JSONException and stops the loop,
                                    // while depots already added stay in the list and are shown.
                                    // For example, if the third entry lacks "col", the first two
                                    // are displayed.
                                    depot.id = depotJson.getInt("id");
                                    depot.depotCode = depotJson.getString("depot_code");
                                    depot.depotName = depotJson.getString("depot_name");
                                    depot.depotNumber = depotJson.getString("depot_number");
                                    depot.pricePurchase = depotJson.getString("price_purchase");
                                    depot.salePartner = depotJson.getString("sale_partner");
                                    depot.saleFree = depotJson.getString("sale_free");
                                    depot.col = depotJson.getString("col");
                                    depot.row = depotJson.getString("row");

                                    Base.officeDepots.add(depot);
                                }
                            } else {
                                String message = jsonResponse.getString("message");
                                ToastFactory.makeText(Base.appContext, message, Toast.LENGTH_LONG).show();
                                ServerApi.showFragment(NoDataFragment.class);
                            }

                        } catch (JSONException e) {
                            // The catch only logs, and the size check below picks the screen, so a
                            // body without a status or one that fails to parse ends on the no-data
                            // screen.
                            ToastHelper.AppLog.debug("Kaveh", "error3: " + e);
                            e.printStackTrace();
                        }
                        // An empty list, whether from an empty array, a non-1 status or a parse
                        // failure before the first entry, leads to the no-data screen; otherwise a
                        // new adapter is attached.
                        if (Base.officeDepots.size() == 0) {
                            ToastHelper.AppLog.debug("Kaveh", "error1");
                            ServerApi.showFragment(NoDataFragment.class);
                        } else {
                            showList();
                        }
                        progressDialog.cancel();
                    }

                    @Override
                    public void onError(ApiError error) {
                        ToastHelper.AppLog.debug("Kaveh", "error2");
                        // Any failure reported through onError leaves this screen for the offline
                        // screen without reading a body.
                        ServerApi.showFragment(OfflineFragment.class);
                        progressDialog.cancel();
                    }

                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reruns initContent, which rebinds the views, sets the search listener again
        // and sends a new request.
        initContent();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_office_depot, container, false);
        // Built from Base.currentFragmentActivity, so that activity must already be set when this
        // fragment's view is created.
        progressDialog = new AlertDialog.Builder(Base.currentFragmentActivity).create();
        initContent();
        return rootView;
    }
}
