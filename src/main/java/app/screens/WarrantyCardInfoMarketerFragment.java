/*
 * Shows the warranty card records returned for the token BaseFragment holds, in a list the search
 * box filters. loadData runs from onCreateView and from every onResume. It binds the views, posts
 * the token to ApiUrls.WARRANTY_CARD_INFO_MARKETERS and attaches the search listener. The reply
 * carries a boolean status and nests its rows under an output object. Parsed rows refill the
 * shared Base.warrantyCardInfoMarketers list, which is shown through a new adapter or replaced by
 * NoDataFragment. A failed request switches to OfflineFragment.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.WarrantyCardInfoMarketerAdapter;
import app.config.ApiUrls;
import app.model.WarrantyCardInfoMarketer;
import app.network.RequestBuilder;
import app.network.common.Priority;
import app.network.error.ApiError;
import app.network.listener.ResponseListener;
import app.persian.ServerApi;
import app.persian.ToastHelper;
import app.ui.ToastFactory;

import ir.baserv.mrkaar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.main.Base;

public class WarrantyCardInfoMarketerFragment extends BaseFragment {

    private View rootView;
    private WarrantyCardInfoMarketerAdapter adapter;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private AlertDialog loadingDialog;

    /**
     * Rebuilt over the shared list after each successful load; the search listener filters
     * whichever adapter is current.
     */
    private void setupList() {
        adapter = new WarrantyCardInfoMarketerAdapter(Base.warrantyCardInfoMarketers);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadData() {
        initViews();
        // The token is not read from preferences here. The token BaseFragment loaded is sent.
        ServerApi.showLoadingDialog(loadingDialog);
        requestWarrantyCardInfos(token);
        // Reattached on every load. SearchView holds one query listener, so the newest one
        // replaces the older.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Until the first successful load, adapter is null and queries are ignored.
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change filters again with the raw text, empty text included.
                if (adapter != null)
                    adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    private void initViews() {
        // loadData calls this first, so the views are bound before the listener is set and before
        // any reply reaches setupList.
        searchView = rootView.findViewById(R.id.shvWarrantyCardInfoMarketer);
        recyclerView = rootView.findViewById(R.id.lstWarrantyCardInfoMarketer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(Base.currentActivity);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void requestWarrantyCardInfos(String userToken) {
        postRequest(ApiUrls.WARRANTY_CARD_INFO_MARKETERS, userToken);
    }

    private void postRequest(String url, String userToken) {
        // Sends the token in a form field named userToken rather than token, and takes the reply
        // as plain text.
        RequestBuilder.post(url)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("userToken", userToken)
                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError error) {
                        // The shared list is left untouched on failure.
                        ServerApi.showFragment(OfflineFragment.class);
                        loadingDialog.cancel();
                    }

                    @Override
                    public void onResponse(String res) {
                        ToastHelper.AppLog.info("DevLogRes", "response:  => " + res);
                        // The shared list is cleared before parsing, so a false status or a
                        // response that fails to parse never shows an earlier load's entries.
                        Base.warrantyCardInfoMarketers.clear();
                        try {
                            JSONObject mainResponse = new JSONObject(res);
                            // getBoolean accepts a JSON boolean or the text true or false. A
                            // missing or other value throws into the catch while the list is still
                            // empty.
                            boolean status = mainResponse.getBoolean("status");
                            // message is read before status is checked. A reply without it throws
                            // even when status is true, so nothing is parsed and NoDataFragment
                            // follows.
                            String msg = mainResponse.getString("message");
                            if (status) {
                                // Rows sit under output.data_warranty_card_info_marketer_list; if
                                // output or the list is missing, the code throws before any row is
                                // added.
                                JSONObject output = mainResponse.getJSONObject("output");

                                JSONArray array = output.getJSONArray("data_warranty_card_info_marketer_list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    WarrantyCardInfoMarketer warrantyCardInfoMarketer = new WarrantyCardInfoMarketer();
                                    warrantyCardInfoMarketer.warrantyCardInfoId = obj.getInt("warranty_card_info_id");
                                    warrantyCardInfoMarketer.createdUserId = obj.getInt("created_user_id");
                                    // Each name field is set to an empty string; only the matching
                                    // ids come from the reply.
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
                                    // A flag is true only for the integer 1. For example, is_used
                                    // of 1 gives true, while 0 or 2 both give false.
                                    warrantyCardInfoMarketer.used = obj.getInt("is_used") == 1;
                                    warrantyCardInfoMarketer.valid = obj.getInt("is_valid") == 1;
                                    warrantyCardInfoMarketer.transferDateTime = obj.getString("transfer_date_time");
                                    warrantyCardInfoMarketer.usedDateTime = obj.getString("used_date_time");
                                    warrantyCardInfoMarketer.invalidDateTime = obj.getString("invalid_date_time");
                                    warrantyCardInfoMarketer.productionDateTime = obj.getString("production_date_time");
                                    warrantyCardInfoMarketer.expiryDateTime = obj.getString("expiry_date_time");
                                    // Every key read in this loop is required. The first missing
                                    // one throws and stops the loop, keeping the earlier rows.
                                    warrantyCardInfoMarketer.createdAt = obj.getString("created_at");
                                    Base.warrantyCardInfoMarketers.add(warrantyCardInfoMarketer);
                                }
                            } else {
                                // Shows the message read above as a long toast.
                                ToastFactory.makeText(Base.appContext, msg, Toast.LENGTH_LONG).show();
                                ServerApi.showFragment(NoDataFragment.class);
                            }
                        } catch (JSONException e) {
                            // Only logged. Entries read before the failure decide what is shown.
                            ToastHelper.AppLog.info("DevLogRes", "e.getMessage():  => " + e.getMessage());
                            e.printStackTrace();
                        }

                        // The outcome depends only on the list size, so this check also runs after
                        // the false-status branch.
                        if (Base.warrantyCardInfoMarketers.size() == 0) ServerApi.showFragment(NoDataFragment.class);
                        else setupList();
                        loadingDialog.cancel();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; on first display the call from onCreateView also runs, so two
        // requests go out.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_warranty_card_info_marketer, container, false);
        // Must be built before loadData, which shows it; every callback path cancels it.
        loadingDialog = new AlertDialog.Builder(Base.currentFragmentActivity).create();
        loadData();
        return rootView;
    }
}
