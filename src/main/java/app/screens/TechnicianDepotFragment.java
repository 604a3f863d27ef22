/*
 * Shows the TechnicianDepot entries the server returns for the saved token. onCreateView inflates
 * the layout, creates the loading dialog and calls loadData. onResume calls loadData again, so the
 * list reloads each time the screen resumes. Each load posts the token to
 * ApiUrls.TECHNICIAN_DEPOTS and rebuilds the shared Base.technicianDepots list from the reply. It
 * then shows that list through a new adapter or switches to NoDataFragment, and a failed request
 * switches to OfflineFragment.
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

import app.adapter.TechnicianDepotAdapter;
import app.config.ApiUrls;
import app.model.TechnicianDepot;
import app.network.RequestBuilder;
import app.network.common.Priority;
import app.network.error.ApiError;
import app.network.listener.ResponseListener;
import app.persian.ServerApi;
import app.ui.ToastFactory;

import ir.baserv.mrkaar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.main.Base;

public class TechnicianDepotFragment extends BaseFragment {

    private View rootView;
    private TechnicianDepotAdapter adapter;
    private RecyclerView recyclerView;
    private AlertDialog loadingDialog;

    /**
     * Builds a new adapter over the shared list after each successful load; it runs only when at
     * least one entry was parsed.
     */
    private void setupList() {
        adapter = new TechnicianDepotAdapter(Base.technicianDepots);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called from onCreateView and again from onResume. Each call shows the dialog and sends a new
     * request.
     */
    private void loadData() {
        // Because this runs on every load, the RecyclerView gets a new LinearLayoutManager each
        // time.
        initViews();
        SharedPreferences sharedPreferences = Base.currentActivity.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
        // A missing token gives an empty string, which is still sent.
        String token = sharedPreferences.getString("token", "");
        ServerApi.showLoadingDialog(loadingDialog);
        requestTechnicianDepots(token);
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.lstTechnicianDepot);
        LinearLayoutManager layoutManager = new LinearLayoutManager(Base.currentActivity);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void requestTechnicianDepots(String userToken) {
        postRequest(ApiUrls.TECHNICIAN_DEPOTS, userToken);
    }

    private void postRequest(String url, String userToken) {
        RequestBuilder.post(url)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("token", userToken)
                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError error) {
                        // On failure the shared list keeps whatever the last load left in it.
                        ServerApi.showFragment(OfflineFragment.class);
                        loadingDialog.cancel();
                    }

                    @Override
                    public void onResponse(String res) {
                        // Cleared before parsing, so a failed status or a bad body never shows the
                        // old entries.
                        Base.technicianDepots.clear();
                        try {
                            JSONObject mainResponse = new JSONObject(res);
                            // Only a status of 1 counts as success; any other value shows the
                            // server's message as a toast.
                            if (mainResponse.getInt("status") == 1) {
                                JSONArray array = mainResponse.getJSONArray("technicianDepotList");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    TechnicianDepot technicianDepot = new TechnicianDepot();
                                    // All seven keys are required. A missing key throws and ends
                                    // the loop, leaving the rows parsed before it. The key
                                    // price_Free is matched with exactly that capitalisation.
                                    technicianDepot.id = obj.getInt("id");
                                    technicianDepot.name = obj.getString("name");
                                    technicianDepot.code = obj.getString("code");
                                    technicianDepot.number = obj.getString("number");
                                    technicianDepot.pieceBrokenNumber = obj.getString("piece_broken_number");
                                    technicianDepot.priceFree = obj.getString("price_Free");
                                    technicianDepot.updatedAt = obj.getString("updated_at");
                                    Base.technicianDepots.add(technicianDepot);
                                }
                            } else {
                                String msg = mainResponse.getString("message");
                                ToastFactory.makeText(Base.appContext, msg, Toast.LENGTH_LONG).show();
                                ServerApi.showFragment(NoDataFragment.class);
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed; what follows depends on how many rows
                            // were read.
                            e.printStackTrace();
                        }

                        // The outcome depends only on the list size, so this check also runs after
                        // the message branch.
                        if (Base.technicianDepots.size() == 0) ServerApi.showFragment(NoDataFragment.class);
                        else setupList();
                        loadingDialog.cancel();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the dialog again and sends a new request. On first display
        // onCreateView has already started one, so two replies arrive and each clears and refills
        // the list.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_technician_depot, container, false);
        // Must exist before loadData, which shows it; both callbacks cancel it.
        loadingDialog = new AlertDialog.Builder(Base.currentFragmentActivity).create();
        loadData();
        return rootView;
    }
}
