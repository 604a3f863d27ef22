/*
 * Shows a newly suggested service from string extras on the launching intent and turns three rows
 * into dial and SMS actions for the customer. onCreate binds views into a ContentHolder, applies
 * the typeface, then sets each text only when ServerApi.isEmpty says its extra is not empty;
 * otherwise the layout's text remains. Click listeners are attached only when the intent carries
 * extras, so without extras the rows do nothing on tap. onNewIntent only calls the superclass, so
 * a later intent leaves the shown content as it was.
 */
package project.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseActivity;

import app.persian.AnimationHelper;
import app.persian.IntentLauncher;
import app.persian.ServerApi;

import ir.baserv.mrkaar.R;

import project.main.Base;

public class TechnicianNewServiceNotificationContentActivity extends BaseActivity {
    /**
     * Created and filled in onCreate; it is null before that.
     */
    private ContentHolder contentViews;

    /**
     * Must run after the holder fields are assigned; a view id missing from the layout would leave
     * a field null and throw here.
     */
    private void applyTypeface() {
        contentViews.lblServiceTitle.setTypeface(Base.iranSansTypeface);
        contentViews.serviceTitle.setTypeface(Base.iranSansTypeface);
        contentViews.lblBillNumber.setTypeface(Base.iranSansTypeface);
        contentViews.billNumber.setTypeface(Base.iranSansTypeface);
        contentViews.lblCustomerName.setTypeface(Base.iranSansTypeface);
        contentViews.customerName.setTypeface(Base.iranSansTypeface);
        contentViews.lblTypeOperation.setTypeface(Base.iranSansTypeface);
        contentViews.typeOperation.setTypeface(Base.iranSansTypeface);
        contentViews.lblProductType.setTypeface(Base.iranSansTypeface);
        contentViews.productType.setTypeface(Base.iranSansTypeface);
        contentViews.lblAcceptanceDate.setTypeface(Base.iranSansTypeface);
        contentViews.acceptanceDate.setTypeface(Base.iranSansTypeface);
        contentViews.lblVisitDateTime.setTypeface(Base.iranSansTypeface);
        contentViews.visitDateTime.setTypeface(Base.iranSansTypeface);
        contentViews.lblCustomerMobile.setTypeface(Base.iranSansTypeface);
        contentViews.customerMobile.setTypeface(Base.iranSansTypeface);
        contentViews.lblCustomerPhone.setTypeface(Base.iranSansTypeface);
        contentViews.customerPhone.setTypeface(Base.iranSansTypeface);
        contentViews.lblCustomerDescription.setTypeface(Base.iranSansTypeface);
        contentViews.customerDescription.setTypeface(Base.iranSansTypeface);
        contentViews.lblCustomerAddress.setTypeface(Base.iranSansTypeface);
        contentViews.customerAddress.setTypeface(Base.iranSansTypeface);
        contentViews.callMobile.setTypeface(Base.iranSansTypeface);
        contentViews.callPhone.setTypeface(Base.iranSansTypeface);
        contentViews.message.setTypeface(Base.iranSansTypeface);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_new_service_notification_content);

        contentViews = new ContentHolder();
        contentViews.lblServiceTitle = findViewById(R.id.txtLblServiceTitle);
        contentViews.serviceTitle = findViewById(R.id.txtServiceTitle);
        contentViews.lblBillNumber = findViewById(R.id.txtLblBillNumber);
        contentViews.billNumber = findViewById(R.id.txtBillNumber);
        contentViews.lblCustomerName = findViewById(R.id.txtLblServiceCustomerName);
        contentViews.customerName = findViewById(R.id.txtServiceCustomerName);
        contentViews.lblTypeOperation = findViewById(R.id.txtLblServiceTypeOperation);
        contentViews.typeOperation = findViewById(R.id.txtServiceTypeOperation);
        contentViews.lblProductType = findViewById(R.id.txtLblServiceProductType);
        contentViews.productType = findViewById(R.id.txtServiceProductType);
        contentViews.lblAcceptanceDate = findViewById(R.id.txtLblServiceAcceptanceDate);
        contentViews.acceptanceDate = findViewById(R.id.txtServiceAcceptanceDate);
        contentViews.lblVisitDateTime = findViewById(R.id.txtLblTechnicianVisitDateTime);
        contentViews.visitDateTime = findViewById(R.id.txtTechnicianVisitDateTime);
        contentViews.lblCustomerMobile = findViewById(R.id.txtLblServiceCustomerMobile);
        contentViews.customerMobile = findViewById(R.id.txtServiceCustomerMobile);
        contentViews.lblCustomerPhone = findViewById(R.id.txtLblServiceCustomerPhone);
        contentViews.customerPhone = findViewById(R.id.txtServiceCustomerPhone);
        contentViews.lblCustomerDescription = findViewById(R.id.txtLblServiceCustomerDescription);
        contentViews.customerDescription = findViewById(R.id.txtServiceCustomerDescription);
        contentViews.lblCustomerAddress = findViewById(R.id.txtLblServiceCustomerAddress);
        contentViews.customerAddress = findViewById(R.id.txtServiceCustomerAddress);
        contentViews.callMobile = findViewById(R.id.txtCallMobile);
        contentViews.callPhone = findViewById(R.id.txtCallPhone);
        contentViews.message = findViewById(R.id.txtMessage);

