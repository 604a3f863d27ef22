/*
 * Application subclass that acts as the app's global store: on startup it captures the application
 * context, system services, asset manager and a main-thread Handler into static fields, then loads
 * every typeface from assets. Other classes read these statics, for example the typeface applied
 * by the notification screens, and share the static lists of model objects and the AppState. The
 * night flag is kept in step through configuration changes, and fixed storage paths are built from
 * the external storage directory.
 */
package project.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

import app.model.AppState;
import app.model.WarrantyCardInfoMarketer;
import app.model.CityModel;
import app.model.DepotPiece;
import app.model.ServiceInfo;
import app.model.ServiceItem;
import app.model.MarketerServiceItem;
import app.model.OfficeDepot;
import app.model.OperationTypeModel;
import app.model.ProductBrandModel;
import app.model.ProductModelModel;
import app.model.ProductTypeModel;
import app.model.ProvinceModel;
import app.model.RegionModel;
import app.model.ServiceDoneItem;
import app.model.WageRow;
import app.model.SuggestedService;
import app.model.TakenService;
import app.model.TechnicianDepot;
import app.model.TechnicianWage;
import app.model.UserRecord;
import app.model.UserRole;
import app.model.ServiceEntry;
import app.model.ProfileInfo;

import java.util.ArrayList;

import androidx.multidex.MultiDex;

public class Base extends Application
{
    public static Base instance;

    /**
     * Neither is assigned in Base; GoogleMapFragmentActivity sets currentFragmentActivity in its
     * onCreate, and the suggested-service screen reads currentActivity to open shared preferences.
     */
    public static Activity currentActivity;
    public static FragmentActivity currentFragmentActivity;

    public static Context appContext;

    public static AlarmManager alarmManager;

    public static LayoutInflater layoutInflater;

    public static Handler mainHandler;

    public static AssetManager assetManager;

    // Fonts
    public static Typeface iranSansTypeface;
    public static Typeface iranSansBoldTypeface;
    public static Typeface iranSansUltraLightTypeface;

    /**
     * These and the IRANSans faces above stay null until initTypefaces runs from onCreate.
     */
    public static Typeface neoSansMediumAssetTypeface;
    public static Typeface aileronsTypeface;
    public static Typeface adventProTypeface;
    public static Typeface neoSansLightTypeface;
    public static Typeface neoSansMediumTypeface;

    /**
     * Shared model lists, created empty when the class loads and kept for the life of the process;
     * Base itself never fills or clears them.
     */
    public static ArrayList<OfficeDepot> officeDepots = new ArrayList<OfficeDepot>();
    public static ArrayList<TechnicianDepot> technicianDepots = new ArrayList<TechnicianDepot>();

    public static ArrayList<ServiceDoneItem> serviceDoneItems = new ArrayList<ServiceDoneItem>();
    public static ArrayList<ServiceItem> serviceItems = new ArrayList<ServiceItem>();
    public static ArrayList<TakenService> takenServices = new ArrayList<TakenService>();
    public static ArrayList<MarketerServiceItem> marketerServiceItems = new ArrayList<MarketerServiceItem>();
    public static ArrayList<SuggestedService> suggestedServices = new ArrayList<SuggestedService>();
    public static ArrayList<TechnicianWage> technicianWages = new ArrayList<TechnicianWage>();
    public static ArrayList<WageRow> wageRows = new ArrayList<WageRow>();
    public static ArrayList<WageRow> wageRowsBackup = new ArrayList<WageRow>();
    public static ArrayList<WageRow> otherWageRows = new ArrayList<WageRow>();
    public static ArrayList<DepotPiece> depotPieces = new ArrayList<DepotPiece>();
    public static AppState appState = new AppState();

    public static ArrayList<ServiceEntry> serviceEntries = new ArrayList<ServiceEntry>();
    public static ArrayList<OperationTypeModel> operationTypes = new ArrayList<OperationTypeModel>();
    public static ArrayList<ProductTypeModel> productTypes = new ArrayList<ProductTypeModel>();
    public static ArrayList<ProductBrandModel> productBrands = new ArrayList<ProductBrandModel>();
    public static ArrayList<ProductModelModel> productModels = new ArrayList<ProductModelModel>();

