/*
 * Shows a searchable list of marketer service records in a RecyclerView, with one card per
 * MarketerServiceItem and a collapsible detail panel. allItems keeps the full list from
 * construction, and displayedItems holds the list currently bound. getFilter matches a keyword
 * against user reference, customer name and mobile number, then publishes the matches into
 * displayedItems and redraws. Binding fills the card's text, derives the settled label and the
 * fixed personnel fee, and wires only the expand control.
 */
package app.adapter;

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

import app.model.MarketerServiceItem;
import project.main.Base;
import app.persian.AnimationHelper;
import app.persian.NumberFormatter;
import app.persian.PersianDate;
import app.persian.ServerApi;

public class MarketerServiceAdapter extends RecyclerView.Adapter<MarketerServiceAdapter.MarketerServiceHolder> implements Filterable {

    /**
     * Read by getItemCount and onBindViewHolder. publishResults replaces it with each filter
     * result, which is allItems itself after an empty keyword.
     */
    private ArrayList<MarketerServiceItem> displayedItems;
    /**
     * The list every search scans; it is set only in the constructor.
     */
    private ArrayList<MarketerServiceItem> allItems;

    /**
     * Both fields begin as the caller's list object, so the full list shows until a filter result
     * is published.
     */
    public MarketerServiceAdapter(ArrayList<MarketerServiceItem> list) {
        this.displayedItems = list;
        this.allItems = list;
    }

    /**
     * Caches one card's views when it is inflated; binding only assigns values through these
     * references.
     */
    static class MarketerServiceHolder extends RecyclerView.ViewHolder {

        RelativeLayout layoutRoot, iconContainer, serviceContainer, detailContainer;
        ImageView showImage, mobileIcon, mobileMessageIcon, phoneIcon, phoneMessageIcon, editIcon;
        TextView editServiceText;

        TextView billNumberLabel, userReferenceLabel, typeOperationLabel, typeProductLabel,
                productBrandLabel, receptionDateLabel, serviceStatusLabel, warrantyCodeLabel,
                settledLabel, personnelPriceFixedLabel, userAddressLabel;

        TextView billNumberText, userReferenceText, typeOperationText, typeProductText,
                productBrandText, receptionDateText, serviceStatusText, warrantyCodeText,
                settledText, personnelPriceFixedText, userAddressText;

        TextView serviceCustomerFullNameText, customerDescriptionText;

