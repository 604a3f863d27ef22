package project.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.rm.freedrawview.FreeDrawView;
import com.rm.freedrawview.PathDrawnListener;
import com.rm.freedrawview.PathRedoUndoCountChangeListener;
import com.rm.freedrawview.ResizeBehaviour;

import app.adapter.PieceAdapter;
import app.adapter.ServiceWageAdapter;
import app.adapter.TechnicianPieceAdapter;
import app.adapter.WageAdapter;

import app.persian.AnimationHelper;
import app.persian.IntentLauncher;
import app.persian.NumberFormatUtil;
import app.persian.PersianDate;
import app.persian.ServerApi;
import app.persian.ServiceSumCalculator;
import app.persian.ThousandsWatcher;
import app.persian.ToastHelper;

import app.screens.NoDataFragment;
import app.screens.OfflineFragment;

import app.base.BaseActivity;

import app.config.ApiUrls;

import app.model.DepotPiece;
import app.model.PieceRow;
import app.model.ServiceInfo;
import app.model.ServiceRequest;
import app.model.TechnicianPiece;
import app.model.TechnicianWage;
import app.model.WageRow;

import app.network.RequestBuilder;

import app.ui.ToastFactory;

import app.network.common.Priority;

import app.network.error.ApiError;

import app.network.listener.ResponseListener;

import ir.baserv.mrkaar.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.main.Base;

/**
 * Screen state is split between instance fields here and static fields on Base; the wage row lists
 * are shared by reference with Base so that adapters, buttons and the submit code all see the same
 * lists.
 */
public class CompletionDeterminingTakenOrCoordinatedServiceActivity extends BaseActivity {
    /**
     * Each photo URI holds "file:" plus the absolute path of the temp file created just before its
     * camera launch; onActivityResult reads the picture back from it, and onSaveInstanceState
     * keeps it in case the process dies while the camera is open.
     */
    private String photoUri1, photoUri2, photoUri3;

    /**
     * A flag turns true only after that slot's camera result has been decoded and compressed; its
     * reset button sets it back to false, and sendCompleteRequest posts the "no_image" marker for
     * any slot whose flag is false.
     */
    private boolean hasPhoto1 = false;
    private boolean hasPhoto2 = false;
    private boolean hasPhoto3 = false;

    /**
     * A slot holds either the Base64 text of the compressed photo or the "no_image" marker, and it
     * is posted as service_taken_pic1, 2 or 3.
     */
    private String photoData1 = "no_image";
    private String photoData2 = "no_image";
    private String photoData3 = "no_image";

    /**
     * The chosen rating of this screen's service. It is "" until a satisfaction button is pressed.
     */
    public String customerSatisfaction = "";

    /**
     * Holder for every view looked up in onCreate; ServiceRequester and the click listeners reach
     * the screen through it.
     */
    ServiceViews views;

    /**
     * Read from the "prefsbaserv" shared preferences in fetchBillDetails, defaulting to "" when
     * none is stored; the reject, cancel and waiting listeners copy it into each request at click
     * time.
     */
    String token;
    /**
     * Taken from the "billNumber" intent extra; it stays "" when the intent carries no extras at
     * all.
     */
    String billNumber = "";
    /**
     * Created in the wage response; the add-wage button calls notifyItemInserted on it, so it must
     * exist before that button is used.
     */
    public ServiceWageAdapter wageAdapter;
    public WageAdapter otherWageAdapter;
    /**
     * Created in the bill response together with technicianPieceAdapter; sendCompleteRequest reads
     * rows back through the RecyclerView's adapter, not through this field.
     */
    public PieceAdapter pieceAdapter;
    public TechnicianPieceAdapter technicianPieceAdapter;
    /**
     * Backing list handed to PieceAdapter; the add button keeps it at no more than 10 rows.
     */
    public ArrayList<PieceRow> pieceRows = new ArrayList<>();
    /**
     * Backing list of TechnicianPieceAdapter, also capped at 10 by its add button.
     */
    public ArrayList<TechnicianPiece> technicianPieces = new ArrayList<>();
    public int pendingCount = 0;
    public ArrayList<TechnicianWage> wages = new ArrayList<>();
    /**
     * The same list object is assigned to Base.wageRows, so rows added here are the rows the
     * ServiceWageAdapter shows.
     */
    public ArrayList<WageRow> wageRows = new ArrayList<>();
    /**
     * Free-form wage rows, shared with Base.otherWageRows in the same way; on submit they are
     * posted with a WageId of -1.
     */
    public ArrayList<WageRow> otherWageRows = new ArrayList<>();
    /**
     * One dialog built in onCreate and handed to every ServiceRequester; loading calls show it,
     * and response handlers cancel it.
     */
    AlertDialog progressDialog;
    /**
     * Key naming the field that the next barcode result fills; startScan sets it before launching,
     * and onSaveInstanceState keeps it so a result that arrives after recreation still reaches the
     * right field.
     */
    private String scanTarget = "";


    /**
     * Called from the bill response only when that response has status 1, so wages are requested
     * after the bill has been accepted.
     */
    private void loadTechnicianWages(String token) {
        requestWages(ApiUrls.TECHNICIAN_WAGE_LIST, token);
    }

    /**
     * Posts the token as a form field; on error it shows OfflineFragment and closes the loading
     * dialog, and on a reply it rebuilds Base.technicianWages and attaches both wage adapters.
     */
    private void requestWages(String url, String token) {
        RequestBuilder.post(url).setPriority(Priority.LOW)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter("token", token)
                .build()
                .getAsString(new ResponseListener() {
                    @Override
                    public void onError(ApiError anError) {
                        ServerApi.showFragment(OfflineFragment.class);
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        // The list is cleared before parsing, so a reply with a status other than
                        // 1 leaves it empty rather than holding wages from an earlier bill.
                        Base.technicianWages.clear();
                        try {
                            JSONObject jsonWageObject = new JSONObject(response);
                            if (jsonWageObject.getInt("status") == 1) {
                                JSONArray technicianWageArray = jsonWageObject.getJSONArray("technicianWageList");
                                // empty first entry
                                Base.technicianWages.add(new TechnicianWage());

                                // Every key except price_guarantee is required; a missing one
                                // throws JSONException, which ends the loop and skips the adapter
                                // setup below, leaving the wages parsed so far in the list.
                                for (int i = 0; i < technicianWageArray.length(); i++) {
                                    JSONObject technicianWage = technicianWageArray.getJSONObject(i);
                                    TechnicianWage wage = new TechnicianWage();
                                    wage.technicianWageId = technicianWage.getInt("technician_wage_id");
                                    wage.title = technicianWage.getString("technician_wage_title");
                                    wage.price = technicianWage.getInt("technician_wage_price");
                                    wage.deviceType = technicianWage.getInt("device_type");
                                    wage.deviceTypeCategoryName = technicianWage.getString("device_type_category_name");
                                    wage.createdAt = technicianWage.getString("created_at");
                                    wage.updatedAt = technicianWage.getString("updated_at");
                                    // price_guarantee is optional: when it is absent or not an
                                    // integer the wage keeps 0, which later drops a guaranteed row
                                    // from the submitted wage list.
                                    try {
                                        wage.priceGuarantee = technicianWage.getInt("price_guarantee");
                                    } catch (Exception e) {
                                        wage.priceGuarantee = 0;
                                    }
                                    Base.technicianWages.add(wage);
                                }
                            }

                            // The adapters are built even when status is not 1; Base.wageRows is
                            // pointed at this activity's list first, so the adapter and the add
                            // button change a single list.
                            Base.wageRows = wageRows;
                            wageAdapter = new ServiceWageAdapter(Base.wageRows);
                            views.wageList.setAdapter(wageAdapter);
                            wageAdapter.notifyDataSetChanged();
                            Base.otherWageRows = otherWageRows;
                            otherWageAdapter = new WageAdapter(Base.otherWageRows);
                            views.otherWageList.setAdapter(otherWageAdapter);
                            otherWageAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both the success path and a JSON failure, so the dialog
                        // closes whichever way parsing ends.
                        progressDialog.cancel();
                    }
                });
    }

    /**
     * Applies Base.iranSansTypeface to the labels, read-only texts, most inputs and the rating and
     * action buttons; it has to run after onCreate has bound the views, or each call would hit a
     * null field.
     */
    private void applyTypeface() {

        views.customerNameLabel.setTypeface(Base.iranSansTypeface);
        views.customerNameText.setTypeface(Base.iranSansTypeface);
        views.subscriptionLabel.setTypeface(Base.iranSansTypeface);
        views.subscriptionText.setTypeface(Base.iranSansTypeface);
        views.invoiceNumberLabel.setTypeface(Base.iranSansTypeface);
        views.invoiceNumberText.setTypeface(Base.iranSansTypeface);
        views.typeOperationLabel.setTypeface(Base.iranSansTypeface);
        views.typeOperationText.setTypeface(Base.iranSansTypeface);
        views.productBrandLabel.setTypeface(Base.iranSansTypeface);
        views.productBrandText.setTypeface(Base.iranSansTypeface);

        views.productTypeLabel.setTypeface(Base.iranSansTypeface);
        views.productTypeText.setTypeface(Base.iranSansTypeface);
        views.acceptanceDateLabel.setTypeface(Base.iranSansTypeface);
        views.acceptanceDateText.setTypeface(Base.iranSansTypeface);
        views.customerMobileLabel.setTypeface(Base.iranSansTypeface);
        views.customerMobileText.setTypeface(Base.iranSansTypeface);
        views.customerPhoneLabel.setTypeface(Base.iranSansTypeface);
        views.customerPhoneText.setTypeface(Base.iranSansTypeface);
        views.customerDescriptionLabel.setTypeface(Base.iranSansTypeface);
        views.customerDescriptionText.setTypeface(Base.iranSansTypeface);
        views.customerAddressLabel.setTypeface(Base.iranSansTypeface);
        views.customerAddressText.setTypeface(Base.iranSansTypeface);
        views.technicianDescriptionLabel.setTypeface(Base.iranSansTypeface);
        views.deviceModelLabel.setTypeface(Base.iranSansTypeface);
        views.deviceSerialLabel.setTypeface(Base.iranSansTypeface);
        views.deviceSerialTwoLabel.setTypeface(Base.iranSansTypeface);
        views.amountReceivedLabel.setTypeface(Base.iranSansTypeface);
        views.officeExpensesLabel.setTypeface(Base.iranSansTypeface);
        views.technicianTransportationLabel.setTypeface(Base.iranSansTypeface);
        views.technicianDescriptionInput.setTypeface(Base.iranSansTypeface);
        views.deviceModelInput.setTypeface(Base.iranSansTypeface);
        views.deviceSerialInput.setTypeface(Base.iranSansTypeface);
        views.deviceSerialTwoInput.setTypeface(Base.iranSansTypeface);
        views.nationCodeInput.setTypeface(Base.iranSansTypeface);
        views.amountReceivedText.setTypeface(Base.iranSansTypeface);
        views.discountInput.setTypeface(Base.iranSansTypeface);
        views.officeExpensesInput.setTypeface(Base.iranSansTypeface);
        views.transportationInput.setTypeface(Base.iranSansTypeface);

        views.customerSatisfactionLabel.setTypeface(Base.iranSansTypeface);
        views.verySatisfiedButton.setTypeface(Base.iranSansTypeface);
        views.satisfiedButton.setTypeface(Base.iranSansTypeface);
        views.dissatisfiedButton.setTypeface(Base.iranSansTypeface);
        views.customerSignatureLabel.setTypeface(Base.iranSansTypeface);
        views.confirmButton.setTypeface(Base.iranSansTypeface);
        views.failureButton.setTypeface(Base.iranSansTypeface);
        views.titleInvoiceNumberLabel.setTypeface(Base.iranSansTypeface);
        views.titleInvoiceNumberText.setTypeface(Base.iranSansTypeface);
    }

    /**
     * Reads the token, shows the loading dialog and starts the bill request; the dialog stays up
     * until a bill or wage response cancels it.
     */
    private void fetchBillDetails() {
        SharedPreferences settings = Base.currentActivity.getSharedPreferences("prefsbaserv", MODE_PRIVATE);
        token = settings.getString("token", "");
        ServerApi.showLoadingDialog(progressDialog);
        new ServiceRequester(progressDialog).fetchBill(this.token, billNumber);
        Base.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 400);
    }

