/*
 * Shows a message's title and body on a screen whose layout comes from layout(), reading both from
 * the launching intent's extras. Subclasses reuse the whole of onCreate by overriding layout() and
 * adding their own views after calling super.
 */
package project.activity;

import android.os.Bundle;
import android.widget.TextView;

import app.base.BaseActivity;
import app.persian.ServerApi;

import ir.baserv.mrkaar.R;

import project.main.Base;

/**
 * Opened from a status 2 notification. It shows the message's title and text from the intent
 * extras.
 */
public class AllMessageNotificationContentActivity extends BaseActivity
{
    private TextView messageTitle;
    private TextView messageBody;

    /**
     * onCreate calls this before it looks up any view, so every layout returned here must contain
     * both message ids.
     */
    protected int layout()
    {
        return R.layout.activity_all_message_notification_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(layout());

        messageTitle = findViewById(R.id.txtAllMessageTitle);
        messageBody = findViewById(R.id.txtAllMessageBody);

        messageTitle.setTypeface(Base.iranSansBoldTypeface);
        messageBody.setTypeface(Base.iranSansTypeface);

        // With no extras at all, both views keep the layout's own text.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            final String title = extras.getString("allMessageTitle");
            final String shortMessage = extras.getString("allMessageShort");
            // The sender must use these exact keys, including the capital A of AllMessageBody,
            // since a mismatched key reads as null.
            final String body = extras.getString("AllMessageBody");

            // The title is set only when it is non-empty; otherwise the layout's own title text
            // stays.
            if(!ServerApi.isEmpty(title))
            {
                messageTitle.setText(title);
            }

            // The body is the whole text; the short text the notification showed stands in for
            // an empty one.
            messageBody.setText(ServerApi.isEmpty(body) ? shortMessage : body);
        }
    }
}
