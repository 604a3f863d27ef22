/*
 * Shows the technician's taken services as cards, each with a summary, a hidden detail panel, and
 * icons that dial or open a message to the customer's mobile or phone number. Tapping the summary
 * area opens the completion activity for that bill number, and the show icon toggles the detail
 * panel. items is the displayed list and allItems the full list from the constructor. The Filter
 * built by getFilter selects from allItems by customer name or mobile and swaps items in
 * publishResults, which redraws every row. Typefaces come from shared Base state, and every
 * listener is rebound per row.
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

import app.model.TakenService;
import app.persian.AnimationHelper;
import app.persian.IntentLauncher;
import app.persian.PersianDate;
import app.persian.ServerApi;

import ir.baserv.mrkaar.R;

import java.util.ArrayList;

import project.activity.CompletionDeterminingTakenOrCoordinatedServiceActivity;
import project.main.Base;

public class TakenServiceAdapter extends RecyclerView.Adapter<TakenServiceAdapter.TakenServiceHolder> implements Filterable {

    /**
     * Displayed rows; reassigned only by publishResults.
     */
    private ArrayList<TakenService> items;
    /**
     * Full list, the same object passed to the constructor; filtering always starts from it.
     */
    private ArrayList<TakenService> allItems;

    public TakenServiceAdapter(ArrayList<TakenService> items) {
        this.items = items;
        this.allItems = items;
    }

    @Override
    public void onBindViewHolder(final TakenServiceHolder holder, int position) {
        final TakenService item = items.get(position);

        // Every bind starts with the detail panel collapsed, so a recycled holder that was
        // expanded for another row does not show this row opened.
        holder.detailContent.setVisibility(View.GONE);

        // Typefaces are set again on every bind, including those of the detail texts that start
        // hidden.
        holder.editServiceText.setTypeface(Base.iranSansTypeface);
        holder.billNumberLabel.setTypeface(Base.iranSansTypeface);
        holder.customerNameLabel.setTypeface(Base.iranSansTypeface);
        holder.typeOperationLabel.setTypeface(Base.iranSansTypeface);
        holder.typeProductLabel.setTypeface(Base.iranSansTypeface);
        holder.receptionDateLabel.setTypeface(Base.iranSansTypeface);
        holder.visitDateTimeLabel.setTypeface(Base.iranSansTypeface);
        holder.representativeLabel.setTypeface(Base.iranSansTypeface);
        holder.addressLabel.setTypeface(Base.iranSansTypeface);
        holder.billNumberText.setTypeface(Base.iranSansTypeface);
        holder.customerNameText.setTypeface(Base.iranSansTypeface);
        holder.typeOperationText.setTypeface(Base.iranSansTypeface);
        holder.typeProductText.setTypeface(Base.iranSansTypeface);
        holder.receptionDateText.setTypeface(Base.iranSansTypeface);
        holder.visitDateTimeText.setTypeface(Base.iranSansTypeface);
        holder.representativeText.setTypeface(Base.iranSansTypeface);
        holder.addressText.setTypeface(Base.iranSansTypeface);
        holder.serviceCustomerNameText.setTypeface(Base.iranSansTypeface);
        holder.serviceDescriptionText.setTypeface(Base.iranSansTypeface);
        holder.customerDescriptionText.setTypeface(Base.iranSansTypeface);


        holder.billNumberText.setText(item.billNumber);
        holder.customerNameText.setText(item.customerFullName);
        holder.typeOperationText.setText(item.operationName);
        holder.typeProductText.setText(item.productTypeName);

        PersianDate pDate = new PersianDate();

        // The reception date is always formatted and shown. The visit date below is shown only
        // when isEmptyOrZeroDate rejects it.
        holder.receptionDateText.setText(pDate.formatDateTime(item.serviceCreatedAt));

        // If the formatted date passes isEmptyOrZeroDate, its "00:00:00" part is removed and the
        // visit time is appended. "1402/05/10 00:00:00" with "10:30" becomes "1402/05/10 10:30".
        // A recycled row's visit and representative texts are cleared first.
        holder.visitDateTimeText.setText("");
        holder.representativeText.setText("");
        if (!ServerApi.isEmptyOrZeroDate(item.technicianVisitDateTime)) {
            String date = pDate.formatDateTime(item.technicianVisitDateTime);
            if (!ServerApi.isEmptyOrZeroDate(date))
                date = date.replace("00:00:00", "");
            if (!ServerApi.isEmpty(item.technicianBetweenVisitTime))
                date += item.technicianBetweenVisitTime;
            holder.visitDateTimeText.setText(date);
        }

        if (!ServerApi.isEmpty(item.marketerFullName))
            holder.representativeText.setText(item.marketerFullName);

        // The address is shown in full here, unlike the suggested-services card, which trims it.
        holder.addressText.setText(item.customerAddress);

        // The detail panel repeats the customer name and adds the service and customer
        // descriptions. These are set even while the panel is hidden, so toggling it needs no
        // rebind.
        holder.serviceCustomerNameText.setText(item.customerFullName);
        holder.serviceDescriptionText.setText(item.serviceDescription);
        holder.customerDescriptionText.setText(item.customerDescription);

        // Each handler captures this bind's item and holder and is replaced on the next bind, so a
        // recycled holder acts on the row it now shows. Each one first passes the tapped view and
        // 100 to fadeInDuration.
        holder.mobileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDuration(holder.mobileImage, 100);
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does
                // not place the call; a mobile of 123 becomes "tel:123".
                IntentLauncher.launchIntent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.customerMobileNumber));
            }
        });

        holder.phoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDuration(holder.phoneImage, 100);
                // Same as the mobile icon, but for customerPhoneNumber.
                IntentLauncher.launchIntent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.customerPhoneNumber));
            }
        });

        holder.mobileMessageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDuration(holder.mobileMessageImage , 100);
                // ACTION_VIEW on an sms: URI opens a messaging app addressed to the number; the
                // sms_body extra pre-fills the message with a single space.
                IntentLauncher.launchIntentWithExtra(Intent.ACTION_VIEW, Uri.parse("sms:" + item.customerMobileNumber), "sms_body", " ");
            }
        });

        holder.phoneMessageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDuration(holder.phoneMessageImage, 100);
                // Message to customerPhoneNumber, built the same way as the mobile message.
                IntentLauncher.launchIntentWithExtra(Intent.ACTION_VIEW, Uri.parse("sms:" + item.customerPhoneNumber), "sms_body", " ");
            }
        });

        holder.serviceContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDuration(holder.serviceContent, 100);
                // The bill number travels as the "billNumber" string extra, so the opened activity
                // identifies the service by it. CLEAR_TOP and CLEAR_TASK are combined into one
                // flags value.
                IntentLauncher.startActivityClassWithExtra(CompletionDeterminingTakenOrCoordinatedServiceActivity.class,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, false, "billNumber", item.billNumber);
            }
        });

        holder.showImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.fadeInDuration(holder.showImage, 100);
                // Only GONE and VISIBLE are toggled; a panel in the INVISIBLE state is left as it
                // is. The state lives in the view itself, so it lasts until the next bind resets
                // it to GONE.
                if(holder.detailContent.getVisibility() == View.GONE){
                    holder.detailContent.setVisibility(View.VISIBLE);
                }else if(holder.detailContent.getVisibility() == View.VISIBLE){
                    holder.detailContent.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public TakenServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_taken_service, parent, false);
        return new TakenServiceHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter; its performFiltering runs on a worker thread and
        // publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // An empty query restores allItems. Otherwise a service matches when its
                // lowercased customer name or lowercased mobile contains the lowercased query.
                final String queryString = query.toString().toLowerCase();
                ArrayList<TakenService> filteredList = new ArrayList<>();

                // The empty case reuses allItems itself, so clearing the search shows the original
                // list object again.
                if (queryString.isEmpty()) {
                    filteredList = allItems;
                } else {
                    for (TakenService service : allItems) {
                        // customerFullName and customerMobileNumber must both be non-null for
                        // every service, since each is lowercased. The name is tested first and
                        // the mobile only when the name fails, so query "12" matches a mobile
                        // containing "12" even when the name does not.
                        if (service.customerFullName.toLowerCase().contains(queryString) || service.customerMobileNumber.toLowerCase().contains(queryString))
                            filteredList.add(service);
                    }
                }

                // This runs on a worker thread, so items is left for publishResults to replace.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast assumes values always holds the ArrayList built above.
                // notifyDataSetChanged then rebinds every visible row, which also collapses any
                // open detail panels.
                items = (ArrayList<TakenService>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds every view of one card, looked up once when the holder is created so binds do not
     * search the layout again.
     */
    static class TakenServiceHolder extends RecyclerView.ViewHolder {

        RelativeLayout layoutRoot;
        RelativeLayout serviceContent;
        RelativeLayout detailContent;

        ImageView showImage;
        ImageView mobileImage;
        ImageView mobileMessageImage;
        ImageView phoneImage;
        ImageView phoneMessageImage;

        TextView editServiceText;
        TextView billNumberLabel;
        TextView customerNameLabel;
        TextView typeOperationLabel;
        TextView typeProductLabel;
        TextView receptionDateLabel;
        TextView visitDateTimeLabel;
        TextView representativeLabel;
        TextView addressLabel;
        TextView billNumberText;
        TextView customerNameText;
        TextView typeOperationText;
        TextView typeProductText;
        TextView receptionDateText;
        TextView visitDateTimeText;
        TextView representativeText;
        TextView addressText;
        TextView serviceCustomerNameText;
        TextView serviceDescriptionText;
        TextView customerDescriptionText;

        public TakenServiceHolder(View itemView) {
            super(itemView);

            layoutRoot = itemView.findViewById(R.id.layoutRoot);
            serviceContent = itemView.findViewById(R.id.rtlContentService);
            detailContent = itemView.findViewById(R.id.rtlContentDetail);

            showImage = itemView.findViewById(R.id.imgShow);
            mobileImage = itemView.findViewById(R.id.imgMobile);
            mobileMessageImage = itemView.findViewById(R.id.imgMobileMessage);
            phoneImage = itemView.findViewById(R.id.imgPhone);
            phoneMessageImage = itemView.findViewById(R.id.imgPhoneMessage);

            editServiceText = itemView.findViewById(R.id.txtEditService);

            billNumberLabel = itemView.findViewById(R.id.txtLblBillNumber);
            customerNameLabel = itemView.findViewById(R.id.txtLblCustomerName);
            typeOperationLabel = itemView.findViewById(R.id.txtLblTypeOperation);
            typeProductLabel = itemView.findViewById(R.id.txtLblTypeProduct);
            receptionDateLabel = itemView.findViewById(R.id.txtLblReceptionDate);
            visitDateTimeLabel = itemView.findViewById(R.id.txtLblTechnicianVisitDateTime);
            representativeLabel = itemView.findViewById(R.id.txtLblRepresentativePerson);
            addressLabel = itemView.findViewById(R.id.txtLblAddress);

            billNumberText = itemView.findViewById(R.id.txtBillNumber);
            customerNameText = itemView.findViewById(R.id.txtCustomerName);
            typeOperationText = itemView.findViewById(R.id.txtTypeOperation);
            typeProductText = itemView.findViewById(R.id.txtTypeProduct);
            receptionDateText = itemView.findViewById(R.id.txtReceptionDate);
            visitDateTimeText = itemView.findViewById(R.id.txtTechnicianVisitDateTime);
            representativeText = itemView.findViewById(R.id.txtRepresentativePerson);
            addressText = itemView.findViewById(R.id.txtAddress);

            serviceCustomerNameText = itemView.findViewById(R.id.txtServiceCustomerName);
            serviceDescriptionText = itemView.findViewById(R.id.txtServiceDescription);
            customerDescriptionText = itemView.findViewById(R.id.txtCustomerDescription);
        }
    }
}
