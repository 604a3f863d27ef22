/*
 * Shows the wage entries the server returns for the saved token, in a list the search box filters.
 * loadData runs from onCreateView and again from every onResume. It binds the views, posts the
 * token to ApiUrls.TECHNICIAN_WAGE_LIST and attaches the search listener. The reply rebuilds the
 * shared Base.technicianWages list, which is then shown through a new adapter or replaced by
 * NoDataFragment. A failed request switches to OfflineFragment.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TechnicianWageAdapter;
import app.config.ApiUrls;
import app.model.TechnicianWage;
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

public class TechnicianWageFragment extends BaseFragment {

    private View rootView;
    private TechnicianWageAdapter adapter;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private AlertDialog loadingDialog;

    /**
     * A new adapter over the shared list replaces the previous one after each successful load, so
     * the search listener filters whichever adapter is current.
     */
    private void setupList() {
        adapter = new TechnicianWageAdapter(Base.technicianWages);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadData() {
        initViews();
        // An absent token gives an empty string, which is still posted.
        String token = Base.currentActivity.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE).getString("token", "");
        ServerApi.showLoadingDialog(loadingDialog);
        requestTechnicianWages(token);
        // Set on every load. SearchView keeps a single query listener, so each call replaces the
        // previous one rather than adding another.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The raw text is passed on, empty text included. Before the first list arrives,
                // adapter is null and nothing is filtered.
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke filters again; clearing the box passes an empty string, and the
                // adapter's filter decides what that shows.
                if (adapter != null)
                    adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    private void initViews() {
        // Both views are looked up again on every load, because loadData calls this first.
        searchView = rootView.findViewById(R.id.shvTechnicianWageList);
        recyclerView = rootView.findViewById(R.id.lstTechnicianWage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(Base.currentActivity);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void requestTechnicianWages(String userToken) {
        postRequest(ApiUrls.TECHNICIAN_WAGE_LIST, userToken);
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
                        // The shared list stays as the last load left it.
                        ServerApi.showFragment(OfflineFragment.class);
                        loadingDialog.cancel();
                    }

                    @Override
                    public void onResponse(String res) {
                        // Emptied first, so a failed status or an unparseable body never shows the
                        // previous load's rows.
                        Base.technicianWages.clear();
                        try {
                            JSONObject mainResponse = new JSONObject(res);
                            if (mainResponse.getInt("status") == 1) {
                                JSONArray array = mainResponse.getJSONArray("technicianWageList");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    TechnicianWage technicianWage = new TechnicianWage();
                                    // Every key is required. price and deviceType are read with
                                    // getInt, so a value that cannot be read as a number throws
                                    // JSONException and ends the loop, keeping only the rows read
                                    // before it.
                                    technicianWage.technicianWageId = obj.getInt("technician_wage_id");
                                    technicianWage.title = obj.getString("technician_wage_title");
                                    technicianWage.price = obj.getInt("technician_wage_price");
                                    technicianWage.deviceType = obj.getInt("device_type");
                                    technicianWage.deviceTypeCategoryName = obj.getString("device_type_category_name");
                                    technicianWage.createdAt = obj.getString("created_at");
                                    technicianWage.updatedAt = obj.getString("updated_at");
                                    Base.technicianWages.add(technicianWage);
                                }
                            } else {
                                String msg = mainResponse.getString("message");
                                ToastFactory.makeText(Base.appContext, msg, Toast.LENGTH_LONG).show();
                                // After the toast the list is still empty, so the size check below
                                // also takes the NoDataFragment path.
                                ServerApi.showFragment(NoDataFragment.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The outcome depends only on the list size, so a partial parse still
                        // shows the rows read before the failure.
                        if (Base.technicianWages.size() == 0) ServerApi.showFragment(NoDataFragment.class);
                        else setupList();
                        loadingDialog.cancel();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads and posts another request; on first display both this call and the
        // one in onCreateView run.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_technician_wage, container, false);
        // Created before loadData so loadData can show it and both callbacks can cancel it.
        loadingDialog = new AlertDialog.Builder(Base.currentFragmentActivity).create();
        loadData();
        return rootView;
    }
}
