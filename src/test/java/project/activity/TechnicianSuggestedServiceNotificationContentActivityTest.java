/*
 * Opens the suggested-service notification screen from an intent of service extras and checks how
 * it behaves with and without a stored token. With no token the details show but the accept area
 * stays hidden. Once a token is stored, a freshly opened screen lets the user accept, sends that
 * token and the bill number to the server, toasts the server's message and goes to home. The token
 * is read when the screen opens, so a new screen is built after it is stored.
 */
package project.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.config.ApiUrls;
import ir.baserv.mrkaar.R;
import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TechnicianSuggestedServiceNotificationContentActivityTest {
    /**
     * Builds a fresh activity from the same extras each call, so each one reads the prefs as they
     * stand at that moment.
     */
    private TechnicianSuggestedServiceNotificationContentActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TechnicianSuggestedServiceNotificationContentActivity.class)
                .putExtra("technicianSuggestedServiceTitle", "Repair offer")
                .putExtra("technicianSuggestedServiceBillNumber", "B-7")
                .putExtra("technicianSuggestedServiceTypeOperation", "repair")
                .putExtra("technicianSuggestedServiceProductType", "washer")
                .putExtra("technicianSuggestedServiceCustomerDescription", "leaks")
                .putExtra("technicianSuggestedServiceCustomerAddress", "street 9");
        return Robolectric.buildActivity(TechnicianSuggestedServiceNotificationContentActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheSuggestionAndAcceptsItWithTheStoredToken() throws Exception {
        // try-with-resources closes the stub server even if an assertion fails.
        try (ApiServer server = new ApiServer()) {
            // No token: the suggestion shows, the accept area does not.
            TechnicianSuggestedServiceNotificationContentActivity screen = open();
            assertEquals("washer", ((TextView) screen.findViewById(R.id.txtServiceProductType)).getText().toString());
            // Without a stored token the accept area is hidden; each Robolectric test starts with
            // empty prefs.
            assertEquals(View.GONE, screen.findViewById(R.id.rtlContentAcceptService).getVisibility());

            RuntimeEnvironment.getApplication().getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE)
                    .edit().putString("token", "tok-1").commit();
            server.answer(ApiUrls.acceptSuggestedServiceUrl, "{\"status\":1,\"message\":\"accepted\"}");
            // The first screen read the prefs before the token existed, so a second screen must be
            // opened to see it.
            screen = open();
            assertEquals("Repair offer", ((TextView) screen.findViewById(R.id.txtServiceTitle)).getText().toString());
            screen.findViewById(R.id.rtlContentAcceptService).performClick();

            // Map.of equality shows the request carried exactly the token and the bill number from
            // the extras, and no other field.
            assertEquals(Map.of("token", "tok-1", "billNumber", "B-7"), server.await(ApiUrls.acceptSuggestedServiceUrl));
            assertEquals("accepted", ShadowToast.getTextOfLatestToast());
            Intent home = shadowOf(screen).getNextStartedActivity();
            assertEquals(FirstActivity.class.getName(), home.getComponent().getClassName());
        }
    }
}
