/*
 * Robolectric tests for the service-completion screen, each driven against a local ApiServer that
 * answers the bill-info and wage-list requests the screen sends on start and records the forms it
 * posts. Static helpers (bill, open, start, row, type, choose, click, fill) are public so other
 * tests can build the same screen state. A test opens the screen, fills rows and fields through
 * the real views, lets the main looper run after each entry, then checks the on-screen sums, the
 * posted form from confirm, the toast and the next started activity. Each test gets a fresh server
 * in setUp, and tearDown closes the one current at the end.
 */
package project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import app.config.ApiUrls;
import app.screens.NoDataFragment;
import app.screens.OfflineFragment;
import ir.baserv.mrkaar.R;
import project.main.Base;
import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompletionDeterminingTakenOrCoordinatedServiceActivityTest {
    /**
     * A single wage, id 4, with a normal price of 500,000 and a guarantee price of 300,000. A
     * ticked guarantee box sends the latter as WagePrice in the confirm test.
     */
    static final String WAGES = "{\"status\":1,\"technicianWageList\":[{\"technician_wage_id\":4,\"technician_wage_title\":\"Repair\","
            + "\"technician_wage_price\":500000,\"price_guarantee\":300000,\"device_type\":2,\"device_type_category_name\":\"Washer\","
            + "\"created_at\":\"c\",\"updated_at\":\"u\"}]}";
    /**
     * Replaced mid-test where a second screen needs a fresh or absent server; tearDown closes
     * whichever instance is held last.
     */
    private ApiServer server;

    /** The bill: one depot piece (Motor, 200,000 each) and a service under guarantee or not. */
    public static String bill(boolean guarantee) throws Exception {
        JSONObject info = new JSONObject();
        // Every header field is set to "v_" plus its own key, so a shown value such as
        // v_bill_number identifies which key fed it.
        for (String k : ("status_code status_name bill_number operation_code operation_name product_brand_code product_brand_name "
                + "product_type_code product_type_name costumer_phone_number costumer_mobile_number customer_address customer_description "
                + "subscription_number technician_id technician_full_name service_description parts price office_part "
                + "technician_transportation other_costs device_serial serial_two product_model_name nation_code customer_satisfaction "
                + "customer_signature latlng confirmation record_soroushan").split(" "))
            info.put(k, "v_" + k);
        info.put("id", 9).put("costumer_full_name", "Sara").put("guarantee", guarantee).put("order_created_at", "2024-03-20 10:00:00");
        // The depot piece's number and price are sent as strings ("3", "200000"); the sums
        // elsewhere treat Motor as 200,000 per piece.
        return "{\"status\":1,\"technicianDepotList\":[{\"id\":7,\"depot_name\":\"Motor\",\"depot_code\":\"M1\",\"piece_number\":\"3\","
                + "\"price_free\":\"200000\"}],\"technicianServiceInfo\":" + info + "}";
    }

    /** Opens the screen as a taken/coordinated row does and lets the bill and the wage list arrive. */
    public static CompletionDeterminingTakenOrCoordinatedServiceActivity open(ApiServer server, String bill) {
        // Answers are registered before the activity starts, because the screen sends both
        // requests as soon as it is set up.
        server.answer(ApiUrls.TECHNICIAN_SERVICE_INFO, bill).answer(ApiUrls.TECHNICIAN_WAGE_LIST, WAGES);
        var a = start();
        server.await(ApiUrls.TECHNICIAN_SERVICE_INFO);
        server.await(ApiUrls.TECHNICIAN_WAGE_LIST);
        return a;
    }

    static CompletionDeterminingTakenOrCoordinatedServiceActivity start() {
        // Mode 0 is MODE_PRIVATE. The token is committed before the activity is built, and
        // loadFillsHeaderAndBothSpinners checks that the bill request carries it as "tk" together
        // with the billNumber extra "B-17".
        RuntimeEnvironment.getApplication().getSharedPreferences("prefsbaserv", 0).edit().putString("token", "tk").commit();
        return Robolectric.buildActivity(CompletionDeterminingTakenOrCoordinatedServiceActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), CompletionDeterminingTakenOrCoordinatedServiceActivity.class).putExtra("billNumber", "B-17")).setup().get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Row i of the list, laid out. */
    public static View row(Activity a, int list, int i) {
        RecyclerView l = a.findViewById(list);
        // findViewHolderForAdapterPosition returns null until that position is laid out, so this
        // waits before dereferencing; a position that never appears keeps the wait going.
        ApiServer.idleUntil(() -> l.findViewHolderForAdapterPosition(i) != null);
        return l.findViewHolderForAdapterPosition(i).itemView;
    }

    public static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
        // Runs queued main-thread work so text watchers and sum updates have finished before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void choose(View row, int spinner, int pos) {
        ((Spinner) row.findViewById(spinner)).setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks happen in argument order, which sets the order rows appear when add buttons are
     * passed.
     */
    public static void click(Activity a, int... ids) {
        for (int id : ids)
            a.findViewById(id).performClick();
    }

    /** Adds one row to each list: Repair x2, Fix 1 x 50,000, Motor x1, Belt 3 x 30,000 (bought at 25,000). */
    public static View[] fill(Activity a) {
        // Each add button appends one empty row, so every list's row 0 is the one filled below.
        click(a, R.id.btnAddServiceWage, R.id.btnAddServiceOtherWage, R.id.btnAddServicePiece, R.id.btnAddServicePieceTechnician);
        View[] rows = {row(a, R.id.lstServiceWage, 0), row(a, R.id.lstServiceOtherWage, 0), row(a, R.id.lstServicePiece, 0),
                row(a, R.id.lstServicePieceTechnician, 0)};
        // Position 1 is chosen because position 0 of each spinner is a fixed prompt entry and the
        // loaded names start at 1.
        choose(rows[0], R.id.service_wages_s_spinner, 1);
        type(rows[0], R.id.edtWageNumber, "2");
        type(rows[1], R.id.edtWageName, "Fix");
        type(rows[1], R.id.edtWageNumber, "1");
        type(rows[1], R.id.edtWagePrice, "50000");
        choose(rows[2], R.id.service_pice_s_spinner, 1);
        type(rows[2], R.id.edtServiceNumberPieces, "1");
        type(rows[3], R.id.edtServiceNamePiecesTechnician, "Belt");
        type(rows[3], R.id.edtServiceNumberPiecesTechnician, "3");
        type(rows[3], R.id.edtServicePricePiecesTechnician, "30000");
        type(rows[3], R.id.edtServicePricePiecesTechnicianBuy, "25000");
        return rows;
    }

    private Map<String, String> confirm(Activity a) {
        click(a, R.id.btnServiceConfirmationService);
        // Returns the form the screen posted to the complete-service URL, so callers can assert on
        // each field sent.
        return server.await(ApiUrls.TECHNICIAN_COMPLETE_SERVICE);
    }

    private static String values(Object o, String... keys) {
        // Accepts either a posted form map or a JSON object. opt returns null for a missing key
        // and the StringBuilder writes it as "null", so an absent field shows up as a mismatch
        // rather than an exception.
        JSONObject j = o instanceof Map ? new JSONObject((Map<?, ?>) o) : (JSONObject) o;
        StringBuilder s = new StringBuilder();
        for (String k : keys)
            s.append(j.opt(k)).append(' ');
        return s.toString().trim();
    }

    private static void home(Activity a) {
        // getNextStartedActivity removes the intent it returns, so a second call checks the next
        // start rather than this one.
        assertEquals(FirstActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        // Granted for every test, so clicks on the photo slots and scan icons are not held back by
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void loadFillsHeaderAndBothSpinners() throws Exception {
        var a = open(server, bill(true));
        // Checks the request form, not the screen: the stored token and the billNumber extra,
        // joined by a space.
        assertEquals("tk B-17", values(server.form(ApiUrls.TECHNICIAN_SERVICE_INFO), "token", "billNumber"));
        assertEquals("B-17", text(a, R.id.txtServiceTitleInvoiceNumber));
        assertEquals("Sara", text(a, R.id.txtServiceCustomerName));
        assertEquals("v_bill_number", text(a, R.id.txtServiceInvoiceNumber));
        assertEquals("v_costumer_mobile_number", text(a, R.id.txtServiceCustomerMobile));
        // The acceptance date is shown converted from order_created_at rather than as the raw
        // string; only its leading year is checked.
        assertTrue(text(a, R.id.txtServiceAcceptanceDate).startsWith("1403"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.service_guarantee_icon).getVisibility());

        click(a, R.id.btnAddServicePiece, R.id.btnAddServiceWage);
        Spinner pieces = row(a, R.id.lstServicePiece, 0).findViewById(R.id.service_pice_s_spinner);
        Spinner wages = row(a, R.id.lstServiceWage, 0).findViewById(R.id.service_wages_s_spinner);
        // Position 0 of each spinner is a fixed prompt, and the depot and wage names loaded from
        // the server follow it.
        assertEquals("انتخاب کنید Motor", pieces.getItemAtPosition(0) + " " + pieces.getItemAtPosition(1));
        assertEquals("انتخاب کنید Repair", wages.getItemAtPosition(0) + " " + wages.getItemAtPosition(1));
    }

    @Test
    public void loadFailuresShowTheirScreens() throws Exception {
        // A status of 0 makes the screen toast the server's message and put NoDataFragment into
        // the container.
        server.answer(ApiUrls.TECHNICIAN_SERVICE_INFO, "{\"status\":0,\"message\":\"no such bill\"}");
        var a = start();
        server.await(ApiUrls.TECHNICIAN_SERVICE_INFO);
        assertEquals("no such bill", ShadowToast.getTextOfLatestToast());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.relativeContainerView) instanceof NoDataFragment);

        // The bill arrives, then the server is gone when the wage list is asked for.
        server.close();
        // Only the bill is answered here. The test polls until the bill form arrives, waits
        // briefly, then closes the server so the wage-list request fails and OfflineFragment
        // appears.
        server = new ApiServer().answer(ApiUrls.TECHNICIAN_SERVICE_INFO, bill(false));
        var b = start();
        while (server.form(ApiUrls.TECHNICIAN_SERVICE_INFO) == null)
            Thread.sleep(10);
        Thread.sleep(500);
        server.close();
        ApiServer.idleUntil(() -> b.getSupportFragmentManager().findFragmentById(R.id.relativeContainerView) instanceof OfflineFragment);
        // No bill at all: back home.
        var c = start();
        // peekNextStartedActivity leaves the intent queued, so home(c) can still take and check
        // it.
        ApiServer.idleUntil(() -> shadowOf(c).peekNextStartedActivity() != null);
        home(c);
    }

    @Test
    public void rowsAreAddedToTheirListsAndFeedTheSums() throws Exception {
        var a = open(server, bill(true));
        View[] rows = fill(a);
        // The sums trace as follows: wages 2 × 500,000 + 1 × 50,000 = 1,050,000; pieces 1 ×
        // 200,000; technician pieces 3 × 30,000 = 90,000. The amount received adds the three:
        // 1,340,000.
        assertEquals("1,050,000 200,000 90,000", text(a, R.id.txtsumwage) + " " + text(a, R.id.txtsumpice) + " " + text(a, R.id.txtsumtechpice));
        assertEquals("1,340,000", text(a, R.id.edtServiceAmountReceived));
        // An other wage whose name is cleared adds nothing.
        type(rows[1], R.id.edtWageName, "");
        // With the other wage's name empty, its 50,000 drops out, leaving only 2 × 500,000.
        assertEquals("1,000,000", text(a, R.id.txtsumwage));
        type(rows[1], R.id.edtWageName, "Fix");
        type(row(a, R.id.lstServicePiece, 0), R.id.edtServiceNumberPieces, "2");
        // Raising Motor to 2 adds another 200,000: 1,340,000 + 200,000 = 1,540,000.
        assertEquals("1,540,000", text(a, R.id.edtServiceAmountReceived));

        // Ten rows at most; each new row comes last and the earlier ones keep their entries.
        for (int i = 0; i < 10; i++)
            click(a, R.id.btnAddServicePiece);
        // Ten clicks on top of the one row already added would make eleven; the count stays at 10,
        // and the refusal shows as a toast.
        assertEquals(10, ((RecyclerView) a.findViewById(R.id.lstServicePiece)).getAdapter().getItemCount());
        assertEquals("بیشتر از 10 قطعه (دفتر) نمی توانید تعریف کنید!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) row(a, R.id.lstServicePiece, 0).findViewById(R.id.edtServiceNumberPieces)).getText().toString());
    }

    /** Android's MediaStore decodes the picture's file; Robolectric's hands back a fixed 100x100 one. */
    @Implements(MediaStore.Images.Media.class)
    public static class PictureFileShadow {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            // Reads the whole file named by the URI's path and decodes it. BitmapFactory returns
            // null when the bytes are not an image.
            byte[] file = Files.readAllBytes(new File(uri.getPath()).toPath());
            return BitmapFactory.decodeByteArray(file, 0, file.length);
        }
    }

    @Test
    @Config(shadows = PictureFileShadow.class)
    public void photosGoToTheCameraAndComeBackShrunkAsBase64() throws Exception {
        var a = open(server, bill(false));
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        // Robolectric's package manager resolves no camera by default; this entry lets the capture
        // intent resolve to a started activity.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        int[] slots = {R.id.layout_take_pic_1, R.id.layout_take_pic_2, R.id.layout_take_pic_3};
        IntentForResult second = null;
        for (int i = 0; i < 3; i++) {
            click(a, slots[i]);
            IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
            // Each slot starts ACTION_IMAGE_CAPTURE with its own request code: 2001, 2002 and 2003
            // for slots one to three.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " " + (2001 + i), shot.intent.getAction() + " " + shot.requestCode);
            // The output URI comes from the app's file provider authority, so the camera writes
            // into a file the app owns.
            assertEquals("ir.baserv.mrkaar.provider", ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
            // Only the second slot's request is kept; its output URI and request code are reused
            // after the screen is recreated.
            second = i == 1 ? shot : second;
        }
        // The camera writes a 2000x1500 picture (3 MP: halved) into the second slot's file.
        Uri out = second.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file goes into the screen's "suren pics" external directory under the URI's last
        // path segment, which is the file behind the output URI.
        try (FileOutputStream file = new FileOutputStream(new File(a.getExternalFilesDir("suren pics"), out.getLastPathSegment()))) {
            // 2000 × 1500 is 3,000,000 pixels. The posted picture is expected at 1000 × 750, each
            // side halved.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // Android ends the app while the camera runs and brings the screen back from its saved state.
        Bundle saved = new Bundle();
        // Saving and rebuilding from the bundle gives a new activity instance. That instance asks
        // for the bill and wages again, which is why both are awaited.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, saved);
        a = Robolectric.buildActivity(CompletionDeterminingTakenOrCoordinatedServiceActivity.class, a.getIntent()).setup(saved).get();
        server.await(ApiUrls.TECHNICIAN_SERVICE_INFO);
        server.await(ApiUrls.TECHNICIAN_WAGE_LIST);
        // The result carries no data intent, so the new instance can find the picture only through
        // what it restored from the saved state.
        shadowOf(a).callOnActivityResult(second.requestCode, Activity.RESULT_OK, null);

        Map<String, String> form = confirm(a);
        // Slots that never got a picture are posted as the literal no_image.
        assertEquals("no_image no_image", values(form, "service_taken_pic1", "service_taken_pic3"));
        byte[] sent = Base64.decode(form.get("service_taken_pic2"), Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals("1000x750", picture.getWidth() + "x" + picture.getHeight());
    }

    @Test
    public void scanIconsStartTheScannerAndItsResultFillsTheirField() throws Exception {
        var a = open(server, bill(false));
        int[][] icons = {{R.id.imgIconServiceDeviceSerial, R.id.edtServiceDeviceSerial},
                {R.id.imgIconServiceDeviceSerialTwo, R.id.edtServiceDeviceSerialTwo}, {R.id.imgIconServiceNationCode, R.id.edtCustomerNationCode}};
        for (int[] icon : icons) {
            click(a, icon[0]);
            IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
            // The class name and request code are concatenated and compared in one assertion, so
            // both must match together.
            assertEquals(CaptureActivity.class.getName() + IntentIntegrator.REQUEST_CODE, scan.intent.getComponent().getClassName() + scan.requestCode);
            // Each result text embeds its target field's id, so a value written into the wrong
            // field would fail the check below.
            shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "code" + icon[1]));
        }
        for (int[] icon : icons)
            assertEquals("code" + icon[1], text(a, icon[1]));
        click(a, R.id.imgIconServiceDeviceSerial);
        // A cancelled scan only toasts "Cancelled"; the serial field keeps the earlier scan.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("code" + R.id.edtServiceDeviceSerial, text(a, R.id.edtServiceDeviceSerial));
    }

    @Test
    public void aRemovedRowLeavesTheOthersAsTypedAndANewRowStartsBlank() throws Exception {
        Base.appState.warrantyCardType = 1;
        var a = open(server, bill(true));
        // Columns are: add button, list, row remove button, count field, and guarantee checkbox,
        // with 0 for the two lists that have no checkbox.
        int[][] lists = {{R.id.btnAddServiceWage, R.id.lstServiceWage, R.id.button_remove_wage, R.id.edtWageNumber, R.id.wage_guarantee_check},
                {R.id.btnAddServiceOtherWage, R.id.lstServiceOtherWage, R.id.button_remove_other_wage, R.id.edtWageNumber, 0},
                {R.id.btnAddServicePiece, R.id.lstServicePiece, R.id.button_remove_pice, R.id.edtServiceNumberPieces, R.id.pice_guarantee_check},
                {R.id.btnAddServicePieceTechnician, R.id.lstServicePieceTechnician, R.id.button_remove_tech_pice,
                        R.id.edtServiceNumberPiecesTechnician, 0}};
        for (int[] list : lists) {
            click(a, list[0], list[0]);
            View[] rows = {row(a, list[1], 0), row(a, list[1], 1)};
            // The watcher count on a fresh row is the baseline; a recycled holder must not collect
            // extra TextWatchers on top of it.
            int watchers = shadowOf((EditText) rows[0].findViewById(list[3])).getWatchers().size();
            for (int i = 0; i < 2; i++) {
                type(rows[i], list[3], "" + (i + 1));
                if (list[4] != 0)
                    rows[i].findViewById(list[4]).performClick();
            }
            // Two quick taps on the first row's remove, before the list is laid out again: one row goes.
            rows[0].findViewById(list[2]).performClick();
            // The second tap lands on the same, already removed holder; only one row may go.
            rows[0].findViewById(list[2]).performClick();
            // Idling one second lets pending layout and removal animations finish before the item
            // count is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1, ((RecyclerView) a.findViewById(list[1])).getAdapter().getItemCount());
            View moved = row(a, list[1], 0);
            // The surviving row now sits at position 0 and still shows the "2" typed into it.
            assertEquals("2", ((EditText) moved.findViewById(list[3])).getText().toString());
            // A new row can get the removed row's holder back: blank, unticked, with one set of watchers.
            click(a, list[0]);
            View added = row(a, list[1], 1);
            assertEquals("", ((EditText) added.findViewById(list[3])).getText().toString());
            // An equal count shows the holder's old watchers were removed when it was rebound, not
            // stacked.
            assertEquals(watchers, shadowOf((EditText) added.findViewById(list[3])).getWatchers().size());
            if (list[4] != 0)
                assertEquals("true false", ((CheckBox) moved.findViewById(list[4])).isChecked() + " "
                        + ((CheckBox) added.findViewById(list[4])).isChecked());
        }
    }

    @Test
    public void technicianPieceEntriesPastTheIntRangeCountAsNotFilledIn() throws Exception {
        var a = open(server, bill(false));
        click(a, R.id.btnAddServicePieceTechnician);
        View piece = row(a, R.id.lstServicePieceTechnician, 0);
        type(piece, R.id.edtServiceNumberPiecesTechnician, "50");
        type(piece, R.id.edtServicePricePiecesTechnician, "50000000");
        // Both sums read 0 here: 50 × 50,000,000 = 2,500,000,000, which is beyond
        // Integer.MAX_VALUE (2,147,483,647).
        assertEquals("0 0", text(a, R.id.txtLblServiceSumPricePiecesTechnician) + " " + text(a, R.id.txtsumtechpice));
        // 3,000,000,000 overflows int even as a single entry, so the row sum stays 0.
        type(piece, R.id.edtServicePricePiecesTechnician, "3000000000");
        type(piece, R.id.edtServicePricePiecesTechnicianBuy, "3000000000");
        assertEquals("0", text(a, R.id.txtLblServiceSumPricePiecesTechnician));
    }

    private static void stroke(View pad, float y) {
        // The stroke runs horizontally from x 20 through 100 to 200 at height y, so x 150 lies on
        // the drawn line.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, y, 0));
    }

    @Test
    public void theFingersSignatureIsSentAndTheRefreshIconClearsIt() throws Exception {
        var a = open(server, bill(false));
        View pad = a.findViewById(R.id.fdvSignature);
        stroke(pad, 30);
        click(a, R.id.imgServiceRefreshCustomerSignature);
        stroke(pad, 120);
        // The signature is posted as base64 PNG under hashName.
        byte[] png = Base64.decode(confirm(a).get("hashName"), Base64.DEFAULT);
        Bitmap signature = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(pad.getWidth(), signature.getWidth());
        // The pixel at y 120 is opaque, so the stroke drawn after refresh was kept. The one at y
        // 30 is transparent, so the stroke before refresh was cleared and the background left
        // clear.
        assertEquals(255, Color.alpha(signature.getPixel(150, 120)));
        assertEquals(0, Color.alpha(signature.getPixel(150, 30)));
    }

    @Test
    public void satisfactionButtonsSetTheValueForThisServiceOnly() throws Exception {
        var a = open(server, bill(false));
        click(a, R.id.btnServiceCustomerSatisfactionSatisfied);
        // Choosing a level hides the other level buttons, and the label shows the chosen value.
        assertEquals(View.GONE, a.findViewById(R.id.btnServiceCustomerSatisfactionVerySatisfied).getVisibility());
        assertEquals("رضایت\u200cمندی مشتری: راضی", text(a, R.id.txtLblServiceCustomerSatisfaction));
        assertEquals("راضی", confirm(a).get("customerSatisfaction"));

        server.close();
        server = new ApiServer();
        // A fresh screen with a new server starts with the buttons visible and posts an empty
        // satisfaction, so the choice does not carry over to another service.
        var b = open(server, bill(false));
        assertEquals(View.VISIBLE, b.findViewById(R.id.btnServiceCustomerSatisfactionSatisfied).getVisibility());
        assertEquals("", confirm(b).get("customerSatisfaction"));
    }

    @Test
    public void confirmPostsEveryEntryAndGoesHomeWithTheMessage() throws Exception {
        Base.appState.warrantyCardType = 1;
        Base.appState.monoPrice = false;
        var a = open(server, bill(true));
        server.answer(ApiUrls.TECHNICIAN_COMPLETE_SERVICE, "{\"status\":1,\"message\":\"completed\"}");
        View screen = a.getWindow().getDecorView();
        int[] ids = {R.id.edtServiceTechnicianDescription, R.id.edtServiceDeviceModel, R.id.edtServiceDeviceSerial,
                R.id.edtServiceDeviceSerialTwo, R.id.edtCustomerNationCode, R.id.warranty_card_id, R.id.edtServiceTechnicianTransportation,
                R.id.edtServiceMiscellaneousOfficeExpenses, R.id.edtServiceMiscellaneousTechnicianExpenses, R.id.edtServiceDiscount};
        String[] entries = {"fixed", "X1", "S1", "S2", "N1", "W9", "20000", "10000", "5000", "1000"};
        for (int i = 0; i < ids.length; i++)
            type(screen, ids[i], entries[i]);
        // Ticking the first wage row's guarantee box switches Repair to its 300,000 guarantee
        // price, shown as WagePrice in the wage list below.
        fill(a)[0].findViewById(R.id.wage_guarantee_check).performClick();

        Map<String, String> form = confirm(a);
        // lat and lng are posted as 0.0 because the test supplies no location.
        assertEquals("tk B-17 fixed X1 S1 S2 N1 W9 20000 10000 5000 1000 true 0.0 0.0", values(form, "token", "billNumber",
                "technicianDescription", "deviceModel", "deviceSerial", "deviceSerialTwo", "nationCode", "warranty_card_id",
                "priceTransportationTechnician", "otherpriceOffice", "otherpriceTechnician", "discount", "guarantee", "lat", "lng"));
        // Wages 650,000 (600,000 of them guaranteed, unpaid), pieces 200,000, technician pieces 90,000.
        assertEquals("650000 200000 90000 300000 374000 374000 0 0", values(form, "serviceWageTotalPrice", "servicePieceTotalPrice",
                "servicePieceTotalPriceTechnician", "wageTotalPriceGuarantee", "amountReceived", "cash", "accountDeposit", "debtor"));
        JSONArray wages = new JSONArray(form.get("serviceWageList"));
        assertEquals("4 2 300000 true Repair Washer", values(wages.getJSONObject(0), "WageId", "WageNum", "WagePrice", "WageIsGuarantee", "WageName",
                "WageDeviceTypeCategroyName"));
        // A typed wage is sent with id -1 and its name behind a fixed prefix.
        assertEquals("-1 1 50000 سایر :Fix", values(wages.getJSONObject(1), "WageId", "WageNum", "WagePrice", "WageName"));
        assertEquals("7 Motor M1 1 200000 false", values(new JSONArray(form.get("servicePieceList")).getJSONObject(0), "technicianDepotId", "name",
                "code", "number", "price", "PiceIsGuarantee"));
        // The technician piece's row sum, 90,000, is 3 × 30,000, and the token is repeated in each
        // row.
        assertEquals("tk Belt 3 30000 90000 25000", values(new JSONArray(form.get("servicePieceTechnicianList")).getJSONObject(0), "technicianToken",
                "servicePieceNameTechnician", "servicePieceNumberTechnician", "servicePiecePriceTechnician",
                "servicePieceSumPriceTechnician", "servicePieceBuyPriceTechnician"));
        assertEquals("completed", ShadowToast.getTextOfLatestToast());
        home(a);
    }

    @Test
    public void aTechnicianPieceWhoseNameWasNeverTypedIsRefused() throws Exception {
        var a = open(server, bill(false));
        click(a, R.id.btnAddServicePieceTechnician);
        View piece = row(a, R.id.lstServicePieceTechnician, 0);
        type(piece, R.id.edtServiceNumberPiecesTechnician, "3");
        type(piece, R.id.edtServicePricePiecesTechnician, "30000");
        type(piece, R.id.edtServicePricePiecesTechnicianBuy, "25000");
        click(a, R.id.btnServiceConfirmationService);
        // String.valueOf turns a null latest toast into "null", so the wait does not throw before
        // any toast appears.
        ApiServer.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("لطفا اطلاعات قطعه تکنسین را"));
        // The refused confirm posts nothing, so the form stays null.
        assertNull(server.form(ApiUrls.TECHNICIAN_COMPLETE_SERVICE));
    }

    @Test
    public void rejectCancelAndWaitingPostTheirEntriesAndShowTheMessage() throws Exception {
        var a = open(server, bill(false));
        View screen = a.getWindow().getDecorView();
        int[] ids = {R.id.edtServiceTechnicianDescription, R.id.edtServiceDeviceModel, R.id.edtServiceDeviceSerial,
                R.id.edtServiceDeviceSerialTwo, R.id.edtCustomerNationCode};
        String[] entries = {"broken", "X1", "S1", "S2", "N1"};
        for (int i = 0; i < ids.length; i++)
            type(screen, ids[i], entries[i]);
        String[] urls = {ApiUrls.TECHNICIAN_REJECT_SERVICE, ApiUrls.TECHNICIAN_CANCELED_SERVICE, ApiUrls.TECHNICIAN_WAITING_FOR_PART_SERVICE};
        int[] buttons = {R.id.btnServiceFailureRunService, R.id.btnServiceCanceledRunService, R.id.btnServiceWaitingForPart};
        for (int i = 0; i < 3; i++) {
            // Each action URL gets its own message, so the toast checked afterwards shows which
            // response was handled.
            server.answer(urls[i], "{\"status\":1,\"message\":\"m" + i + "\"}");
            click(a, buttons[i]);
            Map<String, String> form = server.await(urls[i]);
            assertEquals("tk B-17 broken", values(form, "token", "billNumber", "technicianDescription"));
            // The reject action (i == 0) posts lat and lng, while cancel and waiting-for-part post
            // the device model, serials and nation code instead.
            assertEquals(i == 0 ? "0.0 0.0" : "X1 S1 S2 N1", i == 0 ? values(form, "lat", "lng")
                    : values(form, "deviceModel", "deviceSerial", "deviceSerialTwo", "nationCode"));
            assertEquals("m" + i, ShadowToast.getTextOfLatestToast());
            // home consumes the started FirstActivity intent, so the next loop iteration checks
            // its own start.
            home(a);
        }
    }
}