    /**
     * The order matters: the layout has to be set before the lookups, the lookups before
     * applyTypeface and the listeners, and progressDialog has to be built before fetchBillDetails
     * shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera or the scanner may outlive this process; their results need these back.
        if (savedInstanceState != null) {
            // The array always holds three entries because onSaveInstanceState writes all three
            // URIs, and any of them is null when no photo was started for that slot.
            String[] photoUris = savedInstanceState.getStringArray("photoUris");
            photoUri1 = photoUris[0];
            photoUri2 = photoUris[1];
            photoUri3 = photoUris[2];
            scanTarget = savedInstanceState.getString("scanTarget");
        }
        // Every findViewById below depends on this layout being in place.
        setContentView(R.layout.content_edit_taken_or_coordinated_service);
        views = new ServiceViews();


        views.rootLayout = findViewById(R.id.llRoot);
        views.pic1Layout = findViewById(R.id.layout_take_pic_1);
        views.pic2Layout = findViewById(R.id.layout_take_pic_2);
        views.pic3Layout = findViewById(R.id.layout_take_pic_3);

        views.toolbar = findViewById(R.id.toolbar);
        views.signatureView = findViewById(R.id.fdvSignature);

        views.customerNameLabel = findViewById(R.id.txtLblServiceCustomerName);
        views.customerNameText = findViewById(R.id.txtServiceCustomerName);
        views.subscriptionLabel = findViewById(R.id.txtLblServiceSubscription);
        views.subscriptionText = findViewById(R.id.txtServiceSubscription);
        views.invoiceNumberLabel = findViewById(R.id.txtLblServiceInvoiceNumber);
        views.invoiceNumberText = findViewById(R.id.txtServiceInvoiceNumber);
        views.typeOperationLabel = findViewById(R.id.txtLblServiceTypeOperation);
        views.typeOperationText = findViewById(R.id.txtServiceTypeOperation);
        views.productBrandLabel = findViewById(R.id.txtLblServiceProductBrand);
        views.productBrandText = findViewById(R.id.txtServiceProductBrand);

        views.productTypeLabel = findViewById(R.id.txtLblServiceProductType);
        views.productTypeText = findViewById(R.id.txtServiceProductType);
        views.acceptanceDateLabel = findViewById(R.id.txtLblServiceAcceptanceDate);
        views.acceptanceDateText = findViewById(R.id.txtServiceAcceptanceDate);
        views.customerMobileLabel = findViewById(R.id.txtLblServiceCustomerMobile);
        views.customerMobileText = findViewById(R.id.txtServiceCustomerMobile);
        views.customerPhoneLabel = findViewById(R.id.txtLblServiceCustomerPhone);
        views.customerPhoneText = findViewById(R.id.txtServiceCustomerPhone);
        views.customerDescriptionLabel = findViewById(R.id.txtLblServiceCustomerDescription);
        views.customerDescriptionText = findViewById(R.id.txtServiceCustomerDescription);
        views.customerAddressLabel = findViewById(R.id.txtLblServiceCustomerAddress);
        views.customerAddressText = findViewById(R.id.txtServiceCustomerAddress);
        views.technicianDescriptionLabel = findViewById(R.id.txtLblServiceTechnicianDescription);
        views.deviceModelLabel = findViewById(R.id.txtLblServiceDeviceModel);
        views.deviceSerialLabel = findViewById(R.id.txtLblServiceDeviceSerial);
        views.deviceSerialTwoLabel = findViewById(R.id.txtLblServiceDeviceSerialTwo);
        views.amountReceivedLabel = findViewById(R.id.txtLblServiceAmountReceived);
        views.officeExpensesLabel = findViewById(R.id.txtLblServiceMiscellaneousOfficeExpenses);
        views.technicianTransportationLabel = findViewById(R.id.txtLblServiceTechnicianTransportation);
        views.customerSatisfactionLabel = findViewById(R.id.txtLblServiceCustomerSatisfaction);
        views.customerSignatureLabel = findViewById(R.id.txtLblServiceCustomerSignature);
        views.titleInvoiceNumberLabel = findViewById(R.id.txtLblServiceTitleInvoiceNumber);
        views.titleInvoiceNumberText = findViewById(R.id.txtServiceTitleInvoiceNumber);

        views.technicianDescriptionInput = findViewById(R.id.edtServiceTechnicianDescription);
        views.deviceModelInput = findViewById(R.id.edtServiceDeviceModel);
        views.deviceSerialInput = findViewById(R.id.edtServiceDeviceSerial);
        views.deviceSerialTwoInput = findViewById(R.id.edtServiceDeviceSerialTwo);
        views.nationCodeInput = findViewById(R.id.edtCustomerNationCode);
        views.amountReceivedText = findViewById(R.id.edtServiceAmountReceived);

        views.officeExpensesInput = findViewById(R.id.edtServiceMiscellaneousOfficeExpenses);
        views.technicianExpensesInput = findViewById(R.id.edtServiceMiscellaneousTechnicianExpenses);
        views.transportationInput = findViewById(R.id.edtServiceTechnicianTransportation);
        views.sumPieceText = findViewById(R.id.txtsumpice);
        views.sumTechnicianPieceText = findViewById(R.id.txtsumtechpice);
        views.sumWageText = findViewById(R.id.txtsumwage);
        views.cashInput = findViewById(R.id.edtCash);
        views.debtorInput = findViewById(R.id.edtDebtor);
        views.accountDepositInput = findViewById(R.id.edtAccountDeposit);

        views.warrantyCardInput = findViewById(R.id.warranty_card_id);
        views.discountInput = findViewById(R.id.edtServiceDiscount);
        views.backButton = findViewById(R.id.imgServicePageBack);
        views.refreshSignatureButton = findViewById(R.id.imgServiceRefreshCustomerSignature);
        views.deviceSerialIcon = findViewById(R.id.imgIconServiceDeviceSerial);
        views.deviceSerialTwoIcon = findViewById(R.id.imgIconServiceDeviceSerialTwo);
        views.nationCodeIcon = findViewById(R.id.imgIconServiceNationCode);
        views.guaranteeIcon = findViewById(R.id.service_guarantee_icon);

        views.photoPreview1 = findViewById(R.id.img_prev_pic_1);
        views.photoPreview2 = findViewById(R.id.img_prev_pic_2);
        views.photoPreview3 = findViewById(R.id.img_prev_pic_3);

        views.resetPhotoButton1 = findViewById(R.id.reset_pic_1);
        views.resetPhotoButton2 = findViewById(R.id.reset_pic_2);
        views.resetPhotoButton3 = findViewById(R.id.reset_pic_3);

        views.verySatisfiedButton = findViewById(R.id.btnServiceCustomerSatisfactionVerySatisfied);
        views.satisfiedButton = findViewById(R.id.btnServiceCustomerSatisfactionSatisfied);
        views.dissatisfiedButton = findViewById(R.id.btnServiceCustomerSatisfactionDisSatisfied);
        views.confirmButton = findViewById(R.id.btnServiceConfirmationService);
        views.failureButton = findViewById(R.id.btnServiceFailureRunService);
        views.waitingForPartButton = findViewById(R.id.btnServiceWaitingForPart);

        views.canceledButton = findViewById(R.id.btnServiceCanceledRunService);

        views.addWageButton = findViewById(R.id.btnAddServiceWage);
        views.addOtherWageButton = findViewById(R.id.btnAddServiceOtherWage);
        views.addPieceButton = findViewById(R.id.btnAddServicePiece);
        views.addTechnicianPieceButton = findViewById(R.id.btnAddServicePieceTechnician);

        views.pieceList = findViewById(R.id.lstServicePiece);
        // Each list gets a vertical LinearLayoutManager now; its adapter is attached later, when
        // the matching network response arrives.
        views.pieceList.setLayoutManager(new LinearLayoutManager(Base.currentActivity));
        views.technicianPieceList = findViewById(R.id.lstServicePieceTechnician);
        views.technicianPieceList.setLayoutManager(new LinearLayoutManager(Base.currentActivity));
        views.wageList = findViewById(R.id.lstServiceWage);
        views.wageList.setLayoutManager(new LinearLayoutManager(Base.currentActivity));
        views.otherWageList = findViewById(R.id.lstServiceOtherWage);
        views.otherWageList.setLayoutManager(new LinearLayoutManager(Base.currentActivity));

        // These formatting watchers are added before the payment watcher at the end of onCreate,
        // so for each edit the four money fields notify them first.
        views.discountInput.addTextChangedListener(new ThousandsWatcher(views.discountInput));
        views.officeExpensesInput.addTextChangedListener(new ThousandsWatcher(views.officeExpensesInput));
        views.transportationInput.addTextChangedListener(new ThousandsWatcher(views.transportationInput));
        views.technicianExpensesInput.addTextChangedListener(new ThousandsWatcher(views.technicianExpensesInput));

        applyTypeface();
        setSupportActionBar(views.toolbar);
        // Forces left-to-right layout on the whole screen, whatever the device locale.
        views.rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras leave billNumber as "", and that empty value is still posted to the
            // server.
            billNumber = extras.getString("billNumber");
        }

        // Built with Base.currentActivity as its context; it must exist before fetchBillDetails,
        // which shows it straight away.
        progressDialog = new AlertDialog.Builder(Base.currentActivity).create();
        fetchBillDetails();

        // Shows the bill number in the title at once, before the bill response fills the other
        // fields.
        views.titleInvoiceNumberText.setText(billNumber);

        // Photo slot 1: launches the camera only when CAMERA permission is already granted and
        // some app handles ACTION_IMAGE_CAPTURE; otherwise it shows a toast, or does nothing when
        // no camera app exists.
        views.pic1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ContextCompat.checkSelfPermission(Base.appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            // If file creation throws, photoFile stays null and the camera is not
                            // launched, while photoUri1 keeps whatever value it had before.
                            photoFile = createImageFile();
                            // The "file:" form is kept for reading the result back through the
                            // content resolver, while the camera gets the FileProvider content URI
                            // below.
                            photoUri1 = "file:" + photoFile.getAbsolutePath();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            ToastHelper.AppLog.info("Sam", "IOException");

                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // The authority is the package name plus ".provider"; getUriForFile
                            // throws IllegalArgumentException unless a FileProvider with that
                            // authority covers the temp file's directory.
                            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                                    getApplicationContext().getApplicationContext().getPackageName() + ".provider",
                                    photoFile);
                            ToastHelper.AppLog.debug("Sam test photo", photoURI.toString());

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            // Request codes 2001 to 2003 stand for photo slots 1 to 3;
                            // onActivityResult subtracts 2000 to recover the slot.
                            startActivityForResult(intent, 2001);
                        }
                    }
                } else {
                    ToastHelper.showToast("نرم افزار به دوربین دسترسی ندارد", Toast.LENGTH_LONG);
                }


            }
        });
        // Same flow as slot 1, but for photoUri2 and request code 2002.
        views.pic2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ContextCompat.checkSelfPermission(Base.appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                            photoUri2 = "file:" + photoFile.getAbsolutePath();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            ToastHelper.AppLog.info("Sam", "IOException");

                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                                    getApplicationContext().getApplicationContext().getPackageName() + ".provider",
                                    photoFile);
                            ToastHelper.AppLog.debug("Sam test photo", photoURI.toString());

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(intent, 2002);
                        }
                    }
                } else {
                    ToastHelper.showToast("نرم افزار به دوربین دسترسی ندارد", Toast.LENGTH_LONG);
                }


            }
        });
        // Same flow as slot 1, but for photoUri3 and request code 2003; this slot also logs the
        // exception and the plain file URI.
        views.pic3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ContextCompat.checkSelfPermission(Base.appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                            photoUri3 = "file:" + photoFile.getAbsolutePath();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            ToastHelper.AppLog.info("Sam", "IOException");
                            Log.e("Sam", "onClick: ", ex);


                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            ToastHelper.AppLog.debug("Sam test photo", Uri.fromFile(photoFile).toString());
                            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                                    getApplicationContext().getApplicationContext().getPackageName() + ".provider",
                                    photoFile);
                            ToastHelper.AppLog.debug("Sam test photo", photoURI.toString());

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(intent, 2003);
                        }
                    }
                } else {
                    ToastHelper.showToast("نرم افزار به دوربین دسترسی ندارد", Toast.LENGTH_LONG);
                }

            }
        });

        // Clears slot 1 so the submit posts "no_image" for it; photoUri1 is left as it is and is
        // replaced the next time the camera is launched.
        views.resetPhotoButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasPhoto1 = false;
                photoData1 = "no_image";
                views.photoPreview1.setImageResource(R.drawable.ic_menu_camera);
            }
        });

        // Clears slot 2 in the same way.
        views.resetPhotoButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasPhoto2 = false;
                photoData2 = "no_image";
                views.photoPreview2.setImageResource(R.drawable.ic_menu_camera);
            }
        });

        // Clears slot 3 in the same way.
        views.resetPhotoButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasPhoto3 = false;
                photoData3 = "no_image";
                views.photoPreview3.setImageResource(R.drawable.ic_menu_camera);
            }
        });


        // The target keys passed here must match the cases of the switch in onActivityResult, or
        // the scanned value reaches no field.
        views.deviceSerialIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan(Base.currentActivity, "serialOne",views.deviceSerialIcon );
            }
        });

        views.deviceSerialTwoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan(Base.currentActivity, "serialTwo",views.deviceSerialTwoIcon );
            }
        });

        views.nationCodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan(Base.currentActivity, "nationCode",views.nationCodeIcon);
            }
        });


        // Returns to FirstActivity with CLEAR_TOP and CLEAR_TASK, leaving this bill without
        // posting anything.
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentLauncher.startActivityClass(FirstActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, Boolean.TRUE);
            }
        });


        // Allows an add only while the list holds fewer than 10 rows, so sizes 0 through 9 each
        // grow by one and the list tops out at 10; pieceAdapter only exists once the bill response
        // has run.
        views.addPieceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pieceRows.size() < 10) {
                    AnimationHelper.fadeInView(views.addPieceButton);
                    // Each new row receives the current depot options through newPieceRow.
                    PieceRow pieceRow = newPieceRow();
                    pieceRows.add(pieceRow);
                    pieceAdapter.notifyItemInserted(pieceRows.size() - 1);
                } else {
                    ToastHelper.showToast("بیشتر از 10 قطعه (دفتر) نمی توانید تعریف کنید!!!", Toast.LENGTH_SHORT);
                }
            }
        });

        // Same cap of 10 for technician-supplied parts; these rows start empty and are checked for
        // completeness only at submit.
        views.addTechnicianPieceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (technicianPieces.size() < 10) {
                    AnimationHelper.fadeInView(views.addTechnicianPieceButton);
                    TechnicianPiece technicianPiece = new TechnicianPiece();
                    technicianPieces.add(technicianPiece);
                    technicianPieceAdapter.notifyItemInserted(technicianPieces.size() - 1);
                } else {
                    ToastHelper.showToast("بیشتر از 10 قطعه (سرویسکار) نمی توانید تعریف کنید!!!", Toast.LENGTH_SHORT);
                }
            }
        });

        // Each rating button hides all three buttons, so a rating can be chosen only once per
        // screen; the chosen text goes into customerSatisfaction and the label.
        views.satisfiedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDefault();
                hideSatisfactionButtons();
                customerSatisfaction = "راضی";
                views.customerSatisfactionLabel.setText("رضایت\u200cمندی مشتری: " + customerSatisfaction);
            }
        });

        views.dissatisfiedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDefault();
                hideSatisfactionButtons();
                customerSatisfaction = "ناراضی";
                views.customerSatisfactionLabel.setText("رضایت\u200cمندی مشتری: " + customerSatisfaction);
            }
        });

        views.verySatisfiedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDefault();
                hideSatisfactionButtons();
                customerSatisfaction = "بسیار راضی";
                views.customerSatisfactionLabel.setText("رضایت\u200cمندی مشتری: " + customerSatisfaction);
            }
        });


        // Configures the signature pen as a fully opaque black stroke; the width is set twice,
        // first in pixels and then in dp.
        views.signatureView.setPaintColor(Color.BLACK);
        views.signatureView.setPaintWidthPx(12);
        views.signatureView.setPaintWidthDp(6);
        views.signatureView.setPaintAlpha(255);
        views.signatureView.setResizeBehaviour(ResizeBehaviour.CROP);

        views.signatureView.setPathRedoUndoCountChangeListener(new PathRedoUndoCountChangeListener() {
            @Override
            public void onUndoCountChanged(int undoCount) {

            }

            @Override
            public void onRedoCountChanged(int redoCount) {

            }
        });

        views.signatureView.setOnPathDrawnListener(new PathDrawnListener() {
            @Override
            public void onNewPathDrawn() {

            }

            @Override
            public void onPathStart() {

            }
        });

        views.signatureView.getDrawScreenshot(new FreeDrawView.DrawCreatorListener() {
            @Override
            public void onDrawCreated(Bitmap bitmap) {

            }

            @Override
            public void onDrawCreationError() {

            }
        });

        // Clears every stroke from the signature pad so the customer can sign again.
        views.refreshSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInView(views.refreshSignatureButton);
                views.signatureView.clearDraw();
            }
        });


        // The confirm button gets a ConfirmClickListener built with this activity and two 0.0
        // arguments.
        ConfirmClickListener confirmClickListener = new ConfirmClickListener(this, 0.0, 0.0);

        views.confirmButton.setOnClickListener(confirmClickListener);

        // Shows the loading dialog and posts a rejection with the technician's note and a location
        // of 0, 0.
        views.failureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerApi.showLoadingDialog(progressDialog);
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.token = token;
                serviceRequest.billNumber = billNumber;
                serviceRequest.technicianDescription = views.technicianDescriptionInput.getText().toString();
                serviceRequest.lat = 0;
                serviceRequest.lng = 0;
                new ServiceRequester(progressDialog).rejectService(serviceRequest);
            }
        });
        // Posts a cancellation carrying the note and the device and national-code fields; unlike
        // the failure button, it does not show the loading dialog first.
        views.canceledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.token = token;
                serviceRequest.billNumber = billNumber;
                serviceRequest.technicianDescription = views.technicianDescriptionInput.getText().toString();
                serviceRequest.deviceModel = views.deviceModelInput.getText().toString();
                serviceRequest.deviceSerial = views.deviceSerialInput.getText().toString();
                serviceRequest.deviceSerialTwo = views.deviceSerialTwoInput.getText().toString();
                serviceRequest.nationCode = views.nationCodeInput.getText().toString();
                new ServiceRequester(progressDialog).cancelService(serviceRequest);
            }
        });
        // Posts the same fields as the cancel button, but to the waiting-for-part endpoint.
        views.waitingForPartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.token = token;
                serviceRequest.billNumber = billNumber;
                serviceRequest.technicianDescription = views.technicianDescriptionInput.getText().toString();
                serviceRequest.deviceModel = views.deviceModelInput.getText().toString();
                serviceRequest.deviceSerial = views.deviceSerialInput.getText().toString();
                serviceRequest.deviceSerialTwo = views.deviceSerialTwoInput.getText().toString();
                serviceRequest.nationCode = views.nationCodeInput.getText().toString();

                new ServiceRequester(progressDialog).markWaitingForPart(serviceRequest);
            }
        });

        // Caps wage rows at 10; Base.wageRows is reassigned to the same list before the adapter is
        // told about the new last row.
        views.addWageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wageRows.size() < 10) {
                    AnimationHelper.fadeInView(views.addWageButton);
                    WageRow wageRow = new WageRow();
                    wageRows.add(wageRow);
                    Base.wageRows = wageRows;
                    wageAdapter.notifyItemInserted(Base.wageRows.size() - 1);
                } else {
                    ToastHelper.showToast("بیشتر از 10 اجرت نمی توانید تعریف کنید!!!", Toast.LENGTH_SHORT);
                }
            }
        });

        // Same cap and flow for free-form wage rows, which go through otherWageAdapter.
        views.addOtherWageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherWageRows.size() < 10) {
                    AnimationHelper.fadeInView(views.addOtherWageButton);
                    WageRow wageRow = new WageRow();
                    otherWageRows.add(wageRow);
                    Base.otherWageRows = otherWageRows;
                    otherWageAdapter.notifyItemInserted(Base.otherWageRows.size() - 1);
                } else {
                    ToastHelper.showToast("بیشتر از 10 اجرت نمی توانید تعریف کنید!!!", Toast.LENGTH_SHORT);
                }
            }
        });

        // keeps the payment sums updated
        views.officeExpensesInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);
        // A single static watcher instance from ServiceSumCalculator is attached to all seven
        // payment inputs, so an edit to any of them notifies the same object.
        views.technicianExpensesInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);

        views.transportationInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);
        views.discountInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);
        views.cashInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);
        views.debtorInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);
        views.accountDepositInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);
    }

    /**
     * Plain holder of view references with package-private fields, filled once in onCreate; being
     * an inner class, it belongs to one activity instance.
     */
    public class ServiceViews {
        LinearLayout rootLayout;
        LinearLayout pic1Layout;
        LinearLayout pic2Layout;
        LinearLayout pic3Layout;
        Toolbar toolbar;
        FreeDrawView signatureView;

