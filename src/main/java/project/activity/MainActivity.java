/*
 * Handles technician login. The click handler opens a loading dialog and passes the trimmed
 * credentials through login to sendLoginRequest, which posts them as a form. The response callback
 * parses the JSON reply into Base and the "prefsbaserv" preferences. Every branch of the response
 * and error callbacks cancels the dialog stored in the dialog field. That field is assigned on
 * each click, before the request is sent, so a click must come first. The session object is
 * created in onCreate so the callback can set the logged-in flag.
 */
package project.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.config.ApiUrls;

import app.base.BaseActivity;

import app.persian.IntentLauncher;
import app.persian.LoginPrefs;
import app.persian.ServerApi;
import app.persian.ToastHelper;
import app.persian.ToastHelper.AppLog;

import ir.baserv.mrkaar.R;

import app.network.RequestBuilder;
import app.network.common.Priority;
import app.network.error.ApiError;
import app.network.listener.ResponseListener;

import app.model.UserRecord;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.main.Base;

import app.ui.ToastFactory;

/**
 * Login screen. A response with status 1 fills Base.currentTechnician and Base.userRecords, marks
 * the session logged in and replaces the task with FirstActivity. Any other outcome shows a
 * message and leaves the user here.
 */
public class MainActivity extends BaseActivity {

    /**
     * Created in onCreate, before the button listener exists, so it is non-null whenever a
     * response callback calls setLoggedIn.
     */
    private LoginPrefs session;
    /**
     * Replaced by a new dialog on every button click; the callbacks cancel whichever dialog this
     * field holds when they run.
     */
    private AlertDialog dialog;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    /**
     * Label views, as opposed to the input fields; onCreate may append text to them for agent type
     * "10".
     */
    private TextView usernameView;
    private TextView passwordView;

    /**
     * Must run after setContentView, because findViewById searches the layout set there. Until
     * this runs, every view field is null and the onCreate code below would throw.
     */
    private void bindViews() {
        final TextView tvWelcome = findViewById(R.id.txtWelcome);
        tvWelcome.setTypeface(Base.neoSansMediumAssetTypeface);

        usernameView = findViewById(R.id.txtUserLogin);
        usernameView.setTypeface(Base.iranSansTypeface);

        passwordView = findViewById(R.id.txtPassLogin);
        passwordView.setTypeface(Base.iranSansTypeface);

        usernameInput = findViewById(R.id.edtUserLogin);
        usernameInput.setTypeface(Base.iranSansTypeface);

        passwordInput = findViewById(R.id.edtPassLogin);
        passwordInput.setTypeface(Base.iranSansTypeface);

        loginButton = findViewById(R.id.btnLogin);
        loginButton.setTypeface(Base.iranSansTypeface);
    }

    /**
     * Resolves the endpoint from ApiUrls.loginUrl and hands it, with the credentials, to the
     * request builder below.
     */
    private void login(String userName, String password) {
        String url = ApiUrls.loginUrl;
        sendLoginRequest(url, userName, password);
    }

