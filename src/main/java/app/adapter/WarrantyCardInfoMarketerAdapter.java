/*
 * Shows the marketer's warranty cards in a RecyclerView and narrows the rows by a text query on
 * the card code. Each row pairs a fixed set of labels with one card's code, description, used and
 * valid state and three dates. The list passed to the constructor is both the shown list and the
 * search source. The Filter from getFilter builds a new list from that source, and publishResults
 * swaps it in as items, which getItemCount and onBindViewHolder read. WarrantyCardHolder looks up
 * each row's fourteen label and value views once, so a bind only sets fonts and text.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.WarrantyCardInfoMarketer;
import app.persian.PersianDate;
import app.persian.ServerApi;

import ir.baserv.mrkaar.R;

import java.util.ArrayList;

import project.main.Base;

/**
 * Filterable list of the marketer's warranty cards (code, description, used and valid flags,
 * production, expiry and transfer dates), searched by card code. items and allItems start as the
 * same list, and filtering never modifies allItems.
 */
public class WarrantyCardInfoMarketerAdapter extends RecyclerView.Adapter<WarrantyCardInfoMarketerAdapter.WarrantyCardHolder> implements Filterable {

    /**
     * The list the rows come from. This class replaces it with each published filter result rather
     * than editing it.
     */
    private ArrayList<WarrantyCardInfoMarketer> items;
    /**
     * The search source. Every query is matched against this full list, so widening a query brings
     * rows back.
     */
    private ArrayList<WarrantyCardInfoMarketer> allItems;

    /**
     * Both fields keep the caller's list by reference. They stay one list until a non-empty query
     * publishes a new one.
     */
    public WarrantyCardInfoMarketerAdapter(ArrayList<WarrantyCardInfoMarketer> items) {
        this.items = items;
        this.allItems = items;
    }

    @Override
    public void onBindViewHolder(final WarrantyCardHolder holder, int position) {
        final WarrantyCardInfoMarketer item = items.get(position);

        // The seven label views get the regular face on every bind. Their text comes from the
        // layout, not from the card.
        holder.codeLabel.setTypeface(Base.iranSansTypeface);
        holder.descriptionLabel.setTypeface(Base.iranSansTypeface);
        holder.usedLabel.setTypeface(Base.iranSansTypeface);
        holder.validLabel.setTypeface(Base.iranSansTypeface);
        holder.productionDateLabel.setTypeface(Base.iranSansTypeface);
        holder.expiryDateLabel.setTypeface(Base.iranSansTypeface);
        holder.transferDateLabel.setTypeface(Base.iranSansTypeface);
        // Among the values, only the card code uses the bold face.
        holder.codeText.setTypeface(Base.iranSansBoldTypeface);
        holder.descriptionText.setTypeface(Base.iranSansTypeface);
        holder.usedText.setTypeface(Base.iranSansTypeface);
        holder.validText.setTypeface(Base.iranSansTypeface);
        holder.productionDateText.setTypeface(Base.iranSansTypeface);
        holder.expiryDateText.setTypeface(Base.iranSansTypeface);
        holder.transferDateText.setTypeface(Base.iranSansTypeface);

        holder.codeText.setText(item.warrantyCardCode);
        holder.descriptionText.setText(item.warrantyCardDescription);
        // Each flag picks one of two fixed Persian phrases, so these rows read the same whatever
        // the device language.
        holder.usedText.setText(item.used ? "استفاده شده" : "استفاده نشده");
        holder.validText.setText(item.valid ? "معتبر" : "نامعتبر");

        // Dates are shown in Jalali, and only when set.
        PersianDate pDate = new PersianDate();
        // A date that ServerApi treats as empty or zero is given an empty string rather than
        // skipped. This way a recycled row never keeps a date from the card it showed before.
        holder.productionDateText.setText(ServerApi.isEmptyOrZeroDate(item.productionDateTime) ? "" : pDate.formatDateTime(item.productionDateTime));
        // Each date is checked on its own, so one card can show a production date with no expiry
        // or transfer date.
        holder.expiryDateText.setText(ServerApi.isEmptyOrZeroDate(item.expiryDateTime) ? "" : pDate.formatDateTime(item.expiryDateTime));
        holder.transferDateText.setText(ServerApi.isEmptyOrZeroDate(item.transferDateTime) ? "" : pDate.formatDateTime(item.transferDateTime));
    }

    @Override
    public WarrantyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still lets the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_warranty_card_info_marketer, parent, false);
        return new WarrantyCardHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter that reads the adapter's current allItems and writes
        // items.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // An empty query restores allItems. Otherwise a card matches when its lowercased
                // code contains the lowercased query.
                final String queryString = query.toString().toLowerCase();
                ArrayList<WarrantyCardInfoMarketer> filteredList = new ArrayList<>();

                if (queryString.isEmpty()) {
                    // The empty query returns allItems itself, not a copy, so items and allItems
                    // become one list again.
                    filteredList = allItems;
                } else {
                    for (WarrantyCardInfoMarketer card : allItems) {
                        // Example: for codes "AB-100" and "cd-200", the query "Cd" lowercases to
                        // "cd", which matches only "cd-200".
                        if (card.warrantyCardCode.toLowerCase().contains(queryString))
                            filteredList.add(card);
                    }
                }

                // This runs on a worker thread, so items is left for publishResults to replace.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list and redraws every row.
                items = (ArrayList<WarrantyCardInfoMarketer>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the label and value views of one warranty card row.
     */
    static class WarrantyCardHolder extends RecyclerView.ViewHolder {

        RelativeLayout layoutRoot;
        TextView codeLabel;
        TextView descriptionLabel;
        TextView usedLabel;
        TextView validLabel;
        TextView productionDateLabel;
        TextView expiryDateLabel;
        TextView transferDateLabel;
        TextView codeText;
        TextView descriptionText;
        TextView usedText;
        TextView validText;
        TextView productionDateText;
        TextView expiryDateText;
        TextView transferDateText;

        public WarrantyCardHolder(View itemView) {
            super(itemView);

            // Every label and value id must exist in adapter_warranty_card_info_marketer. A
            // missing one leaves its field null, and the first setTypeface on it in
            // onBindViewHolder throws.
            layoutRoot = itemView.findViewById(R.id.layoutRoot);
            codeLabel = itemView.findViewById(R.id.txtLblWarrantyCardCode);
            descriptionLabel = itemView.findViewById(R.id.txtLblWarrantyCardDescription);
            usedLabel = itemView.findViewById(R.id.txtLblWarrantyCardUsed);
            validLabel = itemView.findViewById(R.id.txtLblWarrantyCardValid);
            productionDateLabel = itemView.findViewById(R.id.txtLblWarrantyCardProductionDate);
            expiryDateLabel = itemView.findViewById(R.id.txtLblWarrantyCardExpiryDate);
            transferDateLabel = itemView.findViewById(R.id.txtLblWarrantyCardTransferDate);
            codeText = itemView.findViewById(R.id.txtWarrantyCardCode);
            descriptionText = itemView.findViewById(R.id.txtWarrantyCardDescription);
            usedText = itemView.findViewById(R.id.txtWarrantyCardUsed);
            validText = itemView.findViewById(R.id.txtWarrantyCardValid);
            productionDateText = itemView.findViewById(R.id.txtWarrantyCardProductionDate);
            expiryDateText = itemView.findViewById(R.id.txtWarrantyCardExpiryDate);
            transferDateText = itemView.findViewById(R.id.txtWarrantyCardTransferDate);
        }
    }
}
