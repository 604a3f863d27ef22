/*
 * Main screen after login: it builds a toolbar, a side drawer and a bottom navigation bar, shows
 * their items according to the user's role codes 17 and 19 (19 only while
 * Base.appState.isActiveMarketer is set), and sends each selection through openFragment.
 * openFragment sets the toolbar title, re-syncs the drawer's location switch, shows a toast and
 * has ServerApi show the fragment class. onCreate also reports the app version and the Firebase
 * messaging token to the server, subscribes to push topics, fills the shared Base.technicianWages
 * list, and starts or stops LocationService. That start or stop follows the
 * "location_service_on_off" flag in the "prefsbaserv" preferences, which the drawer switch also
 * reads and writes. The view fields are set only inside onCreate, so every method that touches
 * them relies on onCreate having run.
 */
package project.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import app.screens.AboutFragment;
import app.screens.CoordinatedServiceFragment;
import app.screens.LocationSettingsFragment;
import app.screens.MarketerServiceListFragment;
import app.screens.OfficeDepotFragment;
import app.screens.OfflineFragment;
import app.screens.PersonnelAccountFragment;
import app.screens.ServiceDoneFragment;
import app.screens.SuggestedServiceFragment;
import app.screens.TakenServiceFragment;
import app.screens.TechnicianDepotFragment;
import app.screens.TechnicianWageFragment;
import app.screens.WarrantyCardInfoMarketerFragment;

import app.persian.FontLoader;
import app.persian.FontSpan;
import app.persian.IntentLauncher;
import app.persian.LoginPrefs;
import app.persian.ServerApi;
import app.persian.ToastHelper;
import app.persian.ApkUpdateTask;
import app.persian.UserRoleChecker;

import app.config.ApiUrls;

import app.model.TechnicianWage;

import app.network.RequestBuilder;
import app.network.common.Priority;
import app.network.error.ApiError;
import app.network.listener.ResponseListener;

import app.base.BaseActivity;

import ir.baserv.mrkaar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.main.Base;
import project.service.LocationService;

/**
 * Serves as the drawer's item listener, registered in onCreate; the bottom bar uses its own
 * anonymous listener instead.
 */
