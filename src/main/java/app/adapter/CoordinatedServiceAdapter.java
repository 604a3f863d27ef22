/*
 * Shows a searchable list of coordinated service records in a RecyclerView, with one expandable
 * card per ServiceItem. The adapter keeps two references: allItems, the full list given at
 * construction, and displayedItems, the list currently bound. The Filter from getFilter scans
 * allItems by customer name or mobile number. On the UI thread it swaps the matches into
 * displayedItems and redraws every row. Each bind fills the card's text, hides its detail panel,
 * and wires the call, message, open and expand controls to that card's item.
 */
package app.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.baserv.mrkaar.R;

import java.util.ArrayList;

import app.model.ServiceItem;
import project.activity.CompletionDeterminingTakenOrCoordinatedServiceActivity;
import project.main.Base;
import app.persian.AnimationHelper;
import app.persian.IntentLauncher;
import app.persian.PersianDate;
import app.persian.ServerApi;

public class CoordinatedServiceAdapter extends RecyclerView.Adapter<CoordinatedServiceAdapter.CoordinatedServiceHolder> implements Filterable {

    /**
     * The list getItemCount and onBindViewHolder read from. publishResults replaces it with each
     * filter result, and after an empty keyword that result is allItems itself.
     */
    private ArrayList<ServiceItem> displayedItems;
    /**
     * The source list that every search scans; no method here reassigns it after construction.
     */
    private ArrayList<ServiceItem> allItems;

    /**
     * Both fields start as the same list object the caller passed, not a copy, so the full list
     * shows in its given order until a filter publishes.
     */
    public CoordinatedServiceAdapter(ArrayList<ServiceItem> list) {
        this.displayedItems = list;
        this.allItems = list;
    }

    /**
     * Looks up each view of one card once, when the row is inflated, so binding only sets values
     * on cached references.
     */
    static class CoordinatedServiceHolder extends RecyclerView.ViewHolder {

        RelativeLayout layoutRoot;
        RelativeLayout serviceContainer;
        RelativeLayout detailContainer;
        ImageView showImage, mobileIcon, mobileMessageIcon, phoneIcon, phoneMessageIcon;
        TextView editServiceText;

        // Labels
        TextView billNumberLabel, customerNameLabel, typeOperationLabel, typeProductLabel,
                receptionDateLabel, technicianVisitDateTimeLabel, representativePersonLabel, addressLabel;

        // Values
        TextView billNumberText, customerNameText, typeOperationText, typeProductText, receptionDateText,
                technicianVisitDateTimeText, representativePersonText, addressText;

        TextView serviceCustomerNameText, serviceDescriptionText, customerDescriptionText;

        /**
         * findViewById returns null for an id the inflated layout lacks, and binding would then
         * throw on that field.
         */
        public CoordinatedServiceHolder(View itemView) {
            super(itemView);

            layoutRoot = itemView.findViewById(R.id.layoutRoot);
            serviceContainer = itemView.findViewById(R.id.rtlContentService);
            detailContainer = itemView.findViewById(R.id.rtlContentDetail);

            showImage = itemView.findViewById(R.id.imgShow);
            mobileIcon = itemView.findViewById(R.id.imgMobile);
            mobileMessageIcon = itemView.findViewById(R.id.imgMobileMessage);
            phoneIcon = itemView.findViewById(R.id.imgPhone);
            phoneMessageIcon = itemView.findViewById(R.id.imgPhoneMessage);
            editServiceText = itemView.findViewById(R.id.txtEditService);

            billNumberLabel = itemView.findViewById(R.id.txtLblBillNumber);
            customerNameLabel = itemView.findViewById(R.id.txtLblCustomerName);
            typeOperationLabel = itemView.findViewById(R.id.txtLblTypeOperation);
            typeProductLabel = itemView.findViewById(R.id.txtLblTypeProduct);
            receptionDateLabel = itemView.findViewById(R.id.txtLblReceptionDate);
            technicianVisitDateTimeLabel = itemView.findViewById(R.id.txtLblTechnicianVisitDateTime);
            representativePersonLabel = itemView.findViewById(R.id.txtLblRepresentativePerson);
            addressLabel = itemView.findViewById(R.id.txtLblAddress);

            billNumberText = itemView.findViewById(R.id.txtBillNumber);
            customerNameText = itemView.findViewById(R.id.txtCustomerName);
            typeOperationText = itemView.findViewById(R.id.txtTypeOperation);
            typeProductText = itemView.findViewById(R.id.txtTypeProduct);
            receptionDateText = itemView.findViewById(R.id.txtReceptionDate);
            technicianVisitDateTimeText = itemView.findViewById(R.id.txtTechnicianVisitDateTime);
            representativePersonText = itemView.findViewById(R.id.txtRepresentativePerson);
            addressText = itemView.findViewById(R.id.txtAddress);

            serviceCustomerNameText = itemView.findViewById(R.id.txtServiceCustomerName);
            serviceDescriptionText = itemView.findViewById(R.id.txtServiceDescription);
            customerDescriptionText = itemView.findViewById(R.id.txtCustomerDescription);
        }
    }

