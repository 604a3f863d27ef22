/*
 * Shows completed service records as rows with a summary line, a collapsible detail panel, and
 * buttons that open the dialer or a messaging screen for the customer's mobile and phone numbers.
 * The bind fills the text fields from one ServiceDoneItem, regrouping the price and formatting
 * dates through PersianDate.formatDateTime, and leaves the visit, done and representative lines
 * blank when their source value is empty. items is what the list shows and allItems the unfiltered
 * source. The Filter from getFilter builds a subset of allItems on its worker thread and swaps it
 * into items when publishing.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ServiceDoneItem;

import ir.baserv.mrkaar.R;

import java.util.ArrayList;

import project.main.Base;

import app.persian.AnimationHelper;
import app.persian.ToastHelper.AppLog;
import app.persian.IntentLauncher;
import app.persian.NumberFormatter;
import app.persian.PersianDate;
import app.persian.ServerApi;

public class ServiceDoneAdapter extends RecyclerView.Adapter<ServiceDoneAdapter.ServiceDoneHolder> implements Filterable {
    /**
     * The list currently shown; getItemCount and the bind read it, and publishResults replaces it.
     */
    private ArrayList<ServiceDoneItem> items;
    /**
     * The unfiltered source the filter always searches; it starts as the same list object as items
     * and is never reassigned.
     */
    private ArrayList<ServiceDoneItem> allItems;

    public ServiceDoneAdapter(ArrayList<ServiceDoneItem> items) {
        this.items = items;
        this.allItems = items;
    }

    @Override
    public void onBindViewHolder(@NonNull final ServiceDoneHolder holder, int position) {
        final ServiceDoneItem item = this.items.get(position);
        // Each bind starts collapsed, so a recycled holder does not carry an open panel over from
        // another record.
        holder.detailLayout.setVisibility(View.GONE);

        // The label views only get the typeface here; no text is set on them in this class.
        holder.customerNameText.setTypeface(Base.iranSansTypeface);
        holder.descriptionText.setTypeface(Base.iranSansTypeface);
        holder.priceText.setTypeface(Base.iranSansTypeface);
        holder.billNumberLabel.setTypeface(Base.iranSansTypeface);
        holder.customerNameLabel.setTypeface(Base.iranSansTypeface);
        holder.productTypeLabel.setTypeface(Base.iranSansTypeface);
        holder.operationTypeLabel.setTypeface(Base.iranSansTypeface);
        holder.receptionDateLabel.setTypeface(Base.iranSansTypeface);
        holder.visitDateTimeLabel.setTypeface(Base.iranSansTypeface);
        holder.doneDateTimeLabel.setTypeface(Base.iranSansTypeface);
        holder.representativeLabel.setTypeface(Base.iranSansTypeface);
        holder.addressLabel.setTypeface(Base.iranSansTypeface);
        holder.billNumber.setTypeface(Base.iranSansTypeface);
        holder.customerName.setTypeface(Base.iranSansTypeface);
        holder.productType.setTypeface(Base.iranSansTypeface);
        holder.operationType.setTypeface(Base.iranSansTypeface);
        holder.receptionDate.setTypeface(Base.iranSansTypeface);
        holder.visitDateTime.setTypeface(Base.iranSansTypeface);
        holder.doneDateTime.setTypeface(Base.iranSansTypeface);
        holder.representative.setTypeface(Base.iranSansTypeface);
        holder.address.setTypeface(Base.iranSansTypeface);

        String price = item.price;

        AppLog.debug("devlog","item.price => "+item.price);
        // Logs 0 as the length when the price is null, instead of calling length on it.
        AppLog.debug("devlog","item.price.length() => "+(item.price==null ? 0 : item.price.length()));
        // Short prices, and prices that already contain a separator, are shown as they are
        if ((item.price==null || item.price.length()<4) || item.price.contains(",")) {
        }else
        {
           // Reached only for a non-null price of four or more characters with no comma: "950" and
           // "12,000" stay as they are, while "12000" goes through
           // NumberFormatter.formatGroupedString.
           price = NumberFormatter.formatGroupedString(item.price);
        }

        holder.customerNameText.setText(item.customerFullName);
        holder.descriptionText.setText(item.serviceDescription);
        holder.billNumber.setText(item.billNumber);
        holder.customerName.setText(item.customerFullName);
        holder.operationType.setText(item.operationName);
        holder.productType.setText(item.productTypeName);

        // One PersianDate instance formats all three dates of the row.
        PersianDate persianDate = new PersianDate();
        // The reception date is formatted and shown without the empty-or-zero check that the visit
        // and done dates get.
        String receptionDate = persianDate.formatDateTime(item.orderCreatedAt);
        holder.receptionDate.setText(receptionDate);

        // The visit line is set only for a visit date that is neither empty nor zero. A recycled
        // row's visit, done and representative texts are cleared first.
        holder.visitDateTime.setText("");
        holder.doneDateTime.setText("");
        holder.representative.setText("");
        if (!ServerApi.isEmptyOrZeroDate(item.technicianVisitDateTime)) {
            String visitDateTime = persianDate.formatDateTime(item.technicianVisitDateTime);
            {

                // The formatted value is checked again; when it passes, any 00:00:00 text is
                // removed, leaving the date without a midnight time.
                if (!ServerApi.isEmptyOrZeroDate(visitDateTime))
                    visitDateTime = visitDateTime.replace("00:00:00", "");

                // A non-empty technicianBetweenVisitTime is appended directly, with no separator
                // added.
                if (!ServerApi.isEmpty(item.technicianBetweenVisitTime))
                    visitDateTime += item.technicianBetweenVisitTime;

                holder.visitDateTime.setText(visitDateTime);
            }
        }
        if (!ServerApi.isEmptyOrZeroDate(item.doneDateTime)) {
            String doneDateTime = persianDate.formatDateTime(item.doneDateTime);
            {
                // Shown only when both the raw value and its formatted form pass the empty-or-zero
                // check; otherwise the cleared text stays.
                if (!ServerApi.isEmptyOrZeroDate(doneDateTime))
                    holder.doneDateTime.setText(doneDateTime);
            }
        }
        if (!ServerApi.isEmpty(item.marketerFullName)) {
            holder.representative.setText(item.marketerFullName);
        }
        // Set without a check, so whatever customerAddress holds replaces the recycled text.
        holder.address.setText(item.customerAddress);

        // The price string, raw or regrouped, gets a fixed suffix after two spaces.
        holder.priceText.setText(price+"  تومان ");

        // All four contact buttons get new listeners on each bind, so they capture this item's
        // numbers rather than those of the holder's last record; each first fades the tapped icon
        // in over 100 ms.
        holder.mobileCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.fadeInDuration(holder.mobileCallButton,100);
                // The mobile dial goes through launchIntentWithFlags with FLAG_ACTIVITY_NEW_TASK;
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                IntentLauncher.launchIntentWithFlags(Intent.ACTION_DIAL, Uri.parse("tel:"+item.customerMobileNumber),Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });

        holder.phoneCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.fadeInDuration(holder.phoneCallButton,100);
                // The landline dial uses launchIntent, with no extra flags.
                IntentLauncher.launchIntent(Intent.ACTION_DIAL, Uri.parse("tel:"+item.customerPhoneNumber));
            }
        });

        holder.mobileSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.fadeInDuration(holder.mobileSmsButton,100);
                // ACTION_VIEW on an sms: URI opens a messaging screen for the number, with a
                // single space passed as the sms_body extra.
                IntentLauncher.launchIntentWithExtra(Intent.ACTION_VIEW, Uri.parse("sms:"+item.customerMobileNumber),"sms_body"," ");
            }
        });

        holder.phoneSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.fadeInDuration(holder.phoneSmsButton,100);
                IntentLauncher.launchIntentWithExtra(Intent.ACTION_VIEW, Uri.parse("sms:"+item.customerPhoneNumber),"sms_body"," ");
            }
        });

        holder.showToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.fadeInDuration(holder.showToggle,100);
                // Flips only between GONE and VISIBLE; any other visibility leaves the panel
                // unchanged.
                if (holder.detailLayout.getVisibility() == View.GONE) {
                    holder.detailLayout.setVisibility(View.VISIBLE);

                } else if (holder.detailLayout.getVisibility() == View.VISIBLE) {
                    holder.detailLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @NonNull
    @Override
    public ServiceDoneHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches item views itself.
        View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_service_done, viewGroup, false);
        return new ServiceDoneHolder(row);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so rows filtered out are not shown.
        return this.items.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter on each call; each one reads allItems and writes items of this adapter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // performFiltering runs on a worker thread under the Filter contract, so it only
                // builds the result; publishResults swaps it in on the UI thread.
                String charString = charSequence.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty()) {
                    // An empty query publishes allItems itself, restoring the full list rather
                    // than a copy.
                    filterResults.values = allItems;
                } else {
                    ArrayList<ServiceDoneItem> filteredList = new ArrayList<>();

                    for (ServiceDoneItem row : allItems) {

                        // The row's name and bill number are lowercased, like the query, before
                        // the contains check.
                        if (row.customerFullName.toLowerCase().contains(charString) || row.billNumber.toLowerCase().contains(charString)) {
                            filteredList.add(row);
                        }
                    }

                    // filteredList keeps the order of allItems; the query "12" keeps a row whose
                    // bill number or name contains "12".
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast is unchecked, and holds because performFiltering only stores an
                // ArrayList of ServiceDoneItem.
                items = (ArrayList<ServiceDoneItem>) filterResults.values;

                // The whole data set is reported changed, as the new list may differ at any
                // position.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the row's views, looked up once in the constructor so that binds do not search the
     * layout again.
     */
    static class ServiceDoneHolder extends RecyclerView.ViewHolder {

        android.widget.TextView billNumber;
        android.widget.TextView customerName;
        android.widget.TextView productType;
        android.widget.TextView operationType;
        android.widget.TextView receptionDate;
        android.widget.TextView visitDateTime;
        android.widget.TextView doneDateTime;
        android.widget.TextView representative;
        android.widget.TextView address;
        android.widget.TextView customerNameText;
        android.widget.TextView descriptionText;
        android.widget.ImageView showToggle;
        android.widget.ImageView mobileCallButton;
        android.widget.ImageView phoneCallButton;
        android.widget.ImageView mobileSmsButton;
        android.widget.ImageView phoneSmsButton;
        android.widget.RelativeLayout layoutRoot;
        android.widget.RelativeLayout detailLayout;
        android.widget.TextView billNumberLabel;
        android.widget.TextView customerNameLabel;
        android.widget.TextView productTypeLabel;
        android.widget.TextView operationTypeLabel;
        android.widget.TextView receptionDateLabel;
        android.widget.TextView visitDateTimeLabel;
        android.widget.TextView doneDateTimeLabel;
        android.widget.TextView representativeLabel;
        android.widget.TextView addressLabel;
        android.widget.TextView priceText;

        public ServiceDoneHolder(@NonNull View view) {
            super(view);

            this.layoutRoot = view.findViewById(R.id.layoutRoot);
            this.detailLayout = view.findViewById(R.id.rtlDetail);
            this.customerNameText = view.findViewById(R.id.txtServiceCustomerName);
            this.descriptionText = view.findViewById(R.id.txtServiceDescription);
            this.showToggle = view.findViewById(R.id.imgShow);
            this.mobileCallButton = view.findViewById(R.id.imgMobile);
            this.mobileSmsButton = view.findViewById(R.id.imgMobileMessage);
            this.phoneCallButton = view.findViewById(R.id.imgPhone);
            this.phoneSmsButton = view.findViewById(R.id.imgPhoneMessage);
            this.priceText = view.findViewById(R.id.txtServicePrice);
            this.billNumberLabel = view.findViewById(R.id.txtLblBillNumber);
            this.customerNameLabel = view.findViewById(R.id.txtLblCustomerName);
            this.productTypeLabel = view.findViewById(R.id.txtLblTypeProduct);
            this.operationTypeLabel = view.findViewById(R.id.txtLblTypeOperation);
            this.receptionDateLabel = view.findViewById(R.id.txtLblReceptionDate);
            this.visitDateTimeLabel = view.findViewById(R.id.txtLblTechnicianVisitDateTime);
            this.doneDateTimeLabel = view.findViewById(R.id.txtLblDoneDateTime);
            this.representativeLabel = view.findViewById(R.id.txtLblRepresentativePerson);
            this.addressLabel = view.findViewById(R.id.txtLblAddress);
            this.billNumber = view.findViewById(R.id.txtBillNumber);
            this.customerName = view.findViewById(R.id.txtCustomerName);
            this.productType = view.findViewById(R.id.txtTypeProduct);
            this.operationType = view.findViewById(R.id.txtTypeOperation);
            this.receptionDate = view.findViewById(R.id.txtReceptionDate);
            this.visitDateTime = view.findViewById(R.id.txtTechnicianVisitDateTime);
            this.doneDateTime = view.findViewById(R.id.txtDoneDateTime);
            this.representative = view.findViewById(R.id.txtRepresentativePerson);
            this.address = view.findViewById(R.id.txtAddress);
        }
    }
}