        contentViews.callMobileRow = findViewById(R.id.rtlContentCallMobile);
        contentViews.callPhoneRow = findViewById(R.id.rtlContentCallPhone);
        contentViews.messageRow = findViewById(R.id.rtlContentMessage);

        applyTypeface();
        // LinkMovementMethod makes link spans in these two texts respond to taps.
        contentViews.customerDescription.setMovementMethod(LinkMovementMethod.getInstance());
        contentViews.customerAddress.setMovementMethod(LinkMovementMethod.getInstance());
        final Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            final String serviceTitle = intentExtras.getString("technicianNewServiceTitle");
            final String serviceMessage = intentExtras.getString("technicianNewServiceMessage");
            final String billNumber = intentExtras.getString("technicianNewServiceBillNumber");
            final String customerName = intentExtras.getString("technicianNewServiceCustomerName");
            final String typeOperation = intentExtras.getString("technicianNewServiceTypeOperation");
            final String productType = intentExtras.getString("technicianNewServiceProductType");
            final String acceptanceDate = intentExtras.getString("technicianNewServiceAcceptanceDate");
            final String customerMobile = intentExtras.getString("technicianNewServiceCustomerMobile");
            final String customerPhone = intentExtras.getString("technicianNewServiceCustomerPhone");
            final String customerDescription = intentExtras.getString("technicianNewServiceCustomerDescription");
            final String customerAddress = intentExtras.getString("technicianNewServiceCustomerAddress");

            // Each field is set only when its extra is non-empty, so an absent extra leaves
            // whatever text the layout defines.
            if (!ServerApi.isEmpty(serviceTitle))
                contentViews.serviceTitle.setText(serviceTitle);
            if (!ServerApi.isEmpty(billNumber))
                contentViews.billNumber.setText(billNumber);
            if (!ServerApi.isEmpty(customerName))
                contentViews.customerName.setText(customerName);
            if (!ServerApi.isEmpty(typeOperation))
                contentViews.typeOperation.setText(typeOperation);
            if (!ServerApi.isEmpty(productType))
                contentViews.productType.setText(productType);
            if (!ServerApi.isEmpty(acceptanceDate))
                contentViews.acceptanceDate.setText(acceptanceDate);
            if (!ServerApi.isEmpty(customerMobile))
                contentViews.customerMobile.setText(customerMobile);
            if (!ServerApi.isEmpty(customerPhone))
                contentViews.customerPhone.setText(customerPhone);
            if (!ServerApi.isEmpty(customerDescription))
                contentViews.customerDescription.setText(customerDescription);
            if (!ServerApi.isEmpty(customerAddress))
                contentViews.customerAddress.setText(customerAddress);



            // The listeners capture the final local strings. The number is appended to "tel:"
            // unchanged, so "12345" dials "tel:12345" once the 100 ms fade-in has started.
            contentViews.callMobileRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationHelper.fadeInDuration(contentViews.callMobileRow, 100L);
                    IntentLauncher.launchIntent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerMobile));
                }
            });

            contentViews.callPhoneRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationHelper.fadeInDuration(contentViews.callPhoneRow, 100L);
                    IntentLauncher.launchIntent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerPhone));
                }
            });

            contentViews.messageRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationHelper.fadeInDuration(contentViews.messageRow, 100L);
                    // Opens an sms: URI for the mobile number, with the sms_body extra set to a
                    // single space.
                    IntentLauncher.launchIntentWithExtra(Intent.ACTION_VIEW, Uri.parse("sms:" + customerMobile), "sms_body", " ");
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Holds every view reference bound in onCreate. The lbl fields are labels that only get the
     * typeface, their partners receive extra values, and the three RelativeLayout rows are the tap
     * targets for dialing and messaging.
     */
    public class ContentHolder {
        TextView lblServiceTitle;
        TextView serviceTitle;
        TextView lblBillNumber;
        TextView billNumber;
        TextView lblCustomerName;
        TextView customerName;
        TextView lblTypeOperation;
        TextView typeOperation;
        TextView lblProductType;
        TextView productType;
        TextView lblAcceptanceDate;
        TextView acceptanceDate;
        TextView lblVisitDateTime;
        TextView visitDateTime;
        TextView lblCustomerMobile;
        TextView customerMobile;
        TextView lblCustomerPhone;
        TextView customerPhone;
        TextView lblCustomerDescription;
        TextView customerDescription;
        TextView lblCustomerAddress;
        TextView customerAddress;
        TextView callMobile;
        TextView callPhone;
        TextView message;
        RelativeLayout callMobileRow;
        RelativeLayout callPhoneRow;
        RelativeLayout messageRow;
    }
}
