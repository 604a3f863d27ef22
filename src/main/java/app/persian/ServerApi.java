/*
 * Static helpers that post form-encoded requests through RequestBuilder and act on JSON answers
 * carrying a status and a message, alongside small string checks and a fragment swap. Each public
 * wrapper binds a fixed ApiUrls endpoint and passes it to a send or load method that takes the URL
 * as a parameter. Answers update shared state in Base, show toasts in Base.currentActivity, or
 * start an activity. loadAgentConfig and sendAcceptSuggestedService share the static
 * loadingDialog. Each posts the dialog's creation and showing to Base.mainHandler before its
 * request starts, and their callbacks post its cancel through the same handler.
 */
package app.persian;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config.ApiUrls;
import app.model.AppState;
import app.model.UserRecord;
import app.model.UserRole;
import app.network.RequestBuilder;
import app.network.common.Priority;
import app.network.error.ApiError;
import app.network.listener.ResponseListener;
import app.ui.ToastFactory;

import ir.baserv.mrkaar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.activity.FirstActivity;
import project.main.Base;

public class ServerApi {

    /**
     * Shared by every method that shows or cancels the loading dialog. It is null until the first
     * posted creation runs, and each later creation replaces it, so a cancel closes whichever
     * dialog is current when that cancel runs.
     */
    private static AlertDialog loadingDialog;

    public static void checkAppVersion(String codeVersion, String nameVersion) {
        sendAppVersionCheck(ApiUrls.appVersionCheckUrl, codeVersion, nameVersion);
    }