public class FirstActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Toolbar title text; openFragment changes it through a posted runnable.
     */
    private TextView titleView;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private BottomNavigationView bottomNavigationView;
    /**
     * Made visible and given a click handler only for role 19 users who are active marketers.
     */
    ImageView addServiceButton;

    /**
     * Builds the confirm-exit dialog against Base.currentActivity rather than this, so it depends
     * on that field pointing at a live activity. Exit clears the logged-in flag and moves to
     * MainActivity, while cancel only dismisses the dialog.
     */
    private void showExitDialog() {
        LayoutInflater inflater = LayoutInflater.from(Base.currentActivity);
        View dialogView = inflater.inflate(R.layout.content_exit, null);
        final AlertDialog dialog = new AlertDialog.Builder(Base.currentActivity).create();

        dialog.setView(dialogView);

        // The same typeface is set on both buttons and the message text of the inflated layout.
        Button exitBtn = dialogView.findViewById(R.id.btnExitIot);
        exitBtn.setTypeface(Base.iranSansTypeface);
        Button cancelBtn = dialogView.findViewById(R.id.btnCancelExitIot);
        cancelBtn.setTypeface(Base.iranSansTypeface);
        TextView signOutTxt = dialogView.findViewById(R.id.txtExitIot);
        signOutTxt.setTypeface(Base.iranSansTypeface);

        exitBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                LoginPrefs loginPrefs = new LoginPrefs(Base.currentActivity);
                loginPrefs.setLoggedIn(false); // Reset login status

                // The dialog is dismissed before the new activity starts, so it is gone by the
                // time this screen is left.
                dialog.cancel();

                ToastHelper.showToast("خدانگهدار", Toast.LENGTH_SHORT);

                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in
                // the task, so pressing back from there does not come back to this screen.
                IntentLauncher.startActivityClass(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, true);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * The title change is posted to Base.mainHandler, and the location switch is re-synced on every
     * screen change. The bottom bar passes a fixed list title as title and the menu item's label
     * as toast, so the two can differ.
     */
    private void openFragment(final String title, String toast, Class<? extends Fragment> fragmentClass) {
        // Posting queues the title change on Base.mainHandler, so it runs after this call returns,
        // while the toast and the fragment switch below start at once.
        Base.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                titleView.setText(title);
            }
        });

        syncLocationSwitch();
        ToastHelper.showToast(toast, Toast.LENGTH_SHORT);
        // Only the class is passed; creating and placing the fragment is up to
        // ServerApi.showFragment.
        ServerApi.showFragment(fragmentClass);
    }

    /**
     * Fixes the endpoint to the technician wage list, so callers supply only the session token.
     */
    private void loadTechnicianWages(String token) {
        requestTechnicianWages(ApiUrls.TECHNICIAN_WAGE_LIST, token);
    }

    /**
     * Sends a low-priority form-encoded POST whose body holds only the token. A failed request
     * swaps the visible screen for OfflineFragment, while a reply rebuilds Base.technicianWages
     * from its JSON.
     */
    private void requestTechnicianWages(String url, String token) {
        RequestBuilder.post(url)
                .setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("token", token)
                .build().getAsString(new ResponseListener() {
            @Override
            public void onError(ApiError error) {
                ServerApi.showFragment(OfflineFragment.class);
            }

            @Override
            public void onResponse(String response) {
                // The list is cleared before parsing. A reply whose status is not 1, or that is
                // not valid JSON, therefore leaves it empty instead of holding the previous
                // entries.
                Base.technicianWages.clear();
                Log.d("nava check ajax", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status 1 fills the list; for example, a reply with status 0 leaves
                    // Base.technicianWages empty.
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray dataArray = jsonObject.getJSONArray("technicianWageList");

                        // Every element must hold each required key with the right type. A missing
                        // one throws JSONException, which ends the loop and keeps only the wages
                        // added before that element.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObject = dataArray.getJSONObject(i);
                            TechnicianWage wage = new TechnicianWage();
                            wage.technicianWageId = dataObject.getInt("technician_wage_id");
                            wage.title = dataObject.getString("technician_wage_title");
                            wage.price = dataObject.getInt("technician_wage_price");
                            wage.deviceType = dataObject.getInt("device_type");
                            wage.deviceTypeCategoryName = dataObject.getString("device_type_category_name");
                            wage.createdAt = dataObject.getString("created_at");
                            wage.updatedAt = dataObject.getString("updated_at");
                            // The guarantee price is optional in the response
                            try {
                                // getInt throws when the key is absent or not numeric, and that
                                // case becomes 0 instead of dropping the wage.
                                wage.priceGuarantee = dataObject.getInt("price_guarantee");
                            } catch (Exception ignored) {
                                wage.priceGuarantee = 0;
                            }
                            Log.d("nava guaranee_price", String.valueOf(wage.priceGuarantee));

                            Base.technicianWages.add(wage);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the font once and applies it to four bottom items. item_marketer_services is not in
     * this set, so its title keeps the default look.
     */
    private void applyBottomMenuTypeface(BottomNavigationView bottomNavigationView) {
        FontLoader fontLoader = new FontLoader(this);
        Typeface typeface = fontLoader.loadFont();
        MenuItem item_done_service = bottomNavigationView.getMenu().findItem(R.id.item_done_service);
        applyMenuItemTypeface(item_done_service, typeface);
        MenuItem item_coordinated_service = bottomNavigationView.getMenu().findItem(R.id.item_coordinated_service);
        applyMenuItemTypeface(item_coordinated_service, typeface);
        MenuItem item_reception_service = bottomNavigationView.getMenu().findItem(R.id.item_reception_service);
        applyMenuItemTypeface(item_reception_service, typeface);
        MenuItem item_offer_service = bottomNavigationView.getMenu().findItem(R.id.item_offer_service);
        applyMenuItemTypeface(item_offer_service, typeface);
    }

    /**
     * Loads the font once and restyles eight drawer items whether or not they are visible.
     * item_check_update is not among them.
     */
    private void applyNavMenuTypeface(NavigationView navigationView) {
        FontLoader fontLoader = new FontLoader(this);
        Typeface typeface = fontLoader.loadFont();

        MenuItem item_technician_depot = navigationView.getMenu().findItem(R.id.item_technician_depot);
        applyMenuItemTypeface(item_technician_depot, typeface);
        MenuItem item_office_depot = navigationView.getMenu().findItem(R.id.item_office_depot);
        applyMenuItemTypeface(item_office_depot, typeface);
        MenuItem item_technician_wage = navigationView.getMenu().findItem(R.id.item_technician_wage);
        applyMenuItemTypeface(item_technician_wage, typeface);
        MenuItem item_account = navigationView.getMenu().findItem(R.id.item_account);
        applyMenuItemTypeface(item_account, typeface);
        MenuItem warranty_card_info_marketer = navigationView.getMenu().findItem(R.id.warranty_card_info_marketer);
        applyMenuItemTypeface(warranty_card_info_marketer, typeface);
        MenuItem item_switch_location_service = navigationView.getMenu().findItem(R.id.item_switch_location_service);
        applyMenuItemTypeface(item_switch_location_service, typeface);
        MenuItem item_about = navigationView.getMenu().findItem(R.id.item_about);
        applyMenuItemTypeface(item_about, typeface);
        MenuItem item_exit = navigationView.getMenu().findItem(R.id.item_exit);
        applyMenuItemTypeface(item_exit, typeface);
    }

    /**
     * Runs on every screen change, on drawer movement and after the delayed header setup. Each
     * call seeds defaults on first use, sets the switch from the stored flag and attaches a new
     * click listener that replaces the earlier one.
     */
    private void syncLocationSwitch() {
        final SharedPreferences prefs = Base.currentActivity.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);

        final Switch locationSwitch = (Switch) navigationView.getMenu().findItem(R.id.item_switch_location_service).getActionView();

        // First run: enable the location service with the default weekly schedule
        if (!prefs.contains("location_initilized")) {
            // Each put uses its own editor, and apply updates the in-memory preferences at once.
            // By the time of the getBoolean below, the flag already reads true on the first run.
            prefs.edit().putBoolean("location_initilized", true).apply();
            prefs.edit().putBoolean("location_service_on_off", true).apply();
            prefs.edit().putBoolean("automatic_location_service_timing", true).apply();
            // Default schedule: Saturday through Thursday on and Friday off, with each day's
            // window from hour 9 to hour 19.
            prefs.edit().putBoolean("saturday_location", true).apply();
            prefs.edit().putBoolean("sunday_location", true).apply();
            prefs.edit().putBoolean("monday_location", true).apply();
            prefs.edit().putBoolean("tuesday_location", true).apply();
            prefs.edit().putBoolean("wednesday_location", true).apply();
            prefs.edit().putBoolean("thursday_location", true).apply();
            prefs.edit().putBoolean("friday_location", false).apply();

            prefs.edit().putInt("saturday_location_from", 9).apply();
            prefs.edit().putInt("sunday_location_from", 9).apply();
            prefs.edit().putInt("monday_location_from", 9).apply();
            prefs.edit().putInt("tuesday_location_from", 9).apply();
            prefs.edit().putInt("wednesday_location_from", 9).apply();
            prefs.edit().putInt("thursday_location_from", 9).apply();
            // Friday still gets from and to hours even though its day flag is false, so every day
            // has a complete set of keys.
            prefs.edit().putInt("friday_location_from", 9).apply();

            prefs.edit().putInt("saturday_location_to", 19).apply();
            prefs.edit().putInt("sunday_location_to", 19).apply();
            prefs.edit().putInt("monday_location_to", 19).apply();
            prefs.edit().putInt("tuesday_location_to", 19).apply();
            prefs.edit().putInt("wednesday_location_to", 19).apply();
            prefs.edit().putInt("thursday_location_to", 19).apply();
            prefs.edit().putInt("friday_location_to", 19).apply();
        }

        // The default of true matches the seeded value, so a missing flag and a fresh install both
        // show the switch as on.
        locationSwitch.setChecked(prefs.getBoolean("location_service_on_off", true));
        // A click listener is used rather than a checked-change listener, so setChecked above
        // neither writes the flag nor starts or stops the service. Only a user tap does.
        locationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs, the Switch has already toggled, so isChecked is the
                // new state; it is stored before being applied.
                boolean isChecked = locationSwitch.isChecked();
                prefs.edit().putBoolean("location_service_on_off", isChecked).apply();
                applyLocationService(isChecked);
            }
        });
    }

    /**
     * Location reports run while the location switch's pref is on and location is allowed.
     */
    private void applyLocationService(boolean on) {
        // The same explicit intent is used for both stop and start, and stopping needs no
        // permission check.
        Intent service = new Intent(this, LocationService.class);
        // When turning on without fine or coarse location permission, nothing starts but the flag
        // stays true. The next onCreate then tries again and starts the service once either
        // permission is granted.
        if (!on)
            stopService(service);
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            ContextCompat.startForegroundService(this, service);
    }

    /**
     * Wraps the whole current title in a FontSpan so the typeface covers every character. The ""
     * and 10 arguments are passed to FontSpan unchanged.
     */
    private void applyMenuItemTypeface(MenuItem item, Typeface typeface) {
        SpannableString spannableString = new SpannableString(item.getTitle());
        spannableString.setSpan(new FontSpan("", typeface, 10), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(spannableString);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The item's own label serves as both the toolbar title and the toast for every drawer
        // item that opens a screen.
        final int itemId = item.getItemId();
        final String title = item.getTitle().toString();
        switch (itemId) {
            case R.id.item_technician_depot:
                openFragment(title, title, TechnicianDepotFragment.class);
                break;
            case R.id.item_office_depot:
                openFragment(title, title, OfficeDepotFragment.class);
                break;
            case R.id.item_technician_wage:
                openFragment(title, title, TechnicianWageFragment.class);
                break;
            case R.id.item_switch_location_service:
                openFragment(title, title, LocationSettingsFragment.class);
                break;
            case R.id.item_account:
                openFragment(title, title, PersonnelAccountFragment.class);
                break;
            case R.id.warranty_card_info_marketer:
                openFragment(title, title, WarrantyCardInfoMarketerFragment.class);
                break;
            case R.id.item_about:
                openFragment(title, title, AboutFragment.class);
                break;
            // The update check opens no fragment and leaves the title as it was. ApkUpdateTask
            // gets the application context and the update URL as its single argument.
            case R.id.item_check_update:
                ToastHelper.showToast("در حال بررسی، در صورت وجود فایل جدید مراحل نصب برای شما باز می شود.", Toast.LENGTH_SHORT);
                ApkUpdateTask apkUpdateTask = new ApkUpdateTask();
                apkUpdateTask.setContext(getApplicationContext());
                apkUpdateTask.execute(new String[]{ApiUrls.appUpdateUrl});
                break;
            case R.id.item_exit:
                showExitDialog();
                break;
        }
        // The drawer closes for every item, including ids with no case. Returning true tells
        // NavigationView to show the item as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only a back press with the drawer closed reaches
        // the default handling.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        // userId, preferences and token come from BaseActivity.
        UserRoleChecker roleChecker = new UserRoleChecker(Base.userRecords, userId);
        ToastHelper.AppLog.info("SinaTest", Base.userRecords.size() + " userRecords.size()");

        // Report the installed version to the server when it differs from the stored one
        String storedVersionCode = preferences.getString("versionCodeAndroid", "");
        String storedVersionName = preferences.getString("versionNameAndroid", "");
        // The build identity is fixed here as code 203 and name "2.0.3". For example, stored
        // values "202" and "2.0.2" differ, so the server is told; a match on both skips the call.
        String versionCode = 203 + "";
        if (!versionCode.equals(storedVersionCode) || !"2.0.3".equals(storedVersionName)) {
            ServerApi.updateUserVersion(versionCode, "2.0.3", token);
        }
        ToastHelper.AppLog.info("Sina", "token present: " + (token != null));
        // Subscribes to two topics; the first name is suffixed with ApiUrls.agentType.
        FirebaseMessaging.getInstance().subscribeToTopic("technicianServiceSuggested" + ApiUrls.agentType);
        FirebaseMessaging.getInstance().subscribeToTopic("allTechnician");
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // The token arrives asynchronously, so the listener may run after onCreate has finished.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the exception is logged and nothing is sent to the server.
                        if (!task.isSuccessful()) {
                            ToastHelper.AppLog.warn("taro", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        String token = task.getResult();

                        ToastHelper.AppLog.debug("taro", "Token Firebase received");
                        // The local token is the messaging token and shadows the field, so
                        // FirstActivity.this.token is used to pass the session token alongside it.
                        ServerApi.updateFirebaseToken(token, FirstActivity.this.token);
                    }
                });
        addServiceButton = findViewById(R.id.imgAddService);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        titleView = findViewById(R.id.txtToolbarTitle);

        drawerLayout = findViewById(R.id.drawer_layout);
        bottomNavigationView = findViewById(R.id.navMenuBottom);

        // The toggle ties the toolbar's navigation icon to the drawer, and syncState makes the
        // icon match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        if (roleChecker.hasRoleCode19() && Base.appState.isActiveMarketer) {
            addServiceButton.setVisibility(View.VISIBLE);
            addServiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clear-top and clear-task flags go to IntentLauncher together, with empty
                    // extra key and value strings.
                    IntentLauncher.startActivityClassWithExtra(AddServiceActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, false, "", "");
                }
            });
        }
        // Re-syncs the location switch while the drawer changes state, slides or opens, so the
        // switch shows the stored flag whenever the drawer comes into view.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                syncLocationSwitch();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                syncLocationSwitch();
            }

            @Override
            public void onDrawerOpened(View view) {
                syncLocationSwitch();
            }

            @Override
            public void onDrawerClosed(View view) {
            }
        });

        // navigationView is assigned only here. syncLocationSwitch dereferences it, so the
        // openFragment calls further down must stay after this line.
        navigationView = findViewById(R.id.navSlidingMenu);
        navigationView.setNavigationItemSelectedListener(this);

        // A null tint list keeps each menu icon's own colours instead of one tint.
        bottomNavigationView.setItemIconTintList(null);
        navigationView.setItemIconTintList(null);

        BottomNavigationView bottomNavigationView = findViewById(R.id.navMenuBottom);

        // Role 17 reveals the technician drawer items. Role 19 with an active marketer flag adds
        // the warranty item and the account item, and a user with both roles gets the union.
        if (roleChecker.hasRoleCode17()) {
            navigationView.getMenu().findItem(R.id.item_technician_depot).setVisible(true);
            navigationView.getMenu().findItem(R.id.item_office_depot).setVisible(true);
            navigationView.getMenu().findItem(R.id.item_technician_wage).setVisible(true);
            navigationView.getMenu().findItem(R.id.item_account).setVisible(true);
            navigationView.getMenu().findItem(R.id.item_switch_location_service).setVisible(true);

        }
        if (roleChecker.hasRoleCode19() && Base.appState.isActiveMarketer) {
            navigationView.getMenu().findItem(R.id.warranty_card_info_marketer).setVisible(true);
            navigationView.getMenu().findItem(R.id.item_account).setVisible(true);
        }

        // The fonts are applied after the visibility changes, and the titles are restyled whether
        // each item is shown or not.
        applyNavMenuTypeface(navigationView);
        applyBottomMenuTypeface(bottomNavigationView);

        if (roleChecker.hasRoleCode19() && Base.appState.isActiveMarketer) {
            bottomNavigationView.getMenu().findItem(R.id.item_marketer_services).setVisible(true);
        }
        if (roleChecker.hasRoleCode17()) {
            bottomNavigationView.getMenu().findItem(R.id.item_done_service).setVisible(true);
            bottomNavigationView.getMenu().findItem(R.id.item_coordinated_service).setVisible(true);
            bottomNavigationView.getMenu().findItem(R.id.item_reception_service).setVisible(true);
            bottomNavigationView.getMenu().findItem(R.id.item_offer_service).setVisible(true);
        }


        // Chooses the first screen. A marketer without role 17 gets the marketer list, while any
        // role 17 user gets the taken-services list. A user matching neither gets no initial
        // fragment and no title.
        if (roleChecker.hasRoleCode19() && Base.appState.isActiveMarketer && !roleChecker.hasRoleCode17()) {
            MenuItem menuItem = bottomNavigationView.getMenu().findItem(R.id.item_marketer_services);
            menuItem.setChecked(true);
            openFragment("لیست سفارش های فروشنده", menuItem.getTitle().toString(), MarketerServiceListFragment.class);
        }
        else if (roleChecker.hasRoleCode17()) {
            MenuItem menuItem = bottomNavigationView.getMenu().findItem(R.id.item_reception_service);
            menuItem.setChecked(true);
            openFragment("لیست سفارش\u200cهای گرفته شده", menuItem.getTitle().toString(), TakenServiceFragment.class);
        }

        // The listener is attached after the initial setChecked, so that call does not trigger it.
        // Each known item returns true so it is shown as selected, and unknown ids return false.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                final String title = item.getTitle().toString();
                switch (item.getItemId()) {
                    case R.id.item_done_service:
                        openFragment("لیست سفارش\u200cهای انجام شده", title, ServiceDoneFragment.class);
                        return true;
                    case R.id.item_coordinated_service:
                        openFragment("لیست سفارش\u200cهای هماهنگ شده", title, CoordinatedServiceFragment.class);
                        return true;
                    case R.id.item_reception_service:
                        openFragment("لیست سفارش\u200cهای گرفته شده", title, TakenServiceFragment.class);
                        return true;
                    case R.id.item_offer_service:
                        openFragment("لیست سفارش\u200cهای پیشنهادی", title, SuggestedServiceFragment.class);
                        return true;
                    // The role is checked again here. The method still returns true when the check
                    // fails, so the item is highlighted without opening a screen.
                    case R.id.item_marketer_services:
                        if (roleChecker.hasRoleCode19() && Base.appState.isActiveMarketer)
                            openFragment("لیست سفارش\u200cهای فروشنده", title, MarketerServiceListFragment.class);
                        return true;

                }
                return false;
            }
        });

        // Runs 400 ms later on Base.mainHandler. The header views are looked up inside the
        // runnable and null-checked, so a missing header is skipped instead of throwing.
        Base.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView txtNavUserName = findViewById(R.id.txtNavUserName);
                TextView txtNavFullName = findViewById(R.id.txtNavFullName);

                syncLocationSwitch();
                titleView.setTypeface(Base.iranSansTypeface);

                if (txtNavUserName != null) {
                    txtNavUserName.setTypeface(Base.iranSansTypeface);
                    txtNavUserName.setText(preferences.getString("username", ""));
                }

                if (txtNavFullName != null) {
                    txtNavFullName.setTypeface(Base.iranSansTypeface);
                    // Joins name and family with a space; for example, name "Ali" and family
                    // "Rezaei" give "Ali Rezaei", and two empty values give a single space.
                    txtNavFullName.setText(preferences.getString("name", "") + " " + preferences.getString("family", ""));
                }
            }
        }, 400);

        // Fetches the wage list again on every creation, using the session token from
        // BaseActivity.
        loadTechnicianWages(token);
        // With no stored flag the default true starts the service, provided location permission is
        // granted. Otherwise it follows the last value the switch saved.
        applyLocationService(preferences.getBoolean("location_service_on_off", true));
    }
}
