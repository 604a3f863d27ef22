/*
 * Robolectric test that starts the plain message screen and the URL message screen from intents
 * carrying the title, short text, body and, for the second, URL extras, then reads back what each
 * screen shows. Both screens share the title and body view ids, so one helper reads either.
 */
package project.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.baserv.mrkaar.R;

@RunWith(RobolectricTestRunner.class)
public class AllMessageNotificationContentActivityTest {
    /**
     * Reads a TextView's current text by id; the cast fails if the id belongs to another widget
     * type.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void bothMessageScreensShowTitleAndTextAndTheUrlOneItsLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllMessageNotificationContentActivity.class)
                .putExtra("allMessageTitle", "Holiday").putExtra("allMessageShort", "closed")
                .putExtra("AllMessageBody", "The office is closed on Friday.");
        AllMessageNotificationContentActivity message =
                Robolectric.buildActivity(AllMessageNotificationContentActivity.class, intent).setup().get();
        assertEquals("Holiday", text(message, R.id.txtAllMessageTitle));
        assertEquals("The office is closed on Friday.", text(message, R.id.txtAllMessageBody));

        // The body extra is the empty string here, which is the case where the body view falls
        // back to the short text.
        intent = new Intent(RuntimeEnvironment.getApplication(), AllMessageUrlNotificationContentActivity.class)
                .putExtra("allMessageTitle", "Update").putExtra("allMessageShort", "new version")
                .putExtra("AllMessageBody", "").putExtra("AllMessageUrl", "http://example.org/app");
        AllMessageUrlNotificationContentActivity link =
                Robolectric.buildActivity(AllMessageUrlNotificationContentActivity.class, intent).setup().get();
        assertEquals("Update", text(link, R.id.txtAllMessageTitle));
        assertEquals("new version", text(link, R.id.txtAllMessageBody));   // empty body: the short text
        TextView url = link.findViewById(R.id.txtAllMessageUrl);
        assertEquals("http://example.org/app", url.getText().toString());
        // getUrls returns the URL spans on the text, so a span whose URL equals the extra shows
        // the address was turned into a link, not merely displayed.
        assertEquals("http://example.org/app", url.getUrls()[0].getURL());   // a tappable link
    }
}