    public static ArrayList<ProvinceModel> provinces = new ArrayList<ProvinceModel>();
    public static ArrayList<CityModel> cities = new ArrayList<CityModel>();
    public static ArrayList<RegionModel> regions = new ArrayList<RegionModel>();

    public static ArrayList<WarrantyCardInfoMarketer> warrantyCardInfoMarketers = new ArrayList<WarrantyCardInfoMarketer>();
    public static ArrayList<WarrantyCardInfoMarketer> warrantyCardInfoMarketersBackup = new ArrayList<WarrantyCardInfoMarketer>();

    /**
     * Created empty at class load, so readers get a non-null profile before any data is loaded,
     * whereas serviceInfo below starts as null.
     */
    public static ProfileInfo currentTechnician = new ProfileInfo();

    public static ArrayList<UserRecord> userRecords = new ArrayList<UserRecord>();
    public static ArrayList<UserRole> userRoles = new ArrayList<UserRole>();

    public static ServiceInfo serviceInfo = null;

    /**
     * Both start false; isNightMode changes only in onConfigurationChanged, so it stays false
     * until the first configuration change arrives, whatever the mode at launch.
     */
    public static boolean isAppInitialized;
    public static boolean isNightMode;

    // Directory Paths
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Evaluated once when Base is first loaded, so these paths do not follow a later change of the
     * external storage root.
     */
    public static final String baseDir = externalStorageDir + "/clouddev/data/baserv";
    public static final String updateDir = baseDir + "/update";

    /**
     * Loads each face from the assets fonts folder through assetManager, so onCreate must assign
     * assetManager first; createFromAsset throws when a font file is missing, which would abort
     * application startup. neoSansMediumAssetTypeface loads the same file as
     * neoSansMediumTypeface, through getAssets().
     */
    private void initTypefaces()
    {
        aileronsTypeface = Typeface.createFromAsset(assetManager, "fonts/Ailerons.ttf");
        iranSansTypeface = Typeface.createFromAsset(assetManager,"fonts/IRANSansMobile.ttf");
        iranSansBoldTypeface = Typeface.createFromAsset(assetManager,"fonts/IRANSansMobile_Bold.ttf");
        adventProTypeface = Typeface.createFromAsset(assetManager, "fonts/AdventProRegular.ttf");
        neoSansLightTypeface = Typeface.createFromAsset(assetManager, "fonts/NeoSansW1GLight.ttf");
        neoSansMediumTypeface = Typeface.createFromAsset(assetManager, "fonts/NeoSansW1GMedium.ttf");
        iranSansUltraLightTypeface = Typeface.createFromAsset(assetManager, "fonts/IRANSansMobile_UltraLight.ttf");

        neoSansMediumAssetTypeface = Typeface.createFromAsset(getAssets(), "fonts/NeoSansW1GMedium.ttf");
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);

        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded by the time any Application code uses them.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The mask keeps only the night bits of uiMode: for example 0x21 (normal type plus night
        // yes) masked by 0x30 gives 0x20, UI_MODE_NIGHT_YES. An undefined mode leaves isNightMode
        // unchanged.
        switch(newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK)
        {
            case Configuration.UI_MODE_NIGHT_YES:
            {
                isNightMode = true;

                break;
            }

            case Configuration.UI_MODE_NIGHT_NO:
            {
                isNightMode = false;

                break;
            }

            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            {
                break;
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        instance = this;

        appContext = getApplicationContext();

        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        assetManager = getAssets();

        // Created on the thread running Application.onCreate, which is the main thread, so work
        // posted to mainHandler runs on the UI thread.
        mainHandler = new Handler();

        // Runs last because it reads assetManager, which is assigned just above.
        initTypefaces();
    }
}
