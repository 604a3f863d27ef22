/*
 * Shows the current user's technician and marketer account totals. onCreateView builds a
 * UserRoleChecker from Base.userRecords and the inherited userId, inflates the layout and creates
 * the loading dialog. loadAccounts then binds and styles the views, hides or shows each section by
 * role, shows the dialog and posts the inherited token. The response fills three value fields and
 * picks the technician debt label from the sign of its total; a non-success status or a parse
 * failure switches to the no-data screen, and a request failure switches to the offline screen.
 * The views are looked up once per onCreateView, and the callbacks write into them directly.
 */
package app.screens;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.persian.ToastHelper;
import app.persian.ServerApi;
import app.persian.NumberFormatter;
import app.persian.UserRoleChecker;

import app.config.ApiUrls;
import app.network.RequestBuilder;
import app.network.common.Priority;
import app.network.error.ApiError;
import app.network.listener.ResponseListener;
import app.ui.ToastFactory;

import ir.baserv.mrkaar.R;

import org.json.JSONException;
import org.json.JSONObject;

import project.main.Base;

/**
 * Fragment حساب‌های پرسنلی (بازاریاب/تکنسین).
 */
public class PersonnelAccountFragment extends BaseFragment {

    private View rootView;
    private AlertDialog progressDialog;
    /**
     * Built in onCreateView before loadAccounts, because bindViews queries it to decide which
     * sections are visible.
     */
    private UserRoleChecker permissions;

    private android.widget.LinearLayout technicianLayout;
    private android.widget.LinearLayout marketerLayout;

    /**
     * Only the value views receive text from the response; labels and units keep their layout text
     * and are only given the typeface.
     */
    private TextView technicianReceiptLabel, technicianReceiptValue, technicianReceiptUnit;
    private TextView technicianDebitLabel, technicianDebitValue, technicianDebitUnit;
    /**
     * Set to one of two fixed labels chosen by the sign of the technician account total.
     */
    private TextView technicianDebtView;

    private TextView marketerDebitLabel, marketerDebitValue, marketerDebitUnit;
    private TextView marketerDebtView;

    /**
     * Binding comes first because the response callback writes into the views that bindViews looks
     * up.
     */
    private void loadAccounts() {
        bindViews();
        ServerApi.showLoadingDialog(progressDialog);
        // This screen sends the token that BaseFragment loaded from the "token" preference, under
        // the form key "userToken".
        fetchAccount(token);
    }

