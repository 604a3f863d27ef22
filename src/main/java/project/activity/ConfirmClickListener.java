/*
 * When the confirm button is clicked, this listener builds a ServiceRequest from the completion
 * screen's text fields and the activity's state, and adds the shared guarantee and the coordinates
 * given at construction. It shows the loading dialog and then asks the signature pad for a bitmap,
 * which arrives in a callback. Both callbacks end by handing the same request to a new
 * ServiceRequester, so the request is sent whether or not the bitmap is made. On success hashName
 * holds the signature as a Base64 PNG, and on error it is empty.
 */
package project.activity;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import com.rm.freedrawview.FreeDrawView;

import app.model.ServiceRequest;
import app.persian.NumberFormatUtil;
import app.persian.ServerApi;

import java.io.ByteArrayOutputStream;

import project.main.Base;

/**
 * The completion screen's confirm button: gathers the technician's entries and the customer's
 * signature (PNG as Base64, sent as hashName) and posts the completion request.
 */
class ConfirmClickListener implements View.OnClickListener {
    final CompletionDeterminingTakenOrCoordinatedServiceActivity activity;
    /**
     * Fixed when the listener is built, so the request carries that position rather than one read
     * at click time.
     */
    final double lat;
    final double lng;

    ConfirmClickListener(CompletionDeterminingTakenOrCoordinatedServiceActivity activity, double lat, double lng) {
        this.activity = activity;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void onClick(View v) {
        final CompletionDeterminingTakenOrCoordinatedServiceActivity.ServiceViews views = activity.views;
        final ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.token = activity.token;
        serviceRequest.billNumber = activity.billNumber;
        serviceRequest.technicianDescription = views.technicianDescriptionInput.getText().toString();
        serviceRequest.deviceModel = views.deviceModelInput.getText().toString();
        serviceRequest.deviceSerial = views.deviceSerialInput.getText().toString();
        serviceRequest.deviceSerialTwo = views.deviceSerialTwoInput.getText().toString();
        serviceRequest.nationCode = views.nationCodeInput.getText().toString();
        // The field shows grouped digits, so a shown "145,000" is sent as "145000".
        serviceRequest.transportationPrice = NumberFormatUtil.removeCommas(views.transportationInput.getText().toString());
        // Read from the shared Base.serviceInfo rather than from this screen's views.
        serviceRequest.guarantee = Base.serviceInfo.guarantee;
        serviceRequest.customerSatisfaction = activity.customerSatisfaction;
        serviceRequest.technicianPieces = activity.technicianPieces;
        serviceRequest.lat = lat;
        serviceRequest.lng = lng;

        // Shown before the asynchronous capture, and the same dialog is passed on to
        // ServiceRequester in both callbacks.
        ServerApi.showLoadingDialog(activity.progressDialog);
        // A pad that has no size yet sends an empty signature.
        views.signatureView.getDrawScreenshot(new FreeDrawView.DrawCreatorListener() {
            @Override
            public void onDrawCreated(Bitmap bitmap) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                // Base64.DEFAULT wraps its output with line breaks, so hashName is a multi-line
                // string.
                serviceRequest.hashName = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                activity.new ServiceRequester(activity.progressDialog).completeService(serviceRequest);
            }

            @Override
            public void onDrawCreationError() {
                // Failing to capture the pad does not stop the completion: the request goes out
                // with no signature.
                serviceRequest.hashName = "";
                activity.new ServiceRequester(activity.progressDialog).completeService(serviceRequest);
            }
        });
    }
}