    /**
     * Sends only the Content-Type header and no body. codeVersion matters only when comparing the
     * answer, and nameVersion only when it is passed on.
     */
    public static void sendAppVersionCheck(String url, String codeVersion, String nameVersion) {

        RequestBuilder.post(url)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError apiError) {
                        // Request failures are logged and shown as a long toast with the error's
                        // text; nothing is retried.
                        ToastHelper.AppLog.debug("Arman", "anError: getLastAndUpdateVersionInfoAndroidToServer => " + apiError.getErrorDetail());
                        ToastFactory.makeText(Base.currentActivity, apiError.toString(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        ToastHelper.AppLog.debug("Arman", "response: User => " + response);
                        try {
                            JSONObject output = new JSONObject(response);
                            // getInt and getString throw JSONException when the key is missing,
                            // and the catch below only prints it. Status 1 is the only value that
                            // leads to a comparison.
                            int status = output.getInt("status");
                            String message = output.getString("message");
                            if (status == 1) {
                                ToastHelper.AppLog.debug("Arman", "status: getLastAndUpdateVersionInfoAndroidToServer => " + message);
                                JSONObject data = output.getJSONObject("data");
                                // code_android arrives as a string and is parsed here. A
                                // non-numeric value, or a non-numeric codeVersion, throws
                                // NumberFormatException, which the JSONException catch does not
                                // handle.
                                int serverVersionCode = Integer.parseInt(data.getString("code_android"));
                                int localVersionCode = Integer.parseInt(codeVersion);
                                // The value is discarded, but a missing name_android key still
                                // throws JSONException here and skips the comparison.
                                data.getString("name_android");

                                // Only a strictly newer local build is reported. Local 12 against
                                // server 10 calls updateVersionInfo, while an equal or older code
                                // does nothing.
                                if (localVersionCode > serverVersionCode) {
                                    updateVersionInfo(codeVersion, nameVersion);
                                }
                            } else {
                                ToastHelper.AppLog.debug("Arman", "status: getLastAndUpdateVersionInfoAndroidToServer => " + message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public static void fetchAgentConfig(String token) {
        loadAgentConfig(
                ApiUrls.agentConfigUrl,
                token
        );
    }

    /**
     * Opens the loading dialog and posts userToken. On success it rebuilds Base.appState and fills
     * Base.userRoles and Base.userRecords from the answer.
     */
    public static void loadAgentConfig(String apiUrl, String token) {
        // Creation and show are posted to Base.mainHandler before the request is built. Every
        // cancel below goes through the same handler and reads the shared field when it runs.
        Base.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new AlertDialog.Builder(Base.currentActivity).create();
                showLoadingDialog(loadingDialog);
            }
        });
        RequestBuilder.post(apiUrl)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("userToken", token)
                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError apiError) {
                        // On a failed request the dialog closes at once and the error text is
                        // shown as a long toast.
                        Base.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.cancel();
                            }
                        });
                        ToastHelper.AppLog.debug("ArmanTest", "anError: getSystemRequiredInformation => " + apiError.getErrorDetail());
                        ToastFactory.makeText(Base.currentActivity, apiError.toString(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        ToastHelper.AppLog.debug("ArmanTest", "response: getSystemRequiredInformation => " + response);
                        // Emptied on every response before parsing, so a false status or a parse
                        // error leaves it empty.
                        Base.userRecords.clear();
                        try {
                            JSONObject output = new JSONObject(response);
                            // status is read as a boolean here, unlike the integer status of the
                            // other endpoints, so a numeric value throws JSONException.
                            boolean status = output.getBoolean("status");
                            String message = output.getString("message");
                            if (status) {
                                JSONObject resultData = output.getJSONObject("output");
                                JSONObject agentConfigJson = resultData.getJSONObject("data_agent_web_config_version_info");
                                // The new AppState is stored before any key is read. If a required
                                // key is missing, Base.appState is left only partly filled when
                                // the catch runs.
                                Base.appState = new AppState();
                                Base.appState.agentWebConfigId = agentConfigJson.getInt("agent_web_config_id");
                                // is_agent_copy_right, agent_brand_name and agent_website_url are
                                // optional and checked with has. Every other key read from this
                                // object is required.
                                if (agentConfigJson.has("is_agent_copy_right")) {
                                    Base.appState.isAgentCopyRight = agentConfigJson.getInt("is_agent_copy_right") == 1;
                                }
                                Base.appState.agentId = agentConfigJson.getInt("agent_id");
                                // Flags become true only for exactly 1; 0, 2 or any other integer
                                // becomes false.
                                Base.appState.closedHas = agentConfigJson.getInt("closed_has") == 1;
                                Base.appState.closedMessage = agentConfigJson.getString("closed_message");
                                Base.appState.monoPrice = agentConfigJson.getInt("mono_price") == 1;
                                Base.appState.maxTechnician = agentConfigJson.getInt("max_technician");
                                Base.appState.zarinPalMerchantId = agentConfigJson.getString("zarin_pal_merchant_id");
                                Base.appState.chooseTechnicianOnHomeRequest = agentConfigJson.getInt("choose_technician_on_home_request") == 1;
                                Base.appState.isShowListOrderAmounts = agentConfigJson.getInt("is_show_list_order_amounts") == 1;
                                Base.appState.isShowRegion = agentConfigJson.getInt("is_show_region") == 1;
                                Base.appState.isOperationTypeSensitivity = agentConfigJson.getInt("is_operation_type_sensitivity") == 1;
                                Base.appState.isProductTypeSensitivity = agentConfigJson.getInt("is_product_type_sensitivity") == 1;
                                // Type codes such as percent_calculate_type and
                                // accounting_calculate_type are kept as raw integers.
                                Base.appState.percentCalculateType = agentConfigJson.getInt("percent_calculate_type");
                                Base.appState.accountingCalculateType = agentConfigJson.getInt("accounting_calculate_type");
                                Base.appState.isActiveMarketer = agentConfigJson.getInt("is_active_marketer") == 1;
                                Base.appState.allowSerialEdit = agentConfigJson.getInt("allow_serial_edit") == 1;
                                Base.appState.allowTwoMessage = agentConfigJson.getInt("allow_two_message") == 1;
                                Base.appState.warrantyCardType = agentConfigJson.getInt("warranty_card_type");
                                Base.appState.startNumberWarrantyCardInfo = agentConfigJson.getInt("start_number_warranty_card_info");
                                if (agentConfigJson.has("agent_brand_name")) {
                                    Base.appState.brandName = agentConfigJson.getString("agent_brand_name");
                                }
                                if (agentConfigJson.has("agent_website_url")) {
                                    Base.appState.agentWebsiteUrl = agentConfigJson.getString("agent_website_url");
                                }
                                ToastHelper.AppLog.debug("Arman", "is_show_region=> " + agentConfigJson.getInt("is_show_region"));

                                // Each array entry becomes one UserRole appended to
                                // Base.userRoles, and all five keys must be present on every
                                // entry.
                                JSONArray userRoleList = resultData.getJSONArray("data_user_role_list");
                                for (int i = 0; i < userRoleList.length(); i++) {
                                    JSONObject result = userRoleList.getJSONObject(i);
                                    UserRole role = new UserRole();
                                    role.roleId = result.getInt("role_id");
                                    role.roleName = result.getString("role_name");
                                    role.roleNameFa = result.getString("role_name_fa");
                                    role.isActive = result.getInt("is_active") == 1;
                                    role.isShow = result.getInt("is_show") == 1;
                                    Base.userRoles.add(role);
                                }

                                // Each entry becomes a UserRecord linking user_id to role_id,
                                // appended to the list that was cleared at the start of this
                                // response.
                                JSONArray userInRoleList = resultData.getJSONArray("data_user_in_role_list");
                                for (int j = 0; j < userInRoleList.length(); j++) {
                                    JSONObject result = userInRoleList.getJSONObject(j);
                                    UserRecord userInRole = new UserRecord();
                                    userInRole.userRoleId = result.getInt("user_role_id");
                                    userInRole.userId = result.getInt("user_id");
                                    userInRole.roleId = result.getInt("role_id");
                                    Base.userRecords.add(userInRole);
                                }
                            } else {
                                ToastHelper.AppLog.debug("ArmanTest", "status: getUserInRoleAsServer => " + message);
                            }

                            // Closes the dialog two seconds after any parsed response, whatever
                            // the status. After a JSONException above the catch closes it.
                            Base.mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.cancel();
                                }
                            }, 2000);
                        } catch (JSONException e) {
                            // On a parse error the dialog is closed at once instead of after the
                            // delay.
                            ToastHelper.AppLog.debug("Arman", "error: "+e.getMessage());
                            e.printStackTrace();
                            Base.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.cancel();
                                }
                            });
                        }
                    }
                });
    }

    public static boolean isEmpty(String string) {
        // True for null, for empty or whitespace-only text, and for the word null with surrounding
        // whitespace. So ' null ' counts as empty while 'NULL' does not.
        return string == null || string.isEmpty() || string.trim().equals("null") || string.trim().length() <= 0;
    }

    public static boolean isEmptyOrZeroDate(String string) {
        // The zero timestamp must match exactly. Surrounding spaces or a date-only '0000-00-00'
        // are not treated as empty.
        return isEmpty(string) || "0000-00-00 00:00:00".equals(string);
    }

    /**
     * True when the text holds any Persian digit (\u06f0 to \u06f9).
     */
    public static boolean containsPersianDigits(String string) {
        // (?s) lets the dot cross line breaks, so a Persian digit after a newline is still found;
        // null gives false.
        return string != null && string.matches("(?s).*[\u06f0-\u06f9].*");
    }

    public static boolean isInteger(String str) {
        // Text that isEmpty accepts is rejected before parsing, so '' and ' null ' give false
        // without an exception.
        if (ServerApi.isEmpty(str))
            return false;
        try {
            // Values outside the int range, such as 3000000000, or text with spaces or commas
            // throws and gives false. A leading + or -, and other Unicode decimal digits such as
            // Persian ones, parse and give true.
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Builds the dialog's view from content_load_server, makes the dialog non-cancelable so back
     * presses and outside taps leave it open, and shows it. Callers in this class reach it only
     * through Base.mainHandler.
     */
    public static void showLoadingDialog(AlertDialog loadingDialog) {
        View dialogView = Base.layoutInflater.inflate(R.layout.content_load_server, null);
        loadingDialog.setCancelable(false);
        TextView warnTextView = dialogView.findViewById(R.id.tv_server);
        warnTextView.setTypeface(Base.iranSansTypeface);
        loadingDialog.setView(dialogView);
        loadingDialog.show();
    }

    public static void acceptSuggestedService(String token, String billNumber) {
        sendAcceptSuggestedService(
                ApiUrls.acceptSuggestedServiceUrl,
                token,
                billNumber
        );
    }

    /**
     * Opens the loading dialog and posts token and billNumber. It shows the server's message and,
     * on status 1, restarts at FirstActivity.
     */
    public static void sendAcceptSuggestedService(String apiUrl, String token, String billNumber) {
        Base.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new AlertDialog.Builder(Base.currentActivity).create();
                showLoadingDialog(loadingDialog);
            }
        });
        RequestBuilder.post(apiUrl)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("token", token)
                .addBodyParameter("billNumber", billNumber)
                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError apiError) {
                        // A failed request only closes the dialog; no toast is shown.
                        Base.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.cancel();
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject output = new JSONObject(response);
                            int status = output.getInt("status");
                            // The message is shown for every parsed answer before the status is
                            // checked, and a missing key throws before the toast.
                            ToastHelper.showToast(output.getString("message"), Toast.LENGTH_LONG);
                            if (status == 1) {
                                // Success starts FirstActivity with CLEAR_TOP and CLEAR_TASK, and
                                // the dialog cancel is still posted afterwards.
                                IntentLauncher.startActivityClass(FirstActivity.class,
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                                        false);
                            }
                            Base.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.cancel();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // As on a request error, a malformed answer only closes the dialog.
                            Base.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.cancel();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Before Base.isAppInitialized is set, Base.currentActivity must be a FragmentActivity, or the cast throws
     * ClassCastException.
     */
    public static void showFragment(Class<? extends Fragment> targetFragment) {
        FragmentManager fragmentManager;
        // After initialization the manager comes from Base.currentFragmentActivity, with no cast
        // needed.
        if (Base.isAppInitialized) {
            FragmentActivity activity = Base.currentFragmentActivity;
            fragmentManager = activity.getSupportFragmentManager();
        } else {
            FragmentActivity activity = (FragmentActivity) Base.currentActivity;
            fragmentManager = activity.getSupportFragmentManager();
        }
        replaceFragment(targetFragment, fragmentManager);
    }

    /**
     * Creates a fresh instance of the fragment class by reflection and puts it in place of
     * whatever relativeContainerView holds. Reflection failures are logged and swallowed, so the
     * screen stays unchanged.
     */
    public static void replaceFragment(Class<? extends Fragment> fragment, FragmentManager fragmentManager) {
        try {
            // Needs an accessible no-argument constructor. Without one, IllegalAccessException or
            // InstantiationException lands in the catch.
            Fragment fragmentInstance = fragment.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.relativeContainerView, fragmentInstance);
            // commit schedules the transaction rather than running it immediately, so the new
            // fragment is not yet in place when this method returns.
            transaction.commit();
        } catch (IllegalAccessException | InstantiationException e) {
            ToastHelper.AppLog.error("Arman", "Arman " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void updateFirebaseToken(String fbToken, String userToken) {
        sendFirebaseToken(
                ApiUrls.firebaseTokenUrl,
                fbToken,
                userToken
        );
    }

    /**
     * Posts tokenFirebase and userToken. The answer is only logged, since both status branches log
     * the same message.
     */
    public static void sendFirebaseToken(String apiUrl, String fbToken, String userToken) {
        RequestBuilder.post(apiUrl)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("tokenFirebase", fbToken)
                .addBodyParameter("userToken", userToken)
                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError apiError) {
                        ToastHelper.AppLog.debug("Arman", "anError: updateTokenFirebaseTechnicianByTokenToServer => " + apiError.getErrorDetail());
                        ToastFactory.makeText(Base.currentActivity, apiError.toString(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        ToastHelper.AppLog.debug("Arman", "response: User => " + response);
                        try {
                            JSONObject output = new JSONObject(response);
                            int status = output.getInt("status");
                            String message = output.getString("message");
                            if (status == 1) {
                                ToastHelper.AppLog.debug("Arman", "status: updateTokenFirebaseTechnicianByTokenToServer => " + message);
                            } else {
                                ToastHelper.AppLog.debug("Arman", "status: updateTokenFirebaseTechnicianByTokenToServer => " + message);
                            }

                        } catch (JSONException e) {
                            ToastHelper.AppLog.debug("Arman", "error: updateTokenFirebaseTechnicianByTokenToServer => " + e);
                            e.printStackTrace();
                            // A malformed answer is logged and its exception text shown as a long
                            // toast.
                            ToastFactory.makeText(Base.currentActivity, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    public static void updateUserVersion(String codeVersion, String nameVersion, String userToken) {
        sendUserVersion(
                ApiUrls.userVersionUrl,
                codeVersion,
                nameVersion,
                userToken
        );
    }

    /**
     * Posts the version code, version name and user token. As in sendFirebaseToken, the outcome is
     * only logged or toasted.
     */
    public static void sendUserVersion(String apiUrl, String codeVersion, String nameVersion, String userToken) {
        RequestBuilder.post(apiUrl)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("versionCodeAndroid", codeVersion)
                .addBodyParameter("versionNameAndroid", nameVersion)
                .addBodyParameter("userToken", userToken)
                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError apiError) {
                        ToastHelper.AppLog.debug("Arman", "anError: updateUserVersionAndroidByTokenToServer => " + apiError.getErrorDetail());
                        ToastFactory.makeText(Base.currentActivity, apiError.toString(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        ToastHelper.AppLog.debug("Arman", "response: User => " + response);
                        try {
                            JSONObject output = new JSONObject(response);
                            int status = output.getInt("status");
                            String message = output.getString("message");
                            if (status == 1) {
                                ToastHelper.AppLog.debug("Arman", "status: updateUserVersionAndroidByTokenToServer => " + message);
                            } else {
                                ToastHelper.AppLog.debug("Arman", "status: updateUserVersionAndroidByTokenToServer => " + message);
                            }

                        } catch (JSONException e) {
                            ToastHelper.AppLog.debug("Arman", "error: updateUserVersionAndroidByTokenToServer => " + e);
                            e.printStackTrace();
                            ToastFactory.makeText(Base.currentActivity, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    public static void updateVersionInfo(String codeVersion, String nameVersion) {
        sendVersionInfo(
                ApiUrls.updateVersionInfoUrl,
                codeVersion,
                nameVersion
        );
    }

    /**
     * This opens no dialog itself but cancels loadingDialog, which is the one last opened by
     * loadAgentConfig or sendAcceptSuggestedService, if any was opened.
     */
    public static void sendVersionInfo(String apiUrl, String codeVersion, String nameVersion) {
        // Posts the version code and name without any user token.
        RequestBuilder.post(apiUrl)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("versionCodeAndroid", codeVersion)
                .addBodyParameter("versionNameAndroid", nameVersion)
                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError apiError) {
                        ToastHelper.AppLog.debug("Arman", "anError: updateVersionInfoAndroidToServer => " + apiError.getErrorDetail());
                        ToastFactory.makeText(Base.currentActivity, apiError.toString(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        ToastHelper.AppLog.debug("Arman", "response: User => " + response);
                        try {
                            JSONObject output = new JSONObject(response);
                            int status = output.getInt("status");
                            String message = output.getString("message");

                            if (status == 1) {
                                ToastHelper.AppLog.debug("Arman", "status: updateVersionInfoAndroidToServer => " + message);
                            } else {
                                ToastHelper.AppLog.debug("Arman", "status: updateVersionInfoAndroidToServer => " + message);
                            }

                            // A cancel is posted for every parsed answer, whatever the status. The
                            // null check covers runs where no dialog-opening call has happened
                            // yet.
                            Base.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null)
                                        loadingDialog.cancel();
                                }
                            });
                        } catch (JSONException e) {
                            ToastHelper.AppLog.debug("Arman", "error: updateVersionInfoAndroidToServer => " + e);
                            e.printStackTrace();
                            // On a parse error the exception text is shown as a long toast.
                            ToastFactory.makeText(Base.currentActivity, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

}
