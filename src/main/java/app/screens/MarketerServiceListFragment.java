/*
 * Fetches the marketer's services with a single POST and turns each JSON element into a
 * MarketerServiceItem. onCreateView creates the progress dialog and calls loadData, which binds
 * the views, shows the dialog and sends the request. The search listener is attached only after
 * that. The response handler ends with either a swap to NoDataFragment or a new adapter on the
 * shared list, and it cancels the dialog. The error handler swaps to OfflineFragment and also
 * cancels it.
 */
package app.screens;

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

import app.adapter.MarketerServiceAdapter;
import app.config.ApiUrls;
import app.model.MarketerServiceItem;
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

/**
 * Lists the marketer's services fetched from the server, with a search box that filters the
 * adapter. Parsed items go into the shared Base.marketerServiceItems list, and the adapter is built on
 * that list.
 */
public class MarketerServiceListFragment extends BaseFragment
{
	/**
	 * Created in onCreateView and cancelled by whichever network callback runs.
	 */
	private AlertDialog progressDialog;

	private View rootView;
	private SearchView searchView;
	private RecyclerView recyclerView;
	private MarketerServiceAdapter adapter;

	private LinearLayout rootLayout;

	public MarketerServiceListFragment()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_marketer_servise_list, container, false);
		// Must exist before loadData, which shows it, and before any response arrives, since both
		// handlers cancel it.
		this.progressDialog = new AlertDialog.Builder(Base.currentFragmentActivity).create();

		// Must run before the listener is attached: findViews, called from loadData, is what
		// assigns searchView, which is still null before this line.
		loadData();

		this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				// Text that ServerApi.isInteger accepts is passed through
				// NumberFormatter.toEnglishDigits before filtering. An empty submit is ignored.
				// Returning false lets the SearchView carry out its own default action.
				if (ServerApi.isInteger(query))
					query = NumberFormatter.toEnglishDigits(query);
				if (adapter != null && !ServerApi.isEmpty(query))
					adapter.getFilter().filter(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query)
			{
				// An emptied box brings every row back. onResume's clearing can come before the
				// first list has an adapter.
				if (ServerApi.isInteger(query))
					query = NumberFormatter.toEnglishDigits(query);
				if (adapter != null)
					adapter.getFilter().filter(ServerApi.isEmpty(query) ? "" : query);
				return false;
			}
		});

		return this.rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// setQuery with submit false still fires onQueryTextChange with an empty string, restoring
		// the full list on return. Requesting focus on the root layout moves focus off the search
		// box.
		searchView.setQuery("", false);
		rootLayout.requestFocus();
	}

	private void loadData()
	{
		// The views are bound before the request goes out because the response handler uses
		// recyclerView through setupAdapter.
		findViews();
		ServerApi.showLoadingDialog(progressDialog);
		loadServices(token);
	}

	private void findViews()
	{
		this.rootLayout = this.rootView.findViewById(R.id.layoutMarketerServiceListViewRoot);
		this.searchView = this.rootView.findViewById(R.id.shvServiceMarketerList);
		this.recyclerView = this.rootView.findViewById(R.id.lstMarketerService);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(Base.currentActivity));
	}

	private void loadServices(final String token)
	{
		fetchServices(ApiUrls.MARKETER_SERVICE_LIST, token);
	}

	private void fetchServices(String url, final String token)
	{
		// Sent at low priority as a form-encoded POST whose only body field is userToken. The
		// reply is taken as a raw string and parsed by hand.
		RequestBuilder.post(url)
				.setPriority(Priority.LOW)
				.addHeaders("Content-Type", "application/x-www-form-urlencoded")
				.addBodyParameter("userToken", token)
				.build()
				.getAsString(new ResponseListener()
				{
					@Override
					public void onError(ApiError error)
					{
						ServerApi.showFragment(OfflineFragment.class);
						progressDialog.cancel();
					}

					@Override
					public void onResponse(String response)
					{
						ToastHelper.AppLog.info("DevRes", "response: " + response);
						// Clearing first stops a reload from doubling entries in the shared list.
						// A JSONException part way through keeps the items already added: if the
						// third element lacks a key, two items remain and are shown.
						Base.marketerServiceItems.clear();
						try
						{
							JSONObject jsonResult = new JSONObject(response);
	
							boolean resultStatus = jsonResult.getBoolean("status");
							if (resultStatus)
							{
								JSONArray jsonResultArray = jsonResult.getJSONArray("output");
								for (int i = 0; i < jsonResultArray.length(); i++)
								{
									MarketerServiceItem currentItem = new MarketerServiceItem();
									JSONObject jsonItem = jsonResultArray.getJSONObject(i);
	
									// getInt and getString throw JSONException when a key is
									// absent, which ends the loop at that element.
									currentItem.id = jsonItem.getInt("id");
									currentItem.statusCode = jsonItem.getString("status_code");
									currentItem.statusName = jsonItem.getString("status_name");
									currentItem.customerFullName = jsonItem.getString("customer_full_name");
									currentItem.billNumber = jsonItem.getString("bill_number");
									currentItem.userReference = jsonItem.getString("user_reference");
									currentItem.operationCode = jsonItem.getString("operation_code");
									currentItem.operationName = jsonItem.getString("operation_name");
									currentItem.productBrandCode = jsonItem.getString("product_brand_code");
									currentItem.productBrandName = jsonItem.getString("product_brand_name");
									currentItem.productTypeCode = jsonItem.getString("product_type_code");
									currentItem.productTypeName = jsonItem.getString("product_type_name");
									currentItem.customerPhoneNumber = jsonItem.getString("customer_phone_number");
									currentItem.customerMobileNumber = jsonItem.getString("customer_mobile_number");
									currentItem.customerAddress = jsonItem.getString("customer_address");
									currentItem.customerDescription = jsonItem.getString("customer_description");
									currentItem.subscriptionNumber = jsonItem.getString("subscription_number");
									currentItem.technicianId = jsonItem.getString("technician_id");
									currentItem.serviceDescription = jsonItem.getString("service_description");
									currentItem.parts = jsonItem.getString("parts");
									currentItem.price = jsonItem.getString("price");
									currentItem.officePart = jsonItem.getString("office_part");
									currentItem.technicianCosts = jsonItem.getString("technician_costs");
									currentItem.otherCosts = jsonItem.getString("other_costs");
									currentItem.deviceSerial = jsonItem.getString("device_serial");
									currentItem.serialTwo = jsonItem.getString("serial_two");
									currentItem.productModelName = jsonItem.getString("product_model_name");
									currentItem.nationCode = jsonItem.getString("nation_code");
									currentItem.serviceCreatedAt = jsonItem.getString("service_created_at");
									currentItem.updatedAt = jsonItem.getString("updated_at");
									currentItem.doneDateTime = jsonItem.getString("done_date_time");
									currentItem.customerSatisfaction = jsonItem.getString("customer_satisfaction");
									currentItem.customerSignature = jsonItem.getString("customer_signature");
									currentItem.latlng = jsonItem.getString("latlng");
									currentItem.confirmation = jsonItem.getString("confirmation");
									currentItem.externalRecord = jsonItem.getString("record_soroushan");
									currentItem.guarantee = jsonItem.getString("guarantee");
									currentItem.personnelPriceFixed = jsonItem.getInt("personnel_price_fixed");
									currentItem.priceFixedDate = jsonItem.getString("price_fixed_date");
									// Any nonzero int counts as settled; 0 is false.
									currentItem.isSettledWithMarketer = jsonItem.getInt("is_settled_with_marketer") != 0;
									currentItem.warrantyCardCode = jsonItem.getString("warranty_card_code");
									Base.marketerServiceItems.add(currentItem);
								}
							}
							else
							{
								String message = jsonResult.getString("message");
								ToastFactory.makeText(Base.appContext, message,Toast.LENGTH_LONG).show();
								ServerApi.showFragment(NoDataFragment.class);
							}
						}
						catch (JSONException e)
						{
							ToastHelper.AppLog.info("Dev", "error: " + e.getMessage());
							e.printStackTrace();
						}
						// Reached after every parse outcome. A false status, a JSONException
						// before the first item, or an empty "output" array all leave the list
						// empty and lead here to NoDataFragment.
						if(Base.marketerServiceItems.size()==0)
						{
							ServerApi.showFragment(NoDataFragment.class);
						}
						else
							setupAdapter();
						progressDialog.cancel();
					}
				});
	}

	/**
	 * Builds a new adapter on Base.marketerServiceItems after each successful load, replacing the
	 * previous adapter and its filter.
	 */
	private void setupAdapter()
	{
		this.adapter = new MarketerServiceAdapter(Base.marketerServiceItems);
		this.recyclerView.setAdapter(this.adapter);
		this.adapter.notifyDataSetChanged();
	}
}