        public MarketerServiceHolder(View itemView) {
            super(itemView);

            layoutRoot = itemView.findViewById(R.id.layoutRoot);
            iconContainer = itemView.findViewById(R.id.rtlMarketerContentIcon);
            serviceContainer = itemView.findViewById(R.id.rtlMarketerContentService);
            detailContainer = itemView.findViewById(R.id.rtlMarketerContentDetail);

            showImage = itemView.findViewById(R.id.imgMarketerShow);
            mobileIcon = itemView.findViewById(R.id.imgMarketerMobile);
            mobileMessageIcon = itemView.findViewById(R.id.imgMarketerMobileMessage);
            phoneIcon = itemView.findViewById(R.id.imgMarketerPhone);
            phoneMessageIcon = itemView.findViewById(R.id.imgMarketerPhoneMessage);
            editIcon = itemView.findViewById(R.id.imgMarketerIconEdit);
            editServiceText = itemView.findViewById(R.id.txtMarketerEditService);

            billNumberLabel = itemView.findViewById(R.id.txtLblMarketerBillNumber);
            userReferenceLabel = itemView.findViewById(R.id.txtLblMarketerUserReference);
            typeOperationLabel = itemView.findViewById(R.id.txtLblMarketerTypeOperation);
            typeProductLabel = itemView.findViewById(R.id.txtLblMarketerTypeProduct);
            productBrandLabel = itemView.findViewById(R.id.txtLblMarketerProductBrand);
            receptionDateLabel = itemView.findViewById(R.id.txtLblMarketerReceptionDate);
            serviceStatusLabel = itemView.findViewById(R.id.txtLblMarketerServiceStatus);
            warrantyCodeLabel = itemView.findViewById(R.id.txtLblMarketerWarrantyCardInfoCode);
            settledLabel = itemView.findViewById(R.id.txtLblMarketerIsSettledWithMarketer);
            personnelPriceFixedLabel = itemView.findViewById(R.id.txtLblMarketerPersonnelPriceFixed);
            userAddressLabel = itemView.findViewById(R.id.txtLblMarketerUserAddress);

            billNumberText = itemView.findViewById(R.id.txtMarketerBillNumber);
            userReferenceText = itemView.findViewById(R.id.txtMarketerUserReference);
            typeOperationText = itemView.findViewById(R.id.txtMarketerTypeOperation);
            typeProductText = itemView.findViewById(R.id.txtMarketerTypeProduct);
            productBrandText = itemView.findViewById(R.id.txtMarketerProductBrand);
            receptionDateText = itemView.findViewById(R.id.txtMarketerReceptionDate);
            serviceStatusText = itemView.findViewById(R.id.txtMarketerServiceStatus);
            warrantyCodeText = itemView.findViewById(R.id.txtMarketerWarrantyCardInfoCode);
            settledText = itemView.findViewById(R.id.txtMarketerIsSettledWithMarketer);
            personnelPriceFixedText = itemView.findViewById(R.id.txtMarketerPersonnelPriceFixed);
            userAddressText = itemView.findViewById(R.id.txtMarketerUserAddress);

            serviceCustomerFullNameText = itemView.findViewById(R.id.txtMarketerServiceCustomerFullName);
            customerDescriptionText = itemView.findViewById(R.id.txtMarketerCustomerDescription);
        }
    }

