/*
 * Shows a list of suggested services as cards, each with bill number, customer, operation,
 * product, visit time, marketer and a shortened address. Tapping a card's accept area sends an
 * accept request for that card's bill number. The adapter keeps two list references: allItems, the
 * full list given to the constructor, and items, the list currently displayed. getFilter builds a
 * Filter whose worker-thread step picks matches from allItems by customer name and whose
 * publishResults step swaps items and redraws every row. Typefaces come from shared Base state,
 * and each holder reads the saved token when it is created.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SuggestedService;
import app.persian.PersianDate;
import app.persian.ServerApi;

import ir.baserv.mrkaar.R;

import java.util.ArrayList;

import project.main.Base;

public class SuggestedServiceAdapter extends RecyclerView.Adapter<SuggestedServiceAdapter.SuggestedServiceHolder> implements Filterable {

    /**
     * Currently displayed rows; replaced by publishResults after each filter pass, so getItemCount
     * and onBindViewHolder follow the filtered set.
     */
    private ArrayList<SuggestedService> items;
    /**
     * The unfiltered list. It starts as the same object as items and is never reassigned, so
     * filtering always searches the full set, and changes made to the list passed in show up
     * through both fields.
     */
    private ArrayList<SuggestedService> allItems;

    public SuggestedServiceAdapter(ArrayList<SuggestedService> items) {
        this.items = items;
        this.allItems = items;
    }

    @Override
    public void onBindViewHolder(final SuggestedServiceHolder holder, int position) {
        final SuggestedService item = items.get(position);

        // Bill number label and value are hidden on every bind, though billNumberText still
        // receives its text below and the accept click still sends item.billNumber.
        holder.billNumberLabel.setVisibility(View.GONE);
        holder.billNumberText.setVisibility(View.GONE);

        // Typefaces are reapplied on every bind, so a recycled holder always carries the shared
        // Base typeface.
        holder.acceptText.setTypeface(Base.iranSansTypeface);
        holder.billNumberLabel.setTypeface(Base.iranSansTypeface);
        holder.customerNameLabel.setTypeface(Base.iranSansTypeface);
        holder.typeOperationLabel.setTypeface(Base.iranSansTypeface);
        holder.typeProductLabel.setTypeface(Base.iranSansTypeface);
        holder.visitDateTimeLabel.setTypeface(Base.iranSansTypeface);
        holder.representativeLabel.setTypeface(Base.iranSansTypeface);
        holder.addressLabel.setTypeface(Base.iranSansTypeface);
        holder.billNumberText.setTypeface(Base.iranSansTypeface);
        holder.customerNameText.setTypeface(Base.iranSansTypeface);
        holder.typeOperationText.setTypeface(Base.iranSansTypeface);
        holder.typeProductText.setTypeface(Base.iranSansTypeface);
        holder.visitDateTimeText.setTypeface(Base.iranSansTypeface);
        holder.representativeText.setTypeface(Base.iranSansTypeface);
        holder.addressText.setTypeface(Base.iranSansTypeface);

        holder.billNumberText.setText(item.billNumber);
        holder.customerNameText.setText(item.customerFullName);
        holder.typeOperationText.setText(item.operationName);
        holder.typeProductText.setText(item.productTypeName);

        PersianDate pDate = new PersianDate();

        // The visit date is shown only when isEmptyOrZeroDate rejects the raw value. The
        // formatted text is then tested again; if it passes, " 00:00:00" loses its time part
        // before the visit time is appended. Example: "1402/05/10 00:00:00" plus visit time
        // "10:30" gives "1402/05/10 10:30". A recycled row's text is cleared first.
        holder.visitDateTimeText.setText("");
        if (!ServerApi.isEmptyOrZeroDate(item.technicianVisitDateTime)) {
            String date = pDate.formatDateTime(item.technicianVisitDateTime);
            if (!ServerApi.isEmptyOrZeroDate(date))
                date = date.replace("00:00:00", "");
            if (!ServerApi.isEmpty(item.technicianBetweenVisitTime))
                date += item.technicianBetweenVisitTime;
            holder.visitDateTimeText.setText(date);
        }

        // representativeText is set only when the value is not empty; otherwise it is cleared.
        holder.representativeText.setText("");
        if (!ServerApi.isEmpty(item.marketerFullName))
            holder.representativeText.setText(item.marketerFullName);

        // Addresses longer than seven characters lose their last seven characters and gain "...",
        // so "12345678" is shown as "1...". Seven or fewer characters are shown as they are.
        // customerAddress must not be null.
        if (item.customerAddress.length() > 7) {
            String shortAddress = item.customerAddress.substring(0, item.customerAddress.length() - 7) + "...";
            holder.addressText.setText(shortAddress);
        } else {
            holder.addressText.setText(item.customerAddress);
        }

        // The listener is replaced on every bind, so a recycled holder sends the bill number of
        // the row it now shows, together with the token its holder read when it was created.
        holder.acceptContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerApi.acceptSuggestedService(holder.token, item.billNumber);
            }
        });
    }

    @Override
    public SuggestedServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_suggested_service, parent, false);
        return new SuggestedServiceHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call; filter() on it runs performFiltering off the main
        // thread and then publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // The lowercased query is compared against the lowercased customer name.
                final String queryString = query.toString().toLowerCase();
                ArrayList<SuggestedService> filteredList = new ArrayList<>();

                // An empty query puts the original allItems list back as the displayed list, not a
                // copy of it.
                if (queryString.isEmpty()) {
                    filteredList = allItems;
                } else {
                    for (SuggestedService service : allItems) {
                        // Every customerFullName must be non-null, since it is lowercased before
                        // the contains test. Example: query "AB" becomes "ab" and matches a name
                        // "xabz", because the test looks for the query anywhere in the name.
                        if (service.customerFullName.toLowerCase().contains(queryString))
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
                // The unchecked cast relies on performFiltering always storing an ArrayList of
                // SuggestedService in values. notifyDataSetChanged rebinds all visible rows
                // because the new list may differ at any position.
                items = (ArrayList<SuggestedService>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class SuggestedServiceHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        RelativeLayout acceptContainer;
        TextView acceptText;
        TextView billNumberLabel;
        TextView customerNameLabel;
        TextView typeOperationLabel;
        TextView typeProductLabel;
        TextView visitDateTimeLabel;
        TextView representativeLabel;
        TextView addressLabel;
        TextView billNumberText;
        TextView customerNameText;
        TextView typeOperationText;
        TextView typeProductText;
        TextView visitDateTimeText;
        TextView representativeText;
        TextView addressText;

        /**
         * Read once per holder at creation, from the private preferences file through
         * Base.currentActivity, which must be set by then; an absent token gives an empty string.
         */
        String token = Base.currentActivity.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE).getString("token", "");

        public SuggestedServiceHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.layoutRoot);
            acceptContainer = itemView.findViewById(R.id.rtlContentAcceptServiceOffer);
            acceptText = itemView.findViewById(R.id.txtAcceptServiceOffer);
            billNumberLabel = itemView.findViewById(R.id.txtLblBillNumber);
            customerNameLabel = itemView.findViewById(R.id.txtLblCustomerName);
            typeOperationLabel = itemView.findViewById(R.id.txtLblTypeOperation);
            typeProductLabel = itemView.findViewById(R.id.txtLblTypeProduct);
            visitDateTimeLabel = itemView.findViewById(R.id.txtLblTechnicianVisitDateTime);
            representativeLabel = itemView.findViewById(R.id.txtLblRepresentativePerson);
            addressLabel = itemView.findViewById(R.id.txtLblAddress);
            billNumberText = itemView.findViewById(R.id.txtBillNumber);
            customerNameText = itemView.findViewById(R.id.txtCustomerName);
            typeOperationText = itemView.findViewById(R.id.txtTypeOperation);
            typeProductText = itemView.findViewById(R.id.txtTypeProduct);
            visitDateTimeText = itemView.findViewById(R.id.txtTechnicianVisitDateTime);
            representativeText = itemView.findViewById(R.id.txtRepresentativePerson);
            addressText = itemView.findViewById(R.id.txtAddress);
        }
    }
}