    /**
     * Builds a low-priority form-encoded POST with username and password body parameters, and
     * receives the reply as a raw string. The anonymous listener runs either onResponse or
     * onError, and both cancel the loading dialog.
     */
    private void sendLoginRequest(String url, String userName, String password) {
        AppLog.info("Varnel", "url: User => " + url);
        AppLog.info("Varnel", "response: username => " + userName);
        RequestBuilder.post(url)
            .setPriority(Priority.LOW)
            .addHeaders("Content-Type", "application/x-www-form-urlencoded")
            .addBodyParameter("username", userName)
            .addBodyParameter("password", password)
            .build()
            .getAsString(new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Cleared before parsing, so roles from an earlier attempt never accumulate.
                    // Because this runs first, a failed or rejected login also leaves the list
                    // empty.
                    Base.userRecords.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only the integer 1 counts as success; any other value takes the else
                        // branch. A missing or non-integer "status" key throws JSONException and
                        // goes to the catch block.
                        boolean isLogged = jsonObject.getInt("status") == 1;
                        if (isLogged) {
                            ToastHelper.showToast("ورود موفقیت آمیز", Toast.LENGTH_LONG);


                            // Each getInt and getString throws if its key is missing or of the
                            // wrong type. Fields assigned before the failing key keep their new
                            // values, and the catch block then runs without setting the logged-in
                            // flag.
                            JSONObject data = jsonObject.getJSONObject("technician");
                            Base.currentTechnician.userId = data.getInt("user_id");
                            Base.currentTechnician.createdUserId = data.getInt("created_user_id");
                            Base.currentTechnician.fullName = data.getString("full_name");
                            Base.currentTechnician.displayName = data.getString("display_name");
                            Base.currentTechnician.userName = data.getString("user_name");
                            Base.currentTechnician.mobileNumber = data.getString("mobile_number");
                            Base.currentTechnician.phoneNumber = data.getString("phone_number");
                            Base.currentTechnician.email = data.getString("email");
                            Base.currentTechnician.password = data.getString("password");
                            Base.currentTechnician.profileUrl = data.getString("profile_url");
                            Base.currentTechnician.birthDate = data.getString("birth_date");
                            Base.currentTechnician.userAddress = data.getString("user_address");
                            Base.currentTechnician.tokenJwt = data.getString("token_jwt");
                            Base.currentTechnician.tokenFirebase = data.getString("token_firebase");
                            // Stored as a boolean: is_active 1 becomes true, and any other
                            // integer, for example 0 or 2, becomes false.
                            Base.currentTechnician.isActive = (data.getInt("is_active") == 1);
                            Base.currentTechnician.ipAddress = data.getString("ip_address");
                            Base.currentTechnician.macAddress = data.getString("mac_address");
                            Base.currentTechnician.versionCodeAndroid = data.getString("version_code_android");
                            Base.currentTechnician.versionNameAndroid = data.getString("version_name_android");
                            Base.currentTechnician.visitTime = data.getString("visit_time");
                            Base.currentTechnician.createdAt = data.getString("created_at");

                            // Each array entry becomes one UserRecord holding only user_id and
                            // role_id. An empty array leaves Base.userRecords empty but still lets
                            // login succeed.
                            JSONArray dataArray = jsonObject.getJSONArray("data_user_in_role_list");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);
                                UserRecord userRecord = new UserRecord();
                                userRecord.userId = obj.getInt("user_id");
                                userRecord.roleId = obj.getInt("role_id");
                                Base.userRecords.add(userRecord);
                            }

                            // Reached only after the profile and role list parse without an
                            // exception. SplashActivity reads this flag to choose FirstActivity
                            // over this screen.
                            session.setLoggedIn(true);

                            // Each key is written through its own edit and apply pair, and apply
                            // commits asynchronously. The user id is stored as a decimal string,
                            // so 42 becomes "42".
                            final SharedPreferences sharedPreferences = getSharedPreferences("prefsbaserv", MODE_PRIVATE);
                            sharedPreferences.edit()
                                    .putString("userId", Base.currentTechnician.userId + "")
                                    .apply();
                            sharedPreferences.edit()
                                    .putString("username", Base.currentTechnician.userName)
                                    .apply();
                            sharedPreferences.edit()
                                    .putString("name", Base.currentTechnician.fullName)
                                    .apply();
                            sharedPreferences.edit()
                                    .putString("mobile", Base.currentTechnician.mobileNumber)
                                    .apply();
                            sharedPreferences.edit()
                                    .putString("email", Base.currentTechnician.email)
                                    .apply();
                            sharedPreferences.edit()
                                    .putString("token", Base.currentTechnician.tokenJwt)
                                    .apply();
                            // Comes from ApiUrls.agentType, the app's configured value, not from
                            // the server reply.
                            sharedPreferences.edit()
                                    .putString("namayandegi", ApiUrls.agentType)
                                    .apply();
                            sharedPreferences.edit()
                                    .putString("versionCodeAndroid", Base.currentTechnician.versionCodeAndroid)
                                    .apply();
                            sharedPreferences.edit()
                                    .putString("versionNameAndroid", Base.currentTechnician.versionNameAndroid)
                                    .apply();

                            // The clear-top and clear-task flags ask that this login screen not
                            // stay beneath FirstActivity in the back stack.
                            IntentLauncher.startActivityClass(FirstActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, Boolean.TRUE);
                            dialog.cancel();
                        } else {
                            // Shows the server's message text. If the "message" key is missing,
                            // the call throws and the catch block cancels the dialog instead.
                            ToastHelper.showToast(jsonObject.getString("message"), Toast.LENGTH_SHORT);
                            dialog.cancel();
                        }
                    } catch (JSONException e) {
                        // Covers any JSON parse failure in this callback, including a non-JSON
                        // body. It shows the exception text in a toast and leaves the session flag
                        // unchanged.
                        AppLog.info("Varnel", "error: User => " + e.getMessage());
                        e.printStackTrace();
                        ToastFactory.makeText(MainActivity.this.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                        dialog.cancel();
                    }
                }

                @Override
                public void onError(ApiError anError) {
                    AppLog.info("Varnel", "anErrorGetErrorDetail: User => " + anError.getErrorDetail());
                    AppLog.info("Varnel", "anError: User => " + anError);
                    AppLog.info("Varnel", "anErrorGetErrorBody: User => " + anError.getErrorBody());
                    AppLog.info("Varnel", "anErrorGetResponse: User => " + anError.getResponse());
                    AppLog.info("Varnel", "anErrorGetErrorCode: User => " + anError.getErrorCode());
                    AppLog.info("Varnel", "anErrorGetMessage: User => " + anError.getMessage());
                    AppLog.info("Varnel", "anErrorGetErrorDetail: User => " + anError.getErrorDetail());
                    Log.d("orrin ajax error1", "anError: User => " + anError);
                    Log.d("orrin ajax error1", "anErrorGetErrorBody: User => " + anError.getErrorBody());
                    Log.d("orrin ajax error1", "anErrorGetResponse: User => " + anError.getResponse());
                    Log.d("orrin ajax error1", "anErrorGetErrorCode: User => " + anError.getErrorCode());
                    Log.d("orrin ajax error1", "anErrorGetMessage: User => " + anError.getMessage());
                    Log.d("orrin ajax error1", anError.toString());
                    ToastFactory.makeText(MainActivity.this.getApplicationContext(), anError.toString(), Toast.LENGTH_LONG).show();
                    dialog.cancel();
                }
            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must exist before the button listener is attached, because the response callback calls
        // setLoggedIn on it.
        session = new LoginPrefs(this);

        bindViews();

        // Agent "10" shows the demo account next to the labels
        if (ApiUrls.agentType.equals("10")) {
            // The label texts are trimmed before the suffix is appended, so exactly one space
            // separates them; a label "X " becomes "X tech-s-1".
            String username = usernameView.getText().toString().trim();
            String password = passwordView.getText().toString().trim();
            usernameView.setText(username + " tech-s-1");
            passwordView.setText(password + " DEMO_PASSWORD");
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on Base.currentActivity rather than this activity and shown
                // by ServerApi.showLoadingDialog. It is stored in the field so the callbacks can
                // cancel it.
                dialog = new AlertDialog.Builder(Base.currentActivity).create();
                ServerApi.showLoadingDialog(dialog);
                String user = usernameInput.getText().toString().trim();
                String pass = passwordInput.getText().toString().trim();

                // Every underscore becomes a hyphen, so "tech_s_1" is sent as "tech-s-1". The
                // underscore has no special meaning in a regex, so replaceAll treats it literally.
                if (user != null && user.contains("_"))
                    user = user.replaceAll("_", "-").trim();

                login(user, pass);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without taking any action; other items fall through to
            // the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