    /**
     * Runs for each row shown, including a scrolled-off card reused for another item, so every
     * item-dependent view and listener is set again here.
     */
    @Override
    public void onBindViewHolder(CoordinatedServiceHolder holder, int position) {
        ServiceItem item = displayedItems.get(position);

        // Collapses the detail panel on every bind, so an expanded card is not still open when
        // reused for another item; scrolling a card away and back also collapses it.
        holder.detailContainer.setVisibility(View.GONE);

        // Bind typefaces
        holder.editServiceText.setTypeface(Base.iranSansTypeface);
        holder.billNumberLabel.setTypeface(Base.iranSansTypeface);
        holder.customerNameLabel.setTypeface(Base.iranSansTypeface);
        holder.typeOperationLabel.setTypeface(Base.iranSansTypeface);
        holder.typeProductLabel.setTypeface(Base.iranSansTypeface);
        holder.receptionDateLabel.setTypeface(Base.iranSansTypeface);
        holder.technicianVisitDateTimeLabel.setTypeface(Base.iranSansTypeface);
        holder.representativePersonLabel.setTypeface(Base.iranSansTypeface);
        holder.addressLabel.setTypeface(Base.iranSansTypeface);

        holder.billNumberText.setTypeface(Base.iranSansTypeface);
        holder.customerNameText.setTypeface(Base.iranSansTypeface);
        holder.typeOperationText.setTypeface(Base.iranSansTypeface);
        holder.typeProductText.setTypeface(Base.iranSansTypeface);
        holder.receptionDateText.setTypeface(Base.iranSansTypeface);
        holder.technicianVisitDateTimeText.setTypeface(Base.iranSansTypeface);
        holder.representativePersonText.setTypeface(Base.iranSansTypeface);
        holder.addressText.setTypeface(Base.iranSansTypeface);

        holder.serviceCustomerNameText.setTypeface(Base.iranSansTypeface);
        holder.serviceDescriptionText.setTypeface(Base.iranSansTypeface);
        holder.customerDescriptionText.setTypeface(Base.iranSansTypeface);

        // Bind data
        holder.billNumberText.setText(item.billNumber);
        holder.customerNameText.setText(item.customerFullName);
        holder.typeOperationText.setText(item.operationName);
        holder.typeProductText.setText(item.productTypeName);

        // One formatter is made per bind and serves both the reception date and the visit date
        // below.
        PersianDate persianDate = new PersianDate();
        holder.receptionDateText.setText(persianDate.formatDateTime(item.createdAt));

        // The visit line is only written when a visit date exists; a recycled row is cleared first.
        holder.technicianVisitDateTimeText.setText("");
        if (!ServerApi.isEmptyOrZeroDate(item.technicianVisitDateTime)) {
            String visitDateTime = persianDate.formatDateTime(item.technicianVisitDateTime);
            // A zero time of day in the formatted date is dropped, so the separate
            // technicianBetweenVisitTime takes its place.
            if (!ServerApi.isEmptyOrZeroDate(visitDateTime))
                visitDateTime = visitDateTime.replace("00:00:00", "");
            // The between-visit time is appended straight after the remaining date text, and this
            // code adds no separator; when "00:00:00" was removed, the appended time stands where
            // that zero time was.
            if (!ServerApi.isEmpty(item.technicianBetweenVisitTime))
                visitDateTime += item.technicianBetweenVisitTime;

            holder.technicianVisitDateTimeText.setText(visitDateTime);
        }

        // Cleared first so a recycled card never shows the previous item's marketer when this item
        // has none.
        holder.representativePersonText.setText("");
        if (!ServerApi.isEmpty(item.marketerFullName))
            holder.representativePersonText.setText(item.marketerFullName);
        holder.addressText.setText(item.customerAddress);

        holder.serviceCustomerNameText.setText(item.customerFullName);
        holder.serviceDescriptionText.setText(item.serviceDescription);
        holder.customerDescriptionText.setText(item.customerDescription);

        // Button click handlers
        holder.mobileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are replaced on every bind and capture this bind's item, so a reused
                // card's buttons act on the item it now shows; each press first runs a 100 ms fade
                // on the pressed view.
                AnimationHelper.fadeInDuration(holder.mobileIcon, 100L);
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                IntentLauncher.launchIntent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.customerMobileNumber));
            }
        });
        holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDuration(holder.phoneIcon, 100L);
                // Same flow as the mobile button, using the landline number.
                IntentLauncher.launchIntent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.customerPhoneNumber));
            }
        });
        holder.mobileMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDuration(holder.mobileMessageIcon, 100L);
                // ACTION_VIEW on an sms: URI opens a messaging app addressed to the number, and
                // the sms_body extra pre-fills the message with a single space.
                IntentLauncher.launchIntentWithExtra(Intent.ACTION_VIEW, Uri.parse("sms:" + item.customerMobileNumber), "sms_body", " ");
            }
        });
        holder.phoneMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDuration(holder.phoneMessageIcon, 100L);
                IntentLauncher.launchIntentWithExtra(Intent.ACTION_VIEW, Uri.parse("sms:" + item.customerPhoneNumber), "sms_body", " ");
            }
        });
        holder.serviceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDuration(holder.serviceContainer, 100L);
                // Opens the completion screen for this card's service, which is identified only by
                // its bill number under the key billNumber; the clear-top and clear-task flags are
                // combined by bitwise OR.
                IntentLauncher.startActivityClassWithExtra(CompletionDeterminingTakenOrCoordinatedServiceActivity.class,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                        Boolean.FALSE, "billNumber", item.billNumber);
            }
        });
        holder.showImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDuration(holder.showImage, 100L);
                // Toggles the panel: GONE becomes VISIBLE and VISIBLE becomes GONE, while
                // INVISIBLE is left unchanged. The state lives only in the view, so the next bind
                // of this card resets it to GONE.
                if (holder.detailContainer.getVisibility() == View.GONE)
                    holder.detailContainer.setVisibility(View.VISIBLE);
                else if (holder.detailContainer.getVisibility() == View.VISIBLE)
                    holder.detailContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public CoordinatedServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One row layout serves every row, so viewType is not read.
        int layout = R.layout.adapter_coordinated_service;
        // parent supplies the layout parameters, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new CoordinatedServiceHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so the row count follows the current filter.
        return displayedItems.size();
    }

    @Override
    public Filter getFilter() {
        // A fresh Filter is built on each call; it holds no state of its own and reads allItems
        // through the adapter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The constraint must not be null. The keyword and the fields are both lowercased.
                // This runs on a worker thread, so it only builds the result; publishResults swaps
                // it in on the UI thread.
                String keyword = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Example: keyword "" publishes allItems itself, while keyword "345" keeps, in
                // allItems order, the items whose name or mobile number contains "345".
                if (keyword.isEmpty()) {
                    results.values = allItems;
                } else {
                    ArrayList<ServiceItem> filteredList = new ArrayList<>();
                    for (ServiceItem item : allItems) {
                        // customerFullName and customerMobileNumber must be non-null on every
                        // item, or toLowerCase throws.
                        if (item.customerFullName.toLowerCase().contains(keyword) || item.customerMobileNumber.toLowerCase().contains(keyword)) {
                            filteredList.add(item);
                        }
                    }
                    results.values = filteredList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // The unchecked cast holds because performFiltering stores only
                // ArrayList<ServiceItem> values; notifyDataSetChanged then marks every row
                // changed, so each visible card rebinds.
                displayedItems = (ArrayList<ServiceItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
