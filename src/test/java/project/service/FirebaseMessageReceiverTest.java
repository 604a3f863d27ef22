/*
 * Sends FirebaseMessageReceiver a data message of each kind and reads the resulting notifications
 * back from Robolectric's shadow NotificationManager. push builds the JSON the receiver parses.
 * tap checks a posted notification's channel, title and text, and returns the intent its content
 * PendingIntent would start, so a test can assert which screen opens and which extras it carries.
 * Kinds 0 to 3 each open their own content activity. Kind 0 also needs a stored token, and a
 * message missing a required field or of an unknown kind posts nothing.
 */
package project.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import project.activity.AllMessageNotificationContentActivity;
import project.activity.AllMessageUrlNotificationContentActivity;
import project.activity.TechnicianNewServiceNotificationContentActivity;
import project.activity.TechnicianSuggestedServiceNotificationContentActivity;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Built through Robolectric so the service's create step has run before any message arrives.
     * JUnit makes a new instance of this class for each test, so each test gets its own receiver.
     */
    private final FirebaseMessageReceiver receiver = Robolectric.buildService(FirebaseMessageReceiver.class).create().get();

    /** The FCM data message: one key "data" holding {title, message, payload}, as the receiver reads it. */
    private void push(int kind, int notifyId, String... payloadPairs) throws Exception {
        // notify_id becomes the notification's id that tap looks up, so push(2, 12, ...) is read
        // back with tap(12, 2, ...). message_id is the same for every push.
        JSONObject payload = new JSONObject().put("status_notification", kind).put("notify_id", notifyId).put("message_id", 7);
        // payloadPairs must alternate key and value and have an even count; with an odd count,
        // reading i + 1 throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < payloadPairs.length; i += 2)
            payload.put(payloadPairs[i], payloadPairs[i + 1]);
        // Title and message encode the kind ("T2" and "M2" for kind 2), which is what tap compares
        // against.
        String data = new JSONObject().put("title", "T" + kind).put("message", "M" + kind).put("payload", payload).toString();
        // onMessageReceived is called directly, without Firebase delivery, so the tests below
        // treat a notification as posted once push returns.
        receiver.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("data", data).build());
    }

    /** The notification's tap: the intent its PendingIntent starts. */
    private Intent tap(int notifyId, int kind, Class<?> screen) {
        // The shadow keeps only the latest notification posted under an id. This is why the
        // repeated notify_id 12 reads back the newer text.
        Notification n = notifications.getNotification(notifyId);
        // Posted on the one channel the receiver makes.
        assertEquals(notifications.getNotificationChannels().get(0).getId(), n.getChannelId());
        assertEquals("T" + kind, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("M" + kind, n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent stored in the shadow PendingIntent without sending it,
        // so no activity is started.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachKindPostsANotificationOpeningItsScreen() throws Exception {
        String[] service = {"service_bill_number", "B-1", "service_type_operation", "repair", "service_product_type", "tv",
                "service_customer_description", "noisy", "service_customer_address", "street 1"};

        // Kind 0 without a stored token: dropped.
        push(0, 10, service);
        // With no token in the preferences, the kind-0 message posts nothing.
        assertEquals(0, notifications.size());

        // commit() writes synchronously, so the token is in place before the next push. The file
        // name and key are the ones the receiver reads.
        app.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE).edit().putString("token", "tok").commit();
        push(0, 10, service);
        Intent suggested = tap(10, 0, TechnicianSuggestedServiceNotificationContentActivity.class);
        assertEquals("B-1", suggested.getStringExtra("technicianSuggestedServiceBillNumber"));

        String[] newService = {"service_bill_number", "B-2", "service_customer_name", "Ali", "service_type_operation", "install",
                "service_product_type", "fridge", "service_acceptance_date", "1402/01/02", "service_customer_mobile", "0912",
                "service_customer_phone", "021", "service_customer_description", "d", "service_customer_address", "a"};
        push(1, 11, newService);
        Intent fresh = tap(11, 1, TechnicianNewServiceNotificationContentActivity.class);
        assertEquals("Ali", fresh.getStringExtra("technicianNewServiceCustomerName"));
        assertEquals("021", fresh.getStringExtra("technicianNewServiceCustomerPhone"));

        push(2, 12, "all_message_body", "the whole text");
        assertEquals("the whole text", tap(12, 2, AllMessageNotificationContentActivity.class).getStringExtra("AllMessageBody"));
        // The same notify_id again: the tap opens the newer message.
        push(2, 12, "all_message_body", "a newer text");
        // The repeat replaces notification 12 rather than adding one.
        assertEquals("a newer text", tap(12, 2, AllMessageNotificationContentActivity.class).getStringExtra("AllMessageBody"));

        push(3, 13, "all_message_body", "see link", "all_message_url", "http://example.org/x");
        assertEquals("http://example.org/x", tap(13, 3, AllMessageUrlNotificationContentActivity.class).getStringExtra("AllMessageUrl"));
        // Notifications 10, 11, 12 and 13 remain: five pushes give four, because the second push
        // under id 12 replaced the first.
        assertEquals(4, notifications.size());
    }

    @Test
    public void aMessageMissingARequiredFieldIsDropped() throws Exception {
        // A kind-1 message without the customer fields is dropped rather than posted with blanks.
        push(1, 20, "service_bill_number", "B-3");                 // no customer fields
        push(3, 21, "all_message_body", "no url");                   // no all_message_url
        push(5, 22, "all_message_body", "x");                        // unknown kind
        // None of the three posts anything.
        assertEquals(0, notifications.size());
    }
}