    private void bindViews() {
        technicianLayout = rootView.findViewById(R.id.llRootTechnicianAccount);
        marketerLayout = rootView.findViewById(R.id.llRootMarketerAccount);

        technicianReceiptLabel = rootView.findViewById(R.id.txtLblTechnicianAccountTotalReceipt);
        technicianReceiptValue = rootView.findViewById(R.id.txtTechnicianAccountTotalReceipt);
        technicianReceiptUnit = rootView.findViewById(R.id.txtTechnicianAccountTotalReceiptUnit);

        technicianDebitLabel = rootView.findViewById(R.id.txtLblTechnicianAccountTotalDebit);
        technicianDebitValue = rootView.findViewById(R.id.txtTechnicianAccountTotalDebit);
        technicianDebitUnit = rootView.findViewById(R.id.txtTechnicianAccountTotalDebitUnit);
        technicianDebtView = rootView.findViewById(R.id.txtTechnicianAccountDebt);

        marketerDebitLabel = rootView.findViewById(R.id.txtLblMarketerAccountTotalDebit);
        marketerDebitValue = rootView.findViewById(R.id.txtMarketerAccountTotalDebit);
        marketerDebitUnit = rootView.findViewById(R.id.txtMarketerAccountTotalDebitUnit);
        marketerDebtView = rootView.findViewById(R.id.txtMarketerAccountDebt);

        // The same Base.iranSansTypeface is applied to every text view of both sections.
        Typeface font = Base.iranSansTypeface;
        technicianReceiptLabel.setTypeface(font);
        technicianReceiptValue.setTypeface(font);
        technicianReceiptUnit.setTypeface(font);
        technicianDebitLabel.setTypeface(font);
        technicianDebitValue.setTypeface(font);
        technicianDebitUnit.setTypeface(font);
        technicianDebtView.setTypeface(font);

        marketerDebitLabel.setTypeface(font);
        marketerDebitValue.setTypeface(font);
        marketerDebitUnit.setTypeface(font);
        marketerDebtView.setTypeface(font);

        // Both sections start hidden, and each is shown only when its role applies. The marketer
        // section also needs Base.appState.isActiveMarketer. A user with both roles sees
        // both.
        technicianLayout.setVisibility(View.GONE);
        marketerLayout.setVisibility(View.GONE);

        if (permissions.hasRoleCode17()) {
            technicianLayout.setVisibility(View.VISIBLE);
        }

        if (permissions.hasRoleCode19()) {
            if (Base.appState.isActiveMarketer) {
                marketerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void fetchAccount(String token) {
        requestAccount(ApiUrls.personnelAccountUrl, token);
    }

    /**
     * Posts the token form-encoded under the key userToken at low priority; only onResponse and
     * onError react to the result.
     */
    private void requestAccount(String url, final String token) {
        RequestBuilder.post(url)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("userToken", token)
                .build().getAsString(new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        ToastHelper.AppLog.debug("Kaveh", "response: " + response);
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            int status = jsonResponse.getInt("status");
                            // A status of 1 without a "data" object leaves every value as the
                            // layout has it and only closes the dialog.
                            if (status == 1) {
                                if (jsonResponse.has("data")) {
                                    JSONObject data = jsonResponse.getJSONObject("data");

                                    // All three totals are read as int, so a non-integer value
                                    // makes getInt throw JSONException, skips every setText below
                                    // and leads to the no-data screen.
                                    int unsettledOrdersTotal = data.getInt("total_orders_technician_account_no_settled");
                                    int technicianAccountTotal = data.getInt("total_price_technician_account");
                                    int marketerAccountBalance = data.getInt("total_price_marketer_account_balance");

                                    // A negative total gets the first label and zero or a positive
                                    // total gets the second. The sign is then dropped, so only the
                                    // magnitude is shown: -12500 shows the first label with 12500,
                                    // and 8000 shows the second label with 8000.
                                    if (technicianAccountTotal < 0) {
                                        technicianDebtView.setText("طلبکار");
                                    } else {
                                        technicianDebtView.setText("بدهکار");
                                    }

                                    technicianAccountTotal = (technicianAccountTotal < 0) ? (technicianAccountTotal * -1) : technicianAccountTotal;

                                    // Each total passes through NumberFormatter.formatGrouped
                                    // before display; the marketer balance keeps its sign.
                                    String unsettledOrdersText = NumberFormatter.formatGrouped(unsettledOrdersTotal);
                                    String technicianAccountText = NumberFormatter.formatGrouped(technicianAccountTotal);
                                    String marketerAccountText = NumberFormatter.formatGrouped(marketerAccountBalance);

                                    technicianReceiptValue.setText(unsettledOrdersText);
                                    technicianDebitValue.setText(technicianAccountText);
                                    marketerDebitValue.setText(marketerAccountText);
                                }
                                // The dialog is closed on every path, the catch included.
                                progressDialog.cancel();
                            } else {
                                // A non-success status is expected to carry a message; if it does
                                // not, getString throws and the catch below still opens the
                                // no-data screen.
                                String message = jsonResponse.getString("message");
                                ToastFactory.makeText(Base.appContext, message, Toast.LENGTH_LONG).show();
                                ServerApi.showFragment(NoDataFragment.class);
                                progressDialog.cancel();
                            }
                        } catch (JSONException e) {
                            ToastHelper.AppLog.error("Kaveh", "printStackTrace: " + e.getMessage());
                            e.printStackTrace();
                            // Totals that fail to parse are not shown as the layout's zeros.
                            ServerApi.showFragment(NoDataFragment.class);
                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Any failure reported through onError leaves this screen for the offline
                        // screen without reading a body.
                        ServerApi.showFragment(OfflineFragment.class);
                        progressDialog.cancel();
                    }

                });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // userId comes from BaseFragment, and the checker must exist before loadAccounts calls
        // bindViews.
        permissions = new UserRoleChecker(Base.userRecords, userId);
        rootView = inflater.inflate(R.layout.fragment_personnel_account, container, false);
        // Needs Base.currentFragmentActivity to be set, and is created before loadAccounts because
        // showLoadingDialog receives it.
        progressDialog = new AlertDialog.Builder(Base.currentFragmentActivity).create();
        loadAccounts();
        return rootView;
    }
}
