/*
 * Reuses the parent screen's title and body handling on a layout that adds a link line, then fills
 * that line from the intent's AllMessageUrl extra.
 */
package project.activity;

import android.os.Bundle;
import android.widget.TextView;

import app.persian.ServerApi;

import ir.baserv.mrkaar.R;

import project.main.Base;

/**
 * Opened from a status 3 notification. It shows the message's title and text as the status 2
 * screen does, and its link; the link opens in the browser when tapped.
 */
public class AllMessageUrlNotificationContentActivity extends AllMessageNotificationContentActivity
{
    @Override
    protected int layout()
    {
        return R.layout.activity_all_message_url_notification_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate applies this class's layout through the overridden layout().
        // txtAllMessageUrl must be in that layout, or findViewById returns null and setTypeface
        // throws.
        super.onCreate(savedInstanceState);

        TextView messageUrl = findViewById(R.id.txtAllMessageUrl);
        messageUrl.setTypeface(Base.iranSansTypeface);

        // The layout's autoLink="web" turns the address into a link that opens the browser.
        final String url = getIntent().getStringExtra("AllMessageUrl");
        // An empty or missing address leaves the layout's own text in place.
        if(!ServerApi.isEmpty(url))
        {
            messageUrl.setText(url);
        }
    }
}
