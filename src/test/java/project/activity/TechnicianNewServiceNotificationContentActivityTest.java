/*
 * Opens the new-service notification screen from an intent whose extras carry the service and
 * customer details, and checks that the bill number, name and address are shown. It then taps the
 * mobile, phone and message rows, each of which starts an outside activity from the matching
 * extra.
 */
package project.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.baserv.mrkaar.R;

@RunWith(RobolectricTestRunner.class)
public class TechnicianNewServiceNotificationContentActivityTest {
    @Test
    public void showsTheServiceAndDialsOrTextsTheCustomer() {
        // Each extra key feeds one field or action on the screen; the mobile number serves both
        // the mobile dial and the SMS.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TechnicianNewServiceNotificationContentActivity.class)
                .putExtra("technicianNewServiceTitle", "New job")
                .putExtra("technicianNewServiceBillNumber", "B-2")
                .putExtra("technicianNewServiceCustomerName", "Ali")
                .putExtra("technicianNewServiceCustomerMobile", "09120000000")
                .putExtra("technicianNewServiceCustomerPhone", "02100000000")
                .putExtra("technicianNewServiceCustomerAddress", "street 1");
        TechnicianNewServiceNotificationContentActivity screen =
                Robolectric.buildActivity(TechnicianNewServiceNotificationContentActivity.class, intent).setup().get();
        assertEquals("B-2", ((TextView) screen.findViewById(R.id.txtBillNumber)).getText().toString());
        assertEquals("Ali", ((TextView) screen.findViewById(R.id.txtServiceCustomerName)).getText().toString());
        assertEquals("street 1", ((TextView) screen.findViewById(R.id.txtServiceCustomerAddress)).getText().toString());

        screen.findViewById(R.id.rtlContentCallMobile).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dialing uses ACTION_DIAL with a tel: URI, which opens the dialer without calling, so no
        // call permission is needed.
        assertEquals("tel:09120000000", dial.getDataString());

        screen.findViewById(R.id.rtlContentCallPhone).performClick();
        assertEquals("tel:02100000000", shadowOf(screen).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.rtlContentMessage).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:09120000000", sms.getDataString());
        // The SMS intent carries a body of a single space, not an empty string.
        assertEquals(" ", sms.getStringExtra("sms_body"));
    }
}