        TextView customerNameLabel;
        TextView customerNameText;
        TextView subscriptionLabel;
        TextView subscriptionText;
        TextView invoiceNumberLabel;
        TextView invoiceNumberText;
        TextView typeOperationLabel;
        TextView typeOperationText;
        TextView productBrandLabel;
        TextView productBrandText;
        TextView productTypeLabel;
        TextView productTypeText;
        TextView acceptanceDateLabel;
        TextView acceptanceDateText;
        TextView customerMobileLabel;
        TextView customerMobileText;
        TextView customerPhoneLabel;
        TextView customerPhoneText;
        TextView customerDescriptionLabel;
        TextView customerDescriptionText;
        TextView customerAddressLabel;
        TextView customerAddressText;
        TextView technicianDescriptionLabel;
        TextView deviceModelLabel;
        TextView deviceSerialLabel;
        TextView deviceSerialTwoLabel;
        TextView amountReceivedLabel;
        TextView officeExpensesLabel;
        TextView technicianTransportationLabel;
        TextView customerSatisfactionLabel;
        TextView customerSignatureLabel;
        TextView titleInvoiceNumberLabel;
        TextView titleInvoiceNumberText;

        EditText technicianDescriptionInput;
        EditText deviceModelInput;
        EditText deviceSerialInput;
        EditText deviceSerialTwoInput;
        EditText nationCodeInput;
        /**
         * A TextView among the inputs; its displayed text is posted as amountReceived, with commas
         * stripped.
         */
        TextView amountReceivedText;
        EditText discountInput;
        EditText officeExpensesInput;
        EditText technicianExpensesInput;
        EditText transportationInput;
        /**
         * The three sum texts are not edited directly; at submit their displayed values are posted
         * with thousands separators removed.
         */
        TextView sumPieceText;
        TextView sumTechnicianPieceText;
        TextView sumWageText;
        EditText cashInput;
        EditText debtorInput;
        EditText accountDepositInput;

