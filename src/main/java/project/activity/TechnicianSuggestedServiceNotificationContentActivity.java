/*
 * Shows the details of a suggested service that arrived as a push notification and lets a
 * signed-in user accept it. onCreate binds the label and value views into a ContentViews holder,
 * applies the shared typeface, then copies the intent extras into the value views. The extras keys
 * match the ones FirebaseMessageReceiver puts on the intent for status 0. When the shared
 * preferences hold a token, tapping the accept area sends that token and the bill number to
 * ServerApi.acceptSuggestedService; without a token the area is hidden.
 */
package project.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.persian.AnimationHelper;
import app.persian.ServerApi;

import app.base.BaseActivity;

import ir.baserv.mrkaar.R;

import project.main.Base;

public class TechnicianSuggestedServiceNotificationContentActivity extends BaseActivity
{
    /**
     * Holder for the screen's views; every field is filled by findViewById in onCreate, so it must
     * be built there before applyTypeface runs or any text is set.
     */
    public class ContentViews
    {
        TextView lblServiceTitle;
        TextView serviceTitle;

        TextView lblServiceTypeOperation;
        TextView serviceTypeOperation;

        TextView lblServiceProductType;
        TextView serviceProductType;

        TextView lblServiceCustomerDescription;
        TextView serviceCustomerDescription;

        TextView lblServiceCustomerAddress;
        TextView serviceCustomerAddress;

        TextView acceptService;

        RelativeLayout contentAcceptService;
    }

    private ContentViews contentViews;

    /**
     * Sets every bound view to Base.iranSansTypeface, which Base loads from assets in
     * Application.onCreate; it must run after the findViewById calls, or the first line
     * dereferences a null view.
     */
    private void applyTypeface()
    {
        contentViews.lblServiceTitle.setTypeface(Base.iranSansTypeface);
        contentViews.serviceTitle.setTypeface(Base.iranSansTypeface);

        contentViews.lblServiceTypeOperation.setTypeface(Base.iranSansTypeface);
        contentViews.serviceTypeOperation.setTypeface(Base.iranSansTypeface);

        contentViews.lblServiceProductType.setTypeface(Base.iranSansTypeface);
        contentViews.serviceProductType.setTypeface(Base.iranSansTypeface);

        contentViews.lblServiceCustomerDescription.setTypeface(Base.iranSansTypeface);
        contentViews.serviceCustomerDescription.setTypeface(Base.iranSansTypeface);

        contentViews.lblServiceCustomerAddress.setTypeface(Base.iranSansTypeface);
        contentViews.serviceCustomerAddress.setTypeface(Base.iranSansTypeface);

        contentViews.acceptService.setTypeface(Base.iranSansTypeface);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViewById, which otherwise returns null for each
        // id.
        setContentView(R.layout.activity_technician_suggested_service_notification_content);

        contentViews = new ContentViews();

        contentViews.lblServiceTitle = findViewById(R.id.txtLblServiceTitle);
        contentViews.serviceTitle = findViewById(R.id.txtServiceTitle);

        contentViews.lblServiceTypeOperation = findViewById(R.id.txtLblServiceTypeOperation);
        contentViews.serviceTypeOperation = findViewById(R.id.txtServiceTypeOperation);

        contentViews.lblServiceProductType = findViewById(R.id.txtLblServiceProductType);
        contentViews.serviceProductType = findViewById(R.id.txtServiceProductType);

        contentViews.lblServiceCustomerDescription = findViewById(R.id.txtLblServiceCustomerDescription);
        contentViews.serviceCustomerDescription = findViewById(R.id.txtServiceCustomerDescription);

        contentViews.lblServiceCustomerAddress = findViewById(R.id.txtLblServiceCustomerAddress);
        contentViews.serviceCustomerAddress = findViewById(R.id.txtServiceCustomerAddress);

        contentViews.acceptService = findViewById(R.id.txtAcceptService);
        contentViews.contentAcceptService = findViewById(R.id.rtlContentAcceptService);

        applyTypeface();

        // LinkMovementMethod lets the user tap link spans inside the description and address text,
        // where the view would otherwise ignore the touch.
        contentViews.serviceCustomerDescription.setMovementMethod(LinkMovementMethod.getInstance());
        contentViews.serviceCustomerAddress.setMovementMethod(LinkMovementMethod.getInstance());

        // With no extras, no text is set, and the accept area keeps its layout visibility and gets
        // no click listener.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            final String title = extras.getString("technicianSuggestedServiceTitle");
            extras.getString("technicianSuggestedServiceMessage");
            // Declared final so the anonymous click listener below can capture it; getString
            // returns null when the extra is absent, and that value is sent as it is.
            final String billNumber = extras.getString("technicianSuggestedServiceBillNumber");
            final String typeOperation = extras.getString("technicianSuggestedServiceTypeOperation");
            final String productType = extras.getString("technicianSuggestedServiceProductType");
            final String customerDescription = extras.getString("technicianSuggestedServiceCustomerDescription");
            final String customerAddress = extras.getString("technicianSuggestedServiceCustomerAddress");

            // Each value is written only when ServerApi.isEmpty returns false, so a missing or
            // empty extra leaves the text that the layout defines.
            if(!ServerApi.isEmpty(title))
            {
                contentViews.serviceTitle.setText(title);
            }

            if(!ServerApi.isEmpty(typeOperation))
            {
                contentViews.serviceTypeOperation.setText(typeOperation);
            }

            if(!ServerApi.isEmpty(productType))
            {
                contentViews.serviceProductType.setText(productType);
            }

            if(!ServerApi.isEmpty(customerDescription))
            {
                contentViews.serviceCustomerDescription.setText(customerDescription);
            }

            if(!ServerApi.isEmpty(customerAddress))
            {
                contentViews.serviceCustomerAddress.setText(customerAddress);
            }

            // Reads the same preferences file and key that FirebaseMessageReceiver checks before
            // posting a status 0 notification; an absent key gives the empty default, which hides
            // the accept area.
            SharedPreferences sharedPreferences = Base.currentActivity.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
            final String token = sharedPreferences.getString("token", "");
            if(ServerApi.isEmpty(token))
            {
                contentViews.contentAcceptService.setVisibility(View.GONE);
            }
            else
            {
                contentViews.contentAcceptService.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The tap plays a 100 ms fade on the area, then calls ServerApi.acceptSuggestedService
                        // with the stored token and the bill number from the extras.
                        AnimationHelper.fadeInDuration(contentViews.contentAcceptService, 100L);

                        ServerApi.acceptSuggestedService(token, billNumber);
                    }
                });
            }
        }
    }

    /**
     * Only delegates to super, so an intent delivered to an already running instance leaves the
     * views showing the extras from the intent that created it.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }
}
