/*
 * Shows technician wages in a RecyclerView, one row per wage with its title, device category and
 * price, and narrows the rows by a text query on the title. The list passed to the constructor is
 * both the shown list and the search source. The Filter from getFilter builds a new list from that
 * source, and publishResults swaps it in as items, which getItemCount and onBindViewHolder read.
 * TechnicianWageHolder looks up each row's views once, so a bind only sets fonts and text.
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

import app.model.TechnicianWage;
import app.persian.NumberFormatter;

import ir.baserv.mrkaar.R;

import java.util.ArrayList;

import project.main.Base;

/**
 * Filterable list of technician wages (title, price and device category), searched by title. items
 * and allItems start as the same list, and filtering never modifies allItems.
 */
public class TechnicianWageAdapter extends RecyclerView.Adapter<TechnicianWageAdapter.TechnicianWageHolder> implements Filterable {

    /**
     * The list the rows are drawn from. This class replaces it with each published filter result
     * rather than editing it.
     */
    private ArrayList<TechnicianWage> items;
    /**
     * The search source. Every query is matched against this full list, so widening a query brings
     * rows back.
     */
    private ArrayList<TechnicianWage> allItems;

    /**
     * Both fields keep the caller's list by reference. They stay one list until a non-empty query
     * publishes a new one.
     */
    public TechnicianWageAdapter(ArrayList<TechnicianWage> items) {
        this.items = items;
        this.allItems = items;
    }

    @Override
    public void onBindViewHolder(final TechnicianWageHolder holder, int position) {
        final TechnicianWage item = items.get(position);

        // Fonts are reapplied on every bind. The price and its unit get the bold face, and the
        // title and category the regular one.
        holder.titleText.setTypeface(Base.iranSansTypeface);
        holder.categoryText.setTypeface(Base.iranSansTypeface);
        holder.priceText.setTypeface(Base.iranSansBoldTypeface);
        holder.priceUnitText.setTypeface(Base.iranSansBoldTypeface);

        holder.titleText.setText(item.title);
        holder.categoryText.setText(item.deviceTypeCategoryName);
        // price is an int that formatGrouped turns into grouped text. priceUnitText is given no
        // text here, so it keeps what the layout sets.
        holder.priceText.setText(NumberFormatter.formatGrouped(item.price));
    }

    @Override
    public TechnicianWageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still lets the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_technician_wage, parent, false);
        return new TechnicianWageHolder(view);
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
                // An empty query restores allItems. Otherwise a wage matches when its lowercased
                // title contains the lowercased query.
                final String queryString = query.toString().toLowerCase();
                ArrayList<TechnicianWage> filteredList = new ArrayList<>();

                if (queryString.isEmpty()) {
                    // The empty query hands back allItems itself, not a copy, so items and
                    // allItems become one list again.
                    filteredList = allItems;
                } else {
                    for (TechnicianWage technicianWage : allItems) {
                        // Example: for titles "Washer Repair" and "Fridge", the query "REP"
                        // lowercases to "rep", which keeps only the first.
                        if (technicianWage.title.toLowerCase().contains(queryString))
                            filteredList.add(technicianWage);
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
                items = (ArrayList<TechnicianWage>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the views of one wage row.
     */
    static class TechnicianWageHolder extends RecyclerView.ViewHolder {

        RelativeLayout layoutRoot;
        TextView titleText;
        TextView categoryText;
        TextView priceText;
        TextView priceUnitText;

        public TechnicianWageHolder(View itemView) {
            super(itemView);

            // Each id must exist in adapter_technician_wage. A missing one leaves its field null,
            // and the first setTypeface on it in onBindViewHolder throws.
            layoutRoot = itemView.findViewById(R.id.layoutRoot);
            titleText = itemView.findViewById(R.id.txtTechnicianWageTitle);
            categoryText = itemView.findViewById(R.id.txtTechnicianWageDeviceTypeCategoryName);
            priceText = itemView.findViewById(R.id.txtTechnicianWagePrice);
            priceUnitText = itemView.findViewById(R.id.txtTechnicianWagePriceUnit);
        }
    }
}