        /**
         * Posted as warranty_card_id exactly as typed.
         */
        EditText warrantyCardInput;
        ImageView backButton;
        ImageView refreshSignatureButton;
        ImageView deviceSerialIcon;
        ImageView deviceSerialTwoIcon;
        ImageView nationCodeIcon;
        ImageView guaranteeIcon;

        ImageView photoPreview1;
        ImageView photoPreview2;
        ImageView photoPreview3;

        ImageView resetPhotoButton1;
        ImageView resetPhotoButton2;
        ImageView resetPhotoButton3;

        Button verySatisfiedButton;
        Button satisfiedButton;
        Button dissatisfiedButton;
        Button confirmButton;
        Button failureButton;
        Button waitingForPartButton;
        Button canceledButton;

        Button addWageButton;
        Button addOtherWageButton;
        Button addPieceButton;
        Button addTechnicianPieceButton;

        RecyclerView pieceList;
        RecyclerView technicianPieceList;
        RecyclerView wageList;
        RecyclerView otherWageList;
    }

    /**
     * The row keeps a reference to Base.depotPieces rather than a copy, so when the bill response
     * clears and refills that list, existing rows see the new contents.
     */
    private PieceRow newPieceRow() {
        PieceRow pieceRow = new PieceRow();
        pieceRow.pieceOptions = Base.depotPieces;
        return pieceRow;
    }


