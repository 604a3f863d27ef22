/*
 * Fetches suggested services for the saved token and shows them in a plain list with no search
 * box. initContent binds the list, reads the token, shows the loading dialog and posts the
 * request. The response refills the shared Base.suggestedServices, after which the callback shows
 * the list or the no-data screen; a request failure shows the offline screen. The request runs
 * once per onCreateView.
 */
package app.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SuggestedServiceAdapter;
import app.persian.ToastHelper;
import app.persian.ServerApi;

import app.config.ApiUrls;
import app.network.RequestBuilder;
import app.network.common.Priority;
import app.network.error.ApiError;
import app.network.listener.ResponseListener;
import app.model.SuggestedService;
import app.ui.ToastFactory;

import ir.baserv.mrkaar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.main.Base;

/**
 * Fragment نمایش سرویس‌های پیشنهادی.
 */
public class SuggestedServiceFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private AlertDialog progressDialog;
    /**
     * Replaced on each showList call; nothing else here reads it.
     */
    private SuggestedServiceAdapter adapter;

    /**
     * Builds a new adapter over the shared Base.suggestedServices each time it is called.
     */
    private void showList() {
        adapter = new SuggestedServiceAdapter(Base.suggestedServices);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only attaches the list view and its layout manager. It is called from initContent before the
     * request is sent.
     */
    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.lstSuggestedService);
        recyclerView.setLayoutManager(new LinearLayoutManager(Base.appContext));
    }

    private void initContent() {
        bindViews();

        SharedPreferences prefs = Base.appContext.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
        // A missing token preference gives an empty string, which is still posted.
        String token = prefs.getString("token", "");
        ServerApi.showLoadingDialog(progressDialog);
        fetchSuggested(token);
    }

    private void fetchSuggested(String token) {
        requestSuggested(ApiUrls.suggestedServiceUrl, token);
    }

    private void requestSuggested(String url, final String token) {
        RequestBuilder.post(url)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("token", token)
                .build().getAsString(new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing, so a failed response leaves no earlier rows
                        // behind.
                        Base.suggestedServices.clear();
                        ToastHelper.AppLog.debug("Kaveh", "response: " + response);

                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            int status = jsonResponse.getInt("status");
                            // The message is read and toasted for every response, success
                            // included. If the key is missing, getString throws before the status
                            // is checked, the list stays empty and the no-data screen follows.
                            String message = jsonResponse.getString("message");
                            ToastFactory.makeText(Base.appContext, message, Toast.LENGTH_LONG).show();
                            // Any status other than 1 opens the no-data screen without parsing the
                            // list.
                            if (status == 1) {
                                JSONArray serviceArray = jsonResponse.getJSONArray("suggestedServiceList");
                                for (int i = 0; i < serviceArray.length(); i++) {
                                    JSONObject serviceJson = serviceArray.getJSONObject(i);
                                    SuggestedService suggestedService = new SuggestedService();

                                    // Seven keys are required and there is no id field; a missing
                                    // key throws and ends the loop, and entries already added are
                                    // kept and shown.
                                    suggestedService.customerFullName = serviceJson.getString("costumer_full_name");
                                    suggestedService.billNumber = serviceJson.getString("bill_number");
                                    suggestedService.operationName = serviceJson.getString("operation_name");
                                    suggestedService.productTypeName = serviceJson.getString("product_type_name");
                                    suggestedService.technicianVisitDateTime = serviceJson.getString("technician_visit_date_time");
                                    suggestedService.technicianBetweenVisitTime = serviceJson.getString("technician_between_visit_time");
                                    // When the key is absent, marketerFullName keeps the default
                                    // that SuggestedService gives it.
                                    if (serviceJson.has("marketer_full_name")) {
                                        suggestedService.marketerFullName = serviceJson.getString("marketer_full_name");
                                    }
                                    suggestedService.customerAddress = serviceJson.getString("customer_address");

                                    Base.suggestedServices.add(suggestedService);
                                }
                            } else {
                                ServerApi.showFragment(NoDataFragment.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty list from any cause leads to the no-data screen; otherwise a
                        // new adapter is attached.
                        if (Base.suggestedServices.size() == 0) {
                            ServerApi.showFragment(NoDataFragment.class);
                        } else {
                            showList();
                        }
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
        // Only calls super, so resuming does not send the request again.
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_suggested_service, container, false);
        // Created before initContent, which passes it to showLoadingDialog; both callbacks cancel
        // it.
        progressDialog = new AlertDialog.Builder(Base.currentFragmentActivity).create();
        initContent();
        return rootView;
    }
}
