package project.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import app.base.BaseActivity;
import app.persian.ServerApi;

import ir.baserv.mrkaar.R;

import project.main.Base;

/**
 * Opened from a status 3 notification. It shows the message's title, text and link from the
 * intent extras; the link opens in the browser when tapped.
 */
public class AllMessageUrlNotificationContentActivity extends BaseActivity
{
    private TextView messageTitle;
    private TextView messageBody;
    private TextView messageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_message_url_notification_content);

        messageTitle = findViewById(R.id.txtAllMessageTitle);
        messageBody = findViewById(R.id.txtAllMessageBody);
        messageUrl = findViewById(R.id.txtAllMessageUrl);

        messageTitle.setTypeface(Base.iranSansBoldTypeface);
        messageBody.setTypeface(Base.iranSansTypeface);
        messageUrl.setTypeface(Base.iranSansTypeface);
        messageBody.setMovementMethod(LinkMovementMethod.getInstance());

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            final String title = extras.getString("allMessageTitle");
            final String shortMessage = extras.getString("allMessageShort");
            final String body = extras.getString("AllMessageBody");
            final String url = extras.getString("AllMessageUrl");

            if(!ServerApi.isEmpty(title))
            {
                messageTitle.setText(title);
            }

            // The body is the whole text; the short text the notification showed stands in for
            // an empty one.
            messageBody.setText(ServerApi.isEmpty(body) ? shortMessage : body);

            // The layout's autoLink="web" turns the address into a link that opens the browser.
            if(!ServerApi.isEmpty(url))
            {
                messageUrl.setText(url);
            }
        }
    }
}
