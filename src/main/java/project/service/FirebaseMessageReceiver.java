/*
 * Receives push messages, turns each message's data map into JSON and posts a system notification
 * whose tap opens one of four content screens. handlePayload reads a nested data object and its
 * payload, picks the target activity from status_notification, and copies the fields into intent
 * extras under keys that each screen reads back. showNotification wraps that intent in a
 * PendingIntent keyed by notify_id, creates the notification channel on first use, and posts the
 * notification under the same id. Any missing key or type mismatch raises JSONException, which is
 * logged and posts nothing.
 */
package project.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.persian.ServerApi;
import app.persian.ToastHelper.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import project.activity.AllMessageNotificationContentActivity;
import project.activity.AllMessageUrlNotificationContentActivity;
import project.activity.TechnicianNewServiceNotificationContentActivity;
import project.activity.TechnicianSuggestedServiceNotificationContentActivity;

public class FirebaseMessageReceiver extends FirebaseMessagingService
{
    /**
     * Fetched on the first notification and reused for later ones by this service instance.
     */
    private NotificationManager notificationManager;

    /**
     * Expects payload to hold a data object with title, message and a nested payload object; title
     * and message come from data, and every other field comes from the inner payload.
     */
    private void handlePayload(JSONObject payload, Context context)
    {
        AppLog.info("Arman", "json: " + payload);

        try
        {
            // getJSONObject throws if either value is absent or is not a JSON object, so the whole
            // message is skipped.
            JSONObject data = payload.getJSONObject("data");
            JSONObject dataPayload = data.getJSONObject("payload");

            // status_notification selects which content screen the notification opens
            int status = dataPayload.getInt("status_notification");

            // Status 0 (suggested service) is posted only when a token is stored under the token
            // key; with no token the message is dropped without a notification.
            if(status == 0)
            {
                SharedPreferences sharedPreferences = getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
                final String token = sharedPreferences.getString("token", "");

                if(!ServerApi.isEmpty(token))
                {
                    // Every getInt and getString here throws JSONException on a missing key, so a
                    // payload lacking any one field, message_id included even though its value is
                    // discarded, posts no notification.
                    int notifyId = dataPayload.getInt("notify_id");

                    dataPayload.getInt("message_id");
                    String title = data.getString("title");
                    String message = data.getString("message");

                    String serviceBillNumber = dataPayload.getString("service_bill_number");
                    String serviceTypeOperation = dataPayload.getString("service_type_operation");
                    String serviceProductType = dataPayload.getString("service_product_type");
                    String serviceCustomerDescription = dataPayload.getString("service_customer_description");
                    String serviceCustomerAddress = dataPayload.getString("service_customer_address");

                    // These extra keys must match the ones
                    // TechnicianSuggestedServiceNotificationContentActivity reads in onCreate; a
                    // mismatched key leaves that view with its default text.
                    Intent resultIntent = new Intent(context, TechnicianSuggestedServiceNotificationContentActivity.class);
                    // NEW_TASK with CLEAR_TASK clears any task already holding this activity when
                    // it is launched, so the opened screen becomes the root of a fresh task.
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    resultIntent.putExtra("technicianSuggestedServiceTitle", title);
                    resultIntent.putExtra("technicianSuggestedServiceMessage", message);
                    resultIntent.putExtra("technicianSuggestedServiceBillNumber", serviceBillNumber);
                    resultIntent.putExtra("technicianSuggestedServiceTypeOperation", serviceTypeOperation);
                    resultIntent.putExtra("technicianSuggestedServiceProductType", serviceProductType);
                    resultIntent.putExtra("technicianSuggestedServiceCustomerDescription", serviceCustomerDescription);
                    resultIntent.putExtra("technicianSuggestedServiceCustomerAddress", serviceCustomerAddress);
                    resultIntent.setAction(Intent.ACTION_DATE_CHANGED);

                    showNotification(context, resultIntent, notifyId, title, message);
                }
            }
            else if(status == 1)
            {
                // Status 1 needs no stored token and also carries the customer name, contact
                // numbers and acceptance date.
                int notifyId = dataPayload.getInt("notify_id");

                dataPayload.getInt("message_id");
                String title = data.getString("title");
                String message = data.getString("message");

                String serviceBillNumber = dataPayload.getString("service_bill_number");
                String serviceCustomerName = dataPayload.getString("service_customer_name");
                String serviceTypeOperation = dataPayload.getString("service_type_operation");
                String serviceProductType = dataPayload.getString("service_product_type");
                String serviceAcceptanceDate = dataPayload.getString("service_acceptance_date");
                String serviceCustomerMobileNumber = dataPayload.getString("service_customer_mobile");
                String serviceCustomerPhoneNumber = dataPayload.getString("service_customer_phone");
                String serviceCustomerDescription = dataPayload.getString("service_customer_description");
                String serviceCustomerAddress = dataPayload.getString("service_customer_address");

                Intent resultIntent = new Intent(context, TechnicianNewServiceNotificationContentActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.putExtra("technicianNewServiceTitle", title);
                resultIntent.putExtra("technicianNewServiceMessage", message);
                resultIntent.putExtra("technicianNewServiceBillNumber", serviceBillNumber);
                resultIntent.putExtra("technicianNewServiceCustomerName", serviceCustomerName);
                resultIntent.putExtra("technicianNewServiceTypeOperation", serviceTypeOperation);
                resultIntent.putExtra("technicianNewServiceProductType", serviceProductType);
                resultIntent.putExtra("technicianNewServiceAcceptanceDate", serviceAcceptanceDate);
                resultIntent.putExtra("technicianNewServiceCustomerMobile", serviceCustomerMobileNumber);
                resultIntent.putExtra("technicianNewServiceCustomerPhone", serviceCustomerPhoneNumber);
                resultIntent.putExtra("technicianNewServiceCustomerDescription", serviceCustomerDescription);
                resultIntent.putExtra("technicianNewServiceCustomerAddress", serviceCustomerAddress);
                resultIntent.setAction(Intent.ACTION_DATE_CHANGED);

                showNotification(context, resultIntent, notifyId, title, message);
            }
            else if(status == 2)
            {
                int notifyId = dataPayload.getInt("notify_id");

                dataPayload.getInt("message_id");
                String title = data.getString("title");
                String message = data.getString("message");

                // Statuses 2 and 3 carry a message body; 3 also adds a URL and opens the URL
                // variant of the screen. The receiving screens must use these exact case-sensitive
                // keys, including the capitalised AllMessageBody and AllMessageUrl.
                String allMessageBody = dataPayload.getString("all_message_body");

                Intent resultIntent = new Intent(context, AllMessageNotificationContentActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.putExtra("allMessageTitle", title);
                resultIntent.putExtra("allMessageShort", message);
                resultIntent.putExtra("AllMessageBody", allMessageBody);
                resultIntent.setAction(Intent.ACTION_DATE_CHANGED);

                showNotification(context, resultIntent, notifyId, title, message);
            }
            else if(status == 3)
            {
                int notifyId = dataPayload.getInt("notify_id");

                dataPayload.getInt("message_id");
                String title = data.getString("title");
                String message = data.getString("message");

                String allMessageBody = dataPayload.getString("all_message_body");
                String allMessageUrl = dataPayload.getString("all_message_url");

                Intent resultIntent = new Intent(context, AllMessageUrlNotificationContentActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.putExtra("allMessageTitle", title);
                resultIntent.putExtra("allMessageShort", message);
                resultIntent.putExtra("AllMessageBody", allMessageBody);
                resultIntent.putExtra("AllMessageUrl", allMessageUrl);
                resultIntent.setAction(Intent.ACTION_DATE_CHANGED);

                showNotification(context, resultIntent, notifyId, title, message);
            }

            // Logged after any parsed status, including values outside 0 to 3, which build no
            // intent and post nothing.
            AppLog.info("tavan","E Json pars");
        }
        catch(JSONException e)
        {
            AppLog.info("tavan","E Json pars Error => " + e);
            e.printStackTrace();
        }
    }

    /**
     * Posts one notification per notifyId: a notify call with an id already shown replaces that
     * notification, so two messages with notify_id 7 leave only the second one visible.
     */
    private void showNotification(Context context, Intent resultIntent, int notifyId, String titleMessage, String contentMessage)
    {
        AppLog.info("ArmanTavan", "titleMessage: " + titleMessage);
        AppLog.info("ArmanTavan", "contentMessage: " + contentMessage);
        AppLog.info("ArmanTavan", "notifyId: " + notifyId);

        if(notificationManager == null)
        {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // PendingIntent matching ignores extras, so FLAG_UPDATE_CURRENT puts this message's extras
        // into a live pending intent with the same request code. Android 12 (S) and later require
        // a mutability flag.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE : 0));
        NotificationCompat.Builder builder;
        // On Android 8 (O) and later the channel's own settings decide importance, sound and
        // vibration, and the builder's setVibrate, setSound and setPriority take effect only on
        // older versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = notificationManager.getNotificationChannel("www_taktop_net_baserv_channel");
            AppLog.info("ArmanTavan", "mChannel1: " + channel);
            // The channel is created only when absent; once it exists the system keeps its
            // original importance, sound and vibration, so editing these values has no effect on
            // devices that already have it.
            if(channel == null)
            {
                channel = new NotificationChannel("www_taktop_net_baserv_channel", "www_example_net_app_channel", NotificationManager.IMPORTANCE_HIGH);

                channel.enableVibration(true);
                // The pattern alternates wait and vibrate durations in milliseconds, starting with
                // a wait: a 100 ms pause, a 200 ms buzz, a 300 ms pause and so on, 2800 ms in
                // total across the nine values.
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);
                notificationManager.createNotificationChannel(channel);

                AppLog.info("ArmanTavan", "mChannel2: " + channel);
            }

            builder = new NotificationCompat.Builder(context, "www_taktop_net_baserv_channel");

            builder.setContentTitle(titleMessage).setSmallIcon(android.R.drawable.ic_popup_reminder).setContentText(contentMessage).setAutoCancel(true).setContentIntent(resultPendingIntent).setTicker(titleMessage).setVibrate(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 }).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        else
        {
            int testId = 2;
            // Below Android 8 the compat builder ignores the channel id, so the sound, vibration
            // and priority set on the next line take effect for this notification.
            builder = new NotificationCompat.Builder(context, "www_taktop_net_baserv_channel");

            builder.setContentTitle(titleMessage).setSmallIcon(android.R.drawable.ic_popup_reminder).setContentText(contentMessage).setAutoCancel(true).setContentIntent(resultPendingIntent).setTicker(titleMessage).setVibrate(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 }).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setPriority(NotificationCompat.PRIORITY_HIGH);

            AppLog.info("ArmanTavan", "testId: " + testId);
        }

        Notification notification = builder.build();
        // Using notifyId both as the PendingIntent request code and as the notification id keeps
        // each posted notification paired with the intent built for it.
        notificationManager.notify(notifyId, notification);
    }

    /**
     * message.getData() is a Map, and its toString() text is parsed as JSON; if parsing fails the
     * error is logged, no notification is posted, and super still runs.
     */
    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        try
        {
            JSONObject payload = new JSONObject(message.getData().toString());
            handlePayload(payload, this);

            AppLog.info("tavan","json " + payload);
        }
        catch(JSONException e)
        {
            AppLog.info("tavan","onMessageReceived:e " + e);

            e.printStackTrace();
        }

        super.onMessageReceived(message);
    }

    /**
     * Only passes the refreshed registration token to super and logs its arrival; the token value
     * itself is not written to the log.
     */
    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);

        AppLog.info("tavan", "token received");
    }
}