    /**
     * GONE removes the buttons from the layout, so the label takes their place after a rating is
     * chosen.
     */
    private void hideSatisfactionButtons() {
        views.verySatisfiedButton.setVisibility(Button.GONE);
        views.satisfiedButton.setVisibility(Button.GONE);
        views.dissatisfiedButton.setVisibility(Button.GONE);
    }


    /**
     * Builds a name prefix such as "JPEG_<date>_<time>_", and createTempFile adds random
     * characters before ".jpg", so two shots in the same second still get different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);

        // The file goes in the app-specific external files folder; if getExternalFilesDir returns
        // null, createTempFile falls back to the system temp directory.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                Base.appContext.getExternalFilesDir("suren pics")      /* directory */
        );

        return image;
    }

    /**
     * Loads the full bitmap, divides both sides by a whole-number ratio picked from the pixel
     * count, encodes the result as WebP at quality 80, and returns it as Base64; Base64.DEFAULT
     * inserts line breaks into the text.
     */
    private String compressImageToBase64(String uri) throws IOException {
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(uri));
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Bitmap.CompressFormat format;

        boolean needResize = false;
        int ratio = 0;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The product is computed as a long so that very large width and height values cannot
        // overflow int.
        long resolution = (long) height * width;

        // scale large images down by a factor depending on the pixel count
        if (resolution < 2000000L) {
            ratio = 1;
            needResize = false;
        } else if (resolution < 6000000L) {
            ratio = 2;
            needResize = true;
        } else if (resolution < 10000000L) {
            ratio = 3;
            needResize = true;
        } else if (resolution < 18000000L) {
            ratio = 5;
            needResize = true;
        } else if (resolution < 30000000L) {
            ratio = 8;
            needResize = true;
        } else if (resolution < 40000000L) {
            ratio = 10;
            needResize = true;
        } else if (resolution < 60000000L) {
            ratio = 12;
            needResize = true;
        } else {
            // In this band the resolution is at least 60,000,000, so the ratio is at least 12 and
            // never zero; for example, 10000x8000 gives 80,000,000 / 5,000,000 = 16, which scales
            // to 625x500.
            ratio = (int) (resolution / 5000000L);
            needResize = true;
        }

        // Integer division can trim a pixel from either side, and filter=false uses
        // nearest-neighbour sampling.
        if (needResize)
            bitmap = Bitmap.createScaledBitmap(bitmap, width / ratio, height / ratio, false);

        // WEBP_LOSSY exists from API 30 on, where the plain WEBP constant is deprecated; older
        // devices use WEBP.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
            format = Bitmap.CompressFormat.WEBP_LOSSY;
        else format = Bitmap.CompressFormat.WEBP;

        bitmap.compress(format, 80, outputStream);
        // Shows the in-memory pixel size of the scaled bitmap next to the encoded size, in
        // kilobytes.
        ToastFactory.makeText(this, "size : " + (bitmap.getByteCount() / 1024) + " kb ", Toast.LENGTH_LONG).show();

        ToastFactory.makeText(this, "compressed size : " + (outputStream.size() / 1024) + " kb ", Toast.LENGTH_LONG).show();


        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }


    /**
     * Only the three photo URIs and the scan target are saved; onCreate reads them back when
     * savedInstanceState is present.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("photoUris", new String[]{photoUri1, photoUri2, photoUri3});
        outState.putString("scanTarget", scanTarget);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera branch runs only for request codes 2001 to 2003 together with RESULT_OK, so a
        // cancelled shot leaves the slot unchanged.
        if ((requestCode == 2001 || requestCode == 2002 || requestCode == 2003) && resultCode == RESULT_OK) {

            // For example, request code 2002 gives index 2, which selects photoUri2, photoData2
            // and the second preview.
            int photoIndex = requestCode - 2000;
            try {
                Bitmap bitmap = null;
                ImageView preview;
                if (photoIndex == 1) {
                    // The file is read twice: once at full size for the preview, and again inside
                    // compressImageToBase64 for the scaled upload data.
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(photoUri1));
                    photoData1 = compressImageToBase64(photoUri1);
                    hasPhoto1 = true;
                    preview = views.photoPreview1;
                    preview.setImageBitmap(bitmap);

                }
                else if (photoIndex == 2) {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(photoUri2));
                    photoData2 = compressImageToBase64(photoUri2);
                    hasPhoto2 = true;
                    preview = views.photoPreview2;
                    preview.setImageBitmap(bitmap);

                }
                else if (photoIndex == 3) {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(photoUri3));
                    photoData3 = compressImageToBase64(photoUri3);
                    hasPhoto3 = true;
                    preview = views.photoPreview3;
                    preview.setImageBitmap(bitmap);

                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        }

        // This check runs for every result, including camera results. super.onActivityResult runs
        // only when IntentIntegrator returns no scan result.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // zxing's parseActivityResult returns null for any request code other than its own, so
        // camera results reach the else branch and super.onActivityResult.
        if (result != null) {
            // Null contents mean the scanner closed without reading a code.
            if (result.getContents() == null) {
                ToastFactory.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                // "part1" also fills the first serial field, while an unmatched key fills no
                // field; the toast with the scanned value is shown either way.
                switch (scanTarget) {
                    case "serialOne":
                    case "part1":
                        views.deviceSerialInput.setText(result.getContents());
                        break;

                    case "serialTwo":
                        views.deviceSerialTwoInput.setText(result.getContents());
                        break;

                    case "nationCode":
                        views.nationCodeInput.setText(result.getContents());
                        break;
                }
                ToastHelper.showToast("مقدار: " + result.getContents(), Toast.LENGTH_SHORT);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    // start scan camera wrapper
    private void startScan(Activity activity,String target ,View view) {
        // Sets the target before launching the scanner, because the result arrives later in
        // onActivityResult, which has only scanTarget to tell it which field to fill.
        AnimationHelper.fadeInView(view);
        scanTarget = target;
        IntentIntegrator helper = new IntentIntegrator(activity);
        helper.initiateScan();
    }


    /**
     * Each instance wraps the shared loading dialog and sends one kind of request; as an inner
     * class it reads the activity's views, adapters and photo fields directly.
     */
    class ServiceRequester {
        private final AlertDialog dialog;

        public ServiceRequester(AlertDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Posts the token, the bill number, the note and the device fields; whenever the reply
         * parses with both "status" and "message", it returns to FirstActivity and shows the
         * message, whatever the status value.
         */
        private void sendWaitingRequest(String url, ServiceRequest serviceRequest) {
            ToastHelper.AppLog.info("Sam URL", url);
            RequestBuilder.post(url).setPriority(Priority.LOW).addHeaders("Content-Type", "application/x-www-form-urlencoded").addBodyParameter("token", serviceRequest.token)
                    .addBodyParameter("billNumber", serviceRequest.billNumber)
                    .addBodyParameter("technicianDescription", serviceRequest.technicianDescription)
                    .addBodyParameter("deviceModel", serviceRequest.deviceModel)
                    .addBodyParameter("deviceSerial", serviceRequest.deviceSerial)
                    .addBodyParameter("deviceSerialTwo", serviceRequest.deviceSerialTwo)
                    .addBodyParameter("nationCode", serviceRequest.nationCode)
                    .build()
                    .getAsString(new ResponseListener() {
                        // On a network or server error it logs the code and body, shows a toast
                        // and closes the dialog, leaving the user on this screen.
                        @Override
                        public void onError(ApiError anError) {
                            ToastHelper.AppLog.info("SamRes", "response => " + anError.getErrorCode() + "   " + anError.getErrorBody());
                            ToastHelper.showToast("خطا در دریافت داده\u200cها", Toast.LENGTH_SHORT);
                            dialog.cancel();
                        }

                        @Override
                        public void onResponse(String response) {
                            ToastHelper.AppLog.info("SamRes", "response: TECHNICIAN_Waiting_For_Part_SERVICE => " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                String message = jsonObject.getString("message");
                                ToastHelper.AppLog.info("SamComplete", "response: TECHNICIAN_Waiting_For_Part_SERVICE => " + message);
                                IntentLauncher.startActivityClass(FirstActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, Boolean.TRUE);
                                ToastHelper.showToast(message, Toast.LENGTH_SHORT);
                                dialog.cancel();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * Routes a waiting-for-part request through sendWaitingRequest.
         */
        private void markWaitingForPart(ServiceRequest serviceRequest) {
            sendWaitingRequest(ApiUrls.TECHNICIAN_WAITING_FOR_PART_SERVICE, serviceRequest);
        }

        /**
         * Routes a cancellation through sendCancelRequest.
         */
        private void cancelService(ServiceRequest serviceRequest) {
            sendCancelRequest(ApiUrls.TECHNICIAN_CANCELED_SERVICE, serviceRequest);
        }

        /**
         * Same body and response handling as sendWaitingRequest, but logged under the cancellation
         * label.
         */
        private void sendCancelRequest(String url, ServiceRequest serviceRequest) {
            RequestBuilder.post(url).setPriority(Priority.LOW).addHeaders("Content-Type", "application/x-www-form-urlencoded").addBodyParameter("token", serviceRequest.token)
                    .addBodyParameter("billNumber", serviceRequest.billNumber)
                    .addBodyParameter("technicianDescription", serviceRequest.technicianDescription)
                    .addBodyParameter("deviceModel", serviceRequest.deviceModel)
                    .addBodyParameter("deviceSerial", serviceRequest.deviceSerial)
                    .addBodyParameter("deviceSerialTwo", serviceRequest.deviceSerialTwo)
                    .addBodyParameter("nationCode", serviceRequest.nationCode)
                    .build()
                    .getAsString(new ResponseListener() {
                        @Override
                        public void onError(ApiError anError) {
                            ToastHelper.AppLog.info("Sam", "response => " + anError.getMessage());
                            ToastHelper.showToast("خطا در دریافت داده\u200cها", Toast.LENGTH_SHORT);
                            dialog.cancel();
                        }

                        @Override
                        public void onResponse(String response) {
                            ToastHelper.AppLog.info("SamRes", "response: TECHNICIAN_CANCELED_SERVICE => " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                String message = jsonObject.getString("message");
                                ToastHelper.AppLog.info("SamComplete", "response: TECHNICIAN_CANCELED_SERVICE => " + message);
                                IntentLauncher.startActivityClass(FirstActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, Boolean.TRUE);
                                ToastHelper.showToast(message, Toast.LENGTH_SHORT);
                                dialog.cancel();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }


        /**
         * Routes a rejection to the reject endpoint.
         */
        public void rejectService(ServiceRequest serviceRequest) {
            sendRejectRequest(ApiUrls.TECHNICIAN_REJECT_SERVICE, serviceRequest);
        }

        /**
         * A null request sends nothing; otherwise it posts the token, the bill number, the note
         * and the coordinates, where Double.toString turns 0 into "0.0".
         */
        public void sendRejectRequest(String url, ServiceRequest serviceRequest) {
            if (serviceRequest == null) {
                return;
            }

            RequestBuilder.post(url).setPriority(Priority.LOW).addHeaders("Content-Type", "application/x-www-form-urlencoded").addBodyParameter("token", serviceRequest.token)
                    .addBodyParameter("billNumber", serviceRequest.billNumber)
                    .addBodyParameter("technicianDescription", serviceRequest.technicianDescription)
                    .addBodyParameter("lat", Double.toString(serviceRequest.lat))
                    .addBodyParameter("lng", Double.toString(serviceRequest.lng))
                    .build()
                    .getAsString(new ResponseListener() {
                        @Override
                        public void onError(ApiError anError) {
                            ToastHelper.AppLog.info("Sam", "response: technicianRejectServiceObject => " + anError.getMessage());
                            dialog.cancel();
                            ToastHelper.showToast("خطا در دریافت داده\u200cها", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onResponse(String response) {
                            ToastHelper.AppLog.info("Sam", "response: technicianRejectServiceObject => " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                String message = jsonObject.getString("message");
                                IntentLauncher.startActivityClass(FirstActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, Boolean.TRUE);
                                ToastHelper.showToast(message, Toast.LENGTH_SHORT);
                                dialog.cancel();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * Entry point used by fetchBillDetails to load the bill.
         */
        public void fetchBill(String token, String billNumber) {
            postFetchBill(ApiUrls.TECHNICIAN_SERVICE_INFO, token, billNumber);
        }


        /**
         * On error the screen is left for FirstActivity. On a reply with status 1 it starts the
         * wage request, rebuilds the depot list and Base.serviceInfo, then fills the views; any
         * other status shows the server message and NoDataFragment.
         */
        public void postFetchBill(String url, String token, String billNumber) {
            RequestBuilder.post(url).setPriority(Priority.LOW)
                    .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                    .addBodyParameter("token", token)
                    .addBodyParameter("billNumber", billNumber)
                    .build()
                    .getAsString(new ResponseListener() {
                        @Override
                        public void onError(ApiError anError) {
                            dialog.cancel();
                            ToastHelper.showToast("خطا در دریافت داده\u200cها", Toast.LENGTH_SHORT);
                            IntentLauncher.startActivityClass(FirstActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, Boolean.TRUE);

                        }

                        @Override
                        public void onResponse(String response) {
                            ToastHelper.AppLog.info("Sam", "onResponse: billNumber => " + response);
                            DepotPiece depotItem;

                            // Cleared before parsing, so the options seen by piece rows never mix
                            // two bills' depots.
                            Base.depotPieces.clear();
                            try {
                                JSONObject jsonBillObject = new JSONObject(response);
                                Log.d("SamRes", jsonBillObject.toString());
                                int status = jsonBillObject.getInt("status");
                                if (status == 1) {
                                    // The wage request is started before the rest of this reply is
                                    // parsed, so it runs even if a later key is missing; both
                                    // responses cancel the same dialog.
                                    loadTechnicianWages(token);
                                    JSONArray technicianDepotArray = jsonBillObject.getJSONArray("technicianDepotList");
                                    depotItem = new DepotPiece();
                                    // Index 0 of the options is a blank DepotPiece added ahead of
                                    // the real depot entries.
                                    Base.depotPieces.add(depotItem);

                                    for (int i = 0; i < technicianDepotArray.length(); i++) {
                                        Log.d("SamRes", String.valueOf(i));

                                        JSONObject technicianDepot = technicianDepotArray.getJSONObject(i);
                                        depotItem = new DepotPiece();
                                        depotItem.id = technicianDepot.getInt("id");
                                        depotItem.depotName = technicianDepot.getString("depot_name");
                                        depotItem.depotCode = technicianDepot.getString("depot_code");
                                        String value = "0";
                                        // piece_number is optional: a missing key makes getString
                                        // throw, and the catch stores "0".
                                        try {
                                            value = technicianDepot.getString("piece_number");
                                            if (value == null) {
                                                value = "0";
                                            }
                                            depotItem.pieceNumber = value;
                                        } catch (Exception e) {

                                            depotItem.pieceNumber = "0";
                                        }



                                        // price_free is handled the same way, defaulting to "0".
                                        try {
                                            value = technicianDepot.getString("price_free");
                                            if (value == null) {
                                                value = "0";
                                            }
                                            depotItem.priceFree = value;
                                        } catch (Exception e) {

                                            depotItem.priceFree = "0";
                                        }
                                        Base.depotPieces.add(depotItem);
                                    }

                                    // Every key in technicianServiceInfo is required; a missing
                                    // one throws JSONException, which skips the view filling
                                    // below.
                                    JSONObject technicianInfo = jsonBillObject.getJSONObject("technicianServiceInfo");
                                    Base.serviceInfo = new ServiceInfo();

                                    Base.serviceInfo.id = technicianInfo.getInt("id");
                                    Base.serviceInfo.statusCode = technicianInfo.getString("status_code");
                                    Base.serviceInfo.statusName = technicianInfo.getString("status_name");
                                    Base.serviceInfo.customerFullName = technicianInfo.getString("costumer_full_name");
                                    Base.serviceInfo.billNumber = technicianInfo.getString("bill_number");
                                    Base.serviceInfo.operationCode = technicianInfo.getString("operation_code");
                                    Base.serviceInfo.operationName = technicianInfo.getString("operation_name");
                                    Base.serviceInfo.productBrandCode = technicianInfo.getString("product_brand_code");
                                    Base.serviceInfo.productBrandName = technicianInfo.getString("product_brand_name");
                                    Base.serviceInfo.productTypeCode = technicianInfo.getString("product_type_code");
                                    Base.serviceInfo.productTypeName = technicianInfo.getString("product_type_name");
                                    Base.serviceInfo.customerPhone = technicianInfo.getString("costumer_phone_number");
                                    Base.serviceInfo.customerMobile = technicianInfo.getString("costumer_mobile_number");
                                    Base.serviceInfo.customerAddress = technicianInfo.getString("customer_address");
                                    Base.serviceInfo.customerDescription = technicianInfo.getString("customer_description");
                                    Base.serviceInfo.subscriptionNumber = technicianInfo.getString("subscription_number");
                                    Base.serviceInfo.technicianId = technicianInfo.getString("technician_id");
                                    Base.serviceInfo.technicianFullName = technicianInfo.getString("technician_full_name");
                                    Base.serviceInfo.serviceDescription = technicianInfo.getString("service_description");
                                    Base.serviceInfo.parts = technicianInfo.getString("parts");
                                    Base.serviceInfo.price = technicianInfo.getString("price");
                                    Base.serviceInfo.officePart = technicianInfo.getString("office_part");
                                    Base.serviceInfo.technicianTransportation = technicianInfo.getString("technician_transportation");
                                    Base.serviceInfo.otherCosts = technicianInfo.getString("other_costs");
                                    Base.serviceInfo.deviceSerial = technicianInfo.getString("device_serial");
                                    Base.serviceInfo.serialTwo = technicianInfo.getString("serial_two");
                                    Base.serviceInfo.productModelName = technicianInfo.getString("product_model_name");
                                    Base.serviceInfo.nationCode = technicianInfo.getString("nation_code");
                                    Base.serviceInfo.customerSatisfaction = technicianInfo.getString("customer_satisfaction");
                                    Base.serviceInfo.customerSignature = technicianInfo.getString("customer_signature");
                                    Base.serviceInfo.latlng = technicianInfo.getString("latlng");
                                    Base.serviceInfo.confirmation = technicianInfo.getString("confirmation");
                                    Base.serviceInfo.recordSoroushan = technicianInfo.getString("record_soroushan");

                                    // getBoolean accepts JSON true or false, and also the strings
                                    // "true" and "false".
                                    Base.serviceInfo.guarantee = technicianInfo.getBoolean("guarantee");
                                    Base.serviceInfo.orderCreatedAt = technicianInfo.getString("order_created_at");

                                } else {
                                    String message = jsonBillObject.getString("message");
                                    ToastFactory.makeText(Base.appContext, message, Toast.LENGTH_LONG).show();
                                    ServerApi.showFragment(NoDataFragment.class);
                                    return;
                                }

                                // The piece adapters are created here, so the add-piece buttons
                                // only work after a successful bill response.
                                if (Base.serviceInfo != null) {
                                    pieceAdapter = new PieceAdapter(pieceRows);
                                    views.pieceList.setAdapter(pieceAdapter);
                                    pieceAdapter.notifyDataSetChanged();
                                    technicianPieceAdapter = new TechnicianPieceAdapter(technicianPieces);
                                    views.technicianPieceList.setAdapter(technicianPieceAdapter);
                                    technicianPieceAdapter.notifyDataSetChanged();
                                    views.customerNameText.setText(Base.serviceInfo.customerFullName);
                                    views.subscriptionText.setText(Base.serviceInfo.subscriptionNumber);
                                    views.invoiceNumberText.setText(Base.serviceInfo.billNumber);
                                    views.typeOperationText.setText(Base.serviceInfo.operationName);
                                    views.productBrandText.setText(Base.serviceInfo.productBrandName);
                                    views.productTypeText.setText(Base.serviceInfo.productTypeName);
                                    PersianDate persianDate = new PersianDate();
                                    // order_created_at is passed through
                                    // PersianDate.formatDateTime before display.
                                    views.acceptanceDateText.setText(persianDate.formatDateTime(Base.serviceInfo.orderCreatedAt));
                                    views.customerMobileText.setText(Base.serviceInfo.customerMobile);
                                    views.customerPhoneText.setText(Base.serviceInfo.customerPhone);
                                    views.customerDescriptionText.setText(Base.serviceInfo.customerDescription);
                                    views.customerAddressText.setText(Base.serviceInfo.customerAddress);

                                    // INVISIBLE hides the icon but keeps its space in the layout.
                                    if (Base.serviceInfo.guarantee){ views.guaranteeIcon.setVisibility(View.VISIBLE);}
                                    else {views.guaranteeIcon.setVisibility(View.INVISIBLE);}

                                    dialog.cancel();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * Routes a completion to the complete-service endpoint.
         */
        final void completeService(ServiceRequest serviceRequest) {
            sendCompleteRequest(ApiUrls.TECHNICIAN_COMPLETE_SERVICE, serviceRequest);
        }

        /**
         * Builds three JSON arrays (office parts, technician parts and wages) from the row views
         * and models, then posts them with the photos, payments and device fields. A single
         * incomplete technician part aborts the whole submission; other bad rows are only skipped.
         */
        public void sendCompleteRequest(String url, ServiceRequest serviceRequest) {

            if (serviceRequest == null) {
                return;
            }
            JSONArray jsonPieceArray = new JSONArray();
            JSONArray jsonTechnicianPieceArray = new JSONArray();
            PieceAdapter adapterPiece = (PieceAdapter) views.pieceList.getAdapter();
            // Reads the count box and the guarantee checkbox from each row's bound view holder;
            // rows with no selected depot piece are skipped, and a blank or non-numeric count
            // throws, which logs the error and drops that row.
            for (int i = 0; i < adapterPiece.getItemCount(); i++) {
                try {
                    EditText edtNumberPieces = adapterPiece.getPieces().get(i).holder.itemView.findViewById(R.id.edtServiceNumberPieces);
                    CheckBox pieceCheckGuarantee = adapterPiece.getPieces().get(i).holder.itemView.findViewById(R.id.pice_guarantee_check);
                    DepotPiece depotPiece = adapterPiece.getPieces().get(i).selectedPiece;
                    if (depotPiece != null) {
                        int pieceNum = Integer.parseInt(String.valueOf(edtNumberPieces.getText()));
                        ToastHelper.AppLog.info("SamTest", "piceNum=> " + pieceNum);
                        boolean guarantee = pieceCheckGuarantee.isChecked();
                        JSONObject jsonServicePieceObject = new JSONObject();
                        jsonServicePieceObject.put("technicianDepotId", depotPiece.id);
                        jsonServicePieceObject.put("name", depotPiece.depotName);
                        jsonServicePieceObject.put("code", depotPiece.depotCode);
                        jsonServicePieceObject.put("number", pieceNum);
                        // Price, status and date come from the selected DepotPiece; the guarantee
                        // flag comes from the row's checkbox.
                        jsonServicePieceObject.put("price", depotPiece.priceFree);
                        jsonServicePieceObject.put("status", depotPiece.status);
                        jsonServicePieceObject.put("date", depotPiece.date);
                        jsonServicePieceObject.put("PiceIsGuarantee", guarantee);
                        jsonPieceArray.put(jsonServicePieceObject);
                    }
                } catch (Exception e) {
                    Log.e("send completion Sam", "sendDataCompleteTakenOrCoordinatedService: ", e);
                }
            }
            // Validate technicianPiece input
            for (TechnicianPiece technicianPiece : serviceRequest.technicianPieces) {
                try {
                    // A row whose count is 0 is skipped silently, which gives the user a way to
                    // drop a row.
                    if (technicianPiece.pieceNumber != 0 && String.valueOf(technicianPiece.pieceNumber) != "" && String.valueOf(technicianPiece.pieceNumber) != "0") {
                        // A row with a count needs a non-empty name and a sale and buy price above
                        // 0; otherwise the user gets a toast, the dialog closes and nothing is
                        // posted.
                        if (!"".equals(technicianPiece.pieceName) && technicianPiece.piecePrice > 0 && technicianPiece.buyPrice > 0 && String.valueOf(technicianPiece.piecePrice) != "" && String.valueOf(technicianPiece.buyPrice) != "") {
                            JSONObject jsonTechnicianPieceObject = new JSONObject();
                            jsonTechnicianPieceObject.put("technicianToken", technicianPiece.token);
                            jsonTechnicianPieceObject.put("technicianCode", technicianPiece.code);
                            jsonTechnicianPieceObject.put("servicePieceCodeTechnician", technicianPiece.pieceCode);
                            jsonTechnicianPieceObject.put("servicePieceNameTechnician", technicianPiece.pieceName);
                            jsonTechnicianPieceObject.put("servicePieceNumberTechnician", technicianPiece.pieceNumber);
                            jsonTechnicianPieceObject.put("servicePiecePriceTechnician", technicianPiece.piecePrice);
                            jsonTechnicianPieceObject.put("servicePieceSumPriceTechnician", technicianPiece.sumPrice);
                            jsonTechnicianPieceObject.put("servicePieceBuyPriceTechnician", technicianPiece.buyPrice);
                            jsonTechnicianPieceArray.put(jsonTechnicianPieceObject);
                        } else {
                            ToastHelper.showToast("لطفا اطلاعات قطعه تکنسین را به صورت کامل وارد کنید یا برای حذف آن تعداد آن را صفر قرار دهید", Toast.LENGTH_LONG);
                            dialog.cancel();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONArray jsonWageArray = new JSONArray();
            // Wage rows are read through the RecyclerView's adapter, so the list must have its
            // adapter attached from the wage response.
            ServiceWageAdapter adapter = (ServiceWageAdapter) views.wageList.getAdapter();
            int totalGuaranteeWage = 0;

            for (int i = 0; i < adapter.getItemCount(); i++) {
                try {
                    EditText edtWageNumber;

                    TechnicianWage wage;
                    edtWageNumber = adapter.getItems().get(i).holder.itemView.findViewById(R.id.edtWageNumber);
                    wage = adapter.getItems().get(i).wage;
                    CheckBox wageCheckGuarantee = adapter.getItems().get(i).holder.itemView.findViewById(R.id.wage_guarantee_check);
                    // A row with no wage chosen is skipped.
                    if (wage == null) {
                        continue;
                    }
                    int wageNumber = Integer.parseInt(String.valueOf(edtWageNumber.getText()));
                    boolean isGuarantee = wageCheckGuarantee.isChecked();
                    // The guarantee price is used only when the bill itself is under guarantee and
                    // the row's box is ticked; in every other case the regular price applies.
                    int wagePrice = Base.serviceInfo.guarantee && isGuarantee
                            ? wage.priceGuarantee
                            : wage.price;
                    // The total adds each row's unit price once and does not multiply by the
                    // count: ticked rows priced 150000 with a count of 2 and 80000 with a count of
                    // 1 add up to 230000.
                    if (Base.serviceInfo.guarantee && isGuarantee) {
                        totalGuaranteeWage += wagePrice;
                    }

                    int wageDeviceType = wage.deviceType;
                    int wageId = wage.technicianWageId;

                    String wageName = wage.title;
                    String wageCreationTime = wage.createdAt;
                    String wageLastUpdateTime = wage.updatedAt;
                    String wageDeviceTypeCategoryName = wage.deviceTypeCategoryName;
                    // The row is sent only when price, id and count are all non-zero and the title
                    // is non-empty; a guaranteed row whose priceGuarantee defaulted to 0 is
                    // therefore left out.
                    if (wagePrice != 0 && wageId != 0 && wageNumber != 0 && !ServerApi.isEmpty(wageName)) {
                        Log.d("send completion Sam", wageName);
                        JSONObject jsonWageObject = new JSONObject();
                        jsonWageObject.put("WageId", wageId);
                        jsonWageObject.put("WageNum", wageNumber);
                        jsonWageObject.put("WagePrice", wagePrice);
                        jsonWageObject.put("WageDeviceType", wageDeviceType);
                        jsonWageObject.put("WageName", wageName);
                        jsonWageObject.put("WageCreationTime", wageCreationTime);
                        jsonWageObject.put("WageLastUpdateTime", wageLastUpdateTime);
                        jsonWageObject.put("WageDeviceTypeCategroyName", wageDeviceTypeCategoryName);
                        jsonWageObject.put("WageIsGuarantee", isGuarantee);
                        jsonWageArray.put(jsonWageObject);
                    }
                } catch (Exception e) {
                    Log.e("send completion Sam", "sendDataCompleteTakenOrCoordinatedService: ", e);
                }
            }
            // Free-form wage rows take their name, count and price from text boxes; a blank or
            // non-numeric count or price throws, which logs the error and skips that row.
            WageAdapter otherWageAdapter = (WageAdapter) views.otherWageList.getAdapter();
            for (int index = 0; index < otherWageAdapter.getItemCount(); index++) {
                try {
                    EditText edtWageNumber, edtWagePrice, edtWageName;
                    edtWageNumber = otherWageAdapter.getItems().get(index).holder.itemView.findViewById(R.id.edtWageNumber);
                    edtWageName = otherWageAdapter.getItems().get(index).holder.itemView.findViewById(R.id.edtWageName);
                    edtWagePrice = otherWageAdapter.getItems().get(index).holder.itemView.findViewById(R.id.edtWagePrice);
                    int wageNumber = Integer.parseInt(String.valueOf(edtWageNumber.getText()));
                    // Thousands separators are stripped before parsing, so a typed "250,000"
                    // becomes 250000.
                    int wagePrice = Integer.parseInt(NumberFormatUtil.removeCommas(String.valueOf(edtWagePrice.getText())));

                    // The name always starts with a fixed prefix ahead of the typed text.
                    String wageName = "سایر :" + edtWageName.getText().toString();

                    if (wagePrice != 0 && wageNumber != 0 && !ServerApi.isEmpty(wageName)) {

                        Log.d("send completion robin2", wageName);
                        JSONObject jsonWageObject = new JSONObject();
                        // A WageId of -1 and empty metadata fields mark free-form wages in the
                        // shared wage list.
                        jsonWageObject.put("WageId", -1);
                        jsonWageObject.put("WageNum", wageNumber);
                        jsonWageObject.put("WagePrice", wagePrice);
                        jsonWageObject.put("WageDeviceType", "");
                        jsonWageObject.put("WageName", wageName);
                        jsonWageObject.put("WageCreationTime", "");
                        jsonWageObject.put("WageLastUpdateTime", "");
                        jsonWageObject.put("WageDeviceTypeCategroyName", "");
                        jsonWageArray.put(jsonWageObject);
                    }
                } catch (Exception e) {
                    Log.e("send completion sam", "sendDataCompleteTakenOrCoordinatedService: ", e);
                }
            }


            // Slots that were never captured, or were reset, are sent as "no_image", whatever text
            // photoData still holds.
            if (!hasPhoto1) {
                photoData1 = "no_image";
            }
            if (!hasPhoto2) {
                photoData2 = "no_image";
            }
            if (!hasPhoto3) {
                photoData3 = "no_image";
            }


            ToastHelper.showToast(String.valueOf(serviceRequest.hashName.length()), Toast.LENGTH_LONG);

            // The money fields are posted as currently displayed with commas removed, and the sums
            // come from the text views rather than being recalculated here; the guarantee wage
            // total goes as a decimal string.
            RequestBuilder.post(url).setPriority(Priority.LOW).addHeaders("Content-Type", "application/x-www-form-urlencoded").addBodyParameter("token", serviceRequest.token)
                    .addBodyParameter("billNumber", serviceRequest.billNumber).addBodyParameter("hashName", serviceRequest.hashName)
                    .addBodyParameter("technicianDescription", serviceRequest.technicianDescription)
                    .addBodyParameter("deviceModel", serviceRequest.deviceModel)
                    .addBodyParameter("deviceSerial", serviceRequest.deviceSerial)
                    .addBodyParameter("deviceSerialTwo", serviceRequest.deviceSerialTwo)
                    .addBodyParameter("nationCode", serviceRequest.nationCode)
                    .addBodyParameter("guarantee", String.valueOf(serviceRequest.guarantee))
                    .addBodyParameter("service_taken_pic1", photoData1)
                    .addBodyParameter("service_taken_pic2", photoData2)
                    .addBodyParameter("service_taken_pic3", photoData3)
                    .addBodyParameter("servicePieceList", jsonPieceArray.toString())
                    .addBodyParameter("servicePieceTechnicianList", jsonTechnicianPieceArray.toString())
                    .addBodyParameter("warranty_card_id", views.warrantyCardInput.getText().toString())
                    .addBodyParameter("priceTransportationTechnician", serviceRequest.transportationPrice)
                    .addBodyParameter("otherpriceOffice", NumberFormatUtil.removeCommas(views.officeExpensesInput.getText().toString()))
                    .addBodyParameter("otherpriceTechnician", NumberFormatUtil.removeCommas(views.technicianExpensesInput.getText().toString()))
                    .addBodyParameter("discount", NumberFormatUtil.removeCommas(views.discountInput.getText().toString()))
                    .addBodyParameter("servicePieceTotalPriceTechnician", NumberFormatUtil.removeCommas(views.sumTechnicianPieceText.getText().toString()))
                    .addBodyParameter("servicePieceTotalPrice", NumberFormatUtil.removeCommas(views.sumPieceText.getText().toString()))
                    .addBodyParameter("serviceWageTotalPrice", NumberFormatUtil.removeCommas(views.sumWageText.getText().toString()))
                    .addBodyParameter("wageTotalPriceGuarantee", String.valueOf(totalGuaranteeWage))
                    .addBodyParameter("amountReceived", NumberFormatUtil.removeCommas(views.amountReceivedText.getText().toString()))
                    .addBodyParameter("cash", NumberFormatUtil.removeCommas(views.cashInput.getText().toString()))
                    .addBodyParameter("accountDeposit", NumberFormatUtil.removeCommas(views.accountDepositInput.getText().toString()))
                    .addBodyParameter("debtor", NumberFormatUtil.removeCommas(views.debtorInput.getText().toString()))
                    .addBodyParameter("serviceWageList", jsonWageArray.toString())
                    .addBodyParameter("customerSatisfaction", serviceRequest.customerSatisfaction).addBodyParameter("lat", Double.toString(serviceRequest.lat))
                    .addBodyParameter("lng", Double.toString(serviceRequest.lng))
                    .build().getAsString(new ResponseListener() {
                        // On error the user stays on the form with all entries intact, after a
                        // toast and with the dialog closed.
                        @Override
                        public void onError(ApiError anError) {
                            ToastHelper.AppLog.info("Sam", "response => " + anError.getMessage());
                            ToastHelper.showToast("خطا در دریافت داده\u200cها", Toast.LENGTH_SHORT);
                            dialog.cancel();
                        }

                        // A reply that parses with "status" and "message" returns to FirstActivity
                        // and shows the message, whatever the status value.
                        @Override
                        public void onResponse(String response) {
                            ToastHelper.AppLog.info("Sam", "response: TECHNICIAN_COMPLETE_SERVICE => " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                String message = jsonObject.getString("message");
                                IntentLauncher.startActivityClass(FirstActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, Boolean.TRUE);
                                ToastHelper.showToast(message, Toast.LENGTH_SHORT);
                                dialog.cancel();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