    /**
     * Called for each row shown and for each reused card, so every item-dependent view is set
     * again here.
     */
    @Override
    public void onBindViewHolder(MarketerServiceHolder holder, int position) {
        MarketerServiceItem item = displayedItems.get(position);

        // Collapses the detail panel on every bind so that a reused card never opens already
        // expanded.
        holder.detailContainer.setVisibility(View.GONE);

        // Bind Typefaces
        holder.editServiceText.setTypeface(Base.iranSansTypeface);
        holder.billNumberLabel.setTypeface(Base.iranSansTypeface);
        holder.userReferenceLabel.setTypeface(Base.iranSansTypeface);
        holder.typeOperationLabel.setTypeface(Base.iranSansTypeface);
        holder.typeProductLabel.setTypeface(Base.iranSansTypeface);
        holder.productBrandLabel.setTypeface(Base.iranSansTypeface);
        holder.receptionDateLabel.setTypeface(Base.iranSansTypeface);
        holder.serviceStatusLabel.setTypeface(Base.iranSansTypeface);
        holder.warrantyCodeLabel.setTypeface(Base.iranSansTypeface);
        holder.settledLabel.setTypeface(Base.iranSansTypeface);
        holder.personnelPriceFixedLabel.setTypeface(Base.iranSansTypeface);
        holder.userAddressLabel.setTypeface(Base.iranSansTypeface);

        holder.billNumberText.setTypeface(Base.iranSansTypeface);
        holder.userReferenceText.setTypeface(Base.iranSansTypeface);
        holder.typeOperationText.setTypeface(Base.iranSansTypeface);
        holder.typeProductText.setTypeface(Base.iranSansTypeface);
        holder.productBrandText.setTypeface(Base.iranSansTypeface);
        holder.receptionDateText.setTypeface(Base.iranSansTypeface);
        holder.serviceStatusText.setTypeface(Base.iranSansTypeface);
        holder.warrantyCodeText.setTypeface(Base.iranSansTypeface);
        holder.settledText.setTypeface(Base.iranSansTypeface);
        holder.personnelPriceFixedText.setTypeface(Base.iranSansTypeface);
        holder.userAddressText.setTypeface(Base.iranSansTypeface);

        holder.serviceCustomerFullNameText.setTypeface(Base.iranSansTypeface);
        holder.customerDescriptionText.setTypeface(Base.iranSansTypeface);

        holder.billNumberText.setText(item.billNumber);
        holder.userReferenceText.setText(item.userReference);
        holder.typeOperationText.setText(item.operationName);
        holder.typeProductText.setText(item.productTypeName);
        holder.productBrandText.setText(item.productBrandName);

        // The reception date is only formatted when one is present; a recycled row is cleared first.
        holder.receptionDateText.setText("");
        if (!ServerApi.isEmpty(item.serviceCreatedAt)) {
            // The formatter is built only when there is a date to format.
            PersianDate persianDate = new PersianDate();
            holder.receptionDateText.setText(persianDate.formatDateTime(item.serviceCreatedAt));
        }

        holder.serviceStatusText.setText(item.statusName);
        holder.warrantyCodeText.setText(item.warrantyCardCode);
        // Shows one of two fixed labels, chosen by the isSettledWithMarketer flag alone.
        holder.settledText.setText(item.isSettledWithMarketer ? "تسویه شد" : "تسویه نشده");

        // The fee is shown only when it is non-zero, a fix date is present and the status code is
        // "P3"; otherwise 0 is shown. statusCode is only read when the first two tests
        // pass, so a null there throws only for such rows.
        String fee = NumberFormatter.formatGrouped((item.personnelPriceFixed != 0 && !ServerApi.isEmpty(item.priceFixedDate) && item.statusCode.equals("P3")) ? item.personnelPriceFixed : 0);
        holder.personnelPriceFixedText.setText(fee);
        holder.userAddressText.setText(item.customerAddress);

        holder.serviceCustomerFullNameText.setText(item.customerFullName);
        holder.customerDescriptionText.setText(item.customerDescription);

        // The listener is replaced on every bind and touches only this holder's detail panel,
        // flipping GONE and VISIBLE and leaving INVISIBLE alone.
        holder.showImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 100 ms fade on the icon runs before the panel changes.
                AnimationHelper.fadeInDuration(holder.showImage, 100L);
                if (holder.detailContainer.getVisibility() == View.GONE)
                    holder.detailContainer.setVisibility(View.VISIBLE);
                else if (holder.detailContainer.getVisibility() == View.VISIBLE)
                    holder.detailContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public MarketerServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single row layout is used, and viewType is not consulted.
        int layout = R.layout.adapter_marketer_service;
        // attachToRoot is false because RecyclerView adds the row to parent itself; parent still
        // supplies the layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new MarketerServiceHolder(view);
    }

    @Override
    public int getItemCount() {
        // Follows the displayed list, so after a search it reports only the matching rows.
        return displayedItems.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a fresh Filter that reads allItems through the adapter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The constraint must not be null. The keyword and the fields are both lowercased.
                // This runs on a worker thread, so it only builds the result; publishResults swaps
                // it in on the UI thread.
                String keyword = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Example: keyword "AB" becomes "ab" and keeps any item whose user reference,
                // customer name or mobile number contains "ab" once lowercased; one matching field
                // is enough. An empty keyword returns allItems unchanged.
                if (keyword.isEmpty()) {
                    results.values = allItems;
                } else {
                    ArrayList<MarketerServiceItem> filteredList = new ArrayList<>();
                    for (MarketerServiceItem item : allItems) {
                        // userReference, customerFullName and customerMobileNumber must be
                        // non-null on every item, or toLowerCase throws.
                        if (item.userReference.toLowerCase().contains(keyword) || item.customerFullName.toLowerCase().contains(keyword)
                                || item.customerMobileNumber.toLowerCase().contains(keyword)) {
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
                // ArrayList<MarketerServiceItem>; the whole list is then marked changed, so every
                // visible card rebinds.
                displayedItems = (ArrayList<MarketerServiceItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
