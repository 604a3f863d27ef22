/*
 * Lists the technician's depot entries, showing each entry's code, name, count and broken count,
 * and filters them by name. items is the displayed list and allItems the full list from the
 * constructor, and both start as the same object. The Filter from getFilter chooses matches from
 * allItems on a worker thread, and publishResults swaps items and redraws. Binding applies the
 * regular Base typeface to the code and name views and the bold one to all six number views.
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

import app.model.TechnicianDepot;

import ir.baserv.mrkaar.R;

import java.util.ArrayList;

import project.main.Base;

public class TechnicianDepotAdapter extends RecyclerView.Adapter<TechnicianDepotAdapter.TechnicianDepotHolder> implements Filterable {

    /**
     * Displayed rows; only publishResults reassigns it.
     */
    private ArrayList<TechnicianDepot> items;
    /**
     * Full list kept for searching; never reassigned, so each filter pass starts from every entry.
     */
    private ArrayList<TechnicianDepot> allItems;

    public TechnicianDepotAdapter(ArrayList<TechnicianDepot> items) {
        this.items = items;
        this.allItems = items;
    }

    @Override
    public void onBindViewHolder(final TechnicianDepotHolder holder, int position) {
        final TechnicianDepot item = items.get(position);

        // Typefaces are reapplied on each bind so a recycled holder always shows the right weight.
        holder.depotNameText.setTypeface(Base.iranSansTypeface);
        holder.depotCodeText.setTypeface(Base.iranSansTypeface);
        holder.numberText.setTypeface(Base.iranSansBoldTypeface);
        holder.numberBrokenText.setTypeface(Base.iranSansBoldTypeface);
        holder.numberUnitText.setTypeface(Base.iranSansBoldTypeface);
        holder.numberUnitBrokenText.setTypeface(Base.iranSansBoldTypeface);
        holder.numberNameText.setTypeface(Base.iranSansBoldTypeface);
        holder.numberNameBrokenText.setTypeface(Base.iranSansBoldTypeface);

        // Only code, name, number and pieceBrokenNumber receive text here. The unit and name label
        // views are only given a typeface; this adapter never sets their text.
        holder.depotCodeText.setText(item.code);
        holder.depotNameText.setText(item.name);
        holder.numberText.setText(item.number);
        holder.numberBrokenText.setText(item.pieceBrokenNumber);
    }

    @Override
    public TechnicianDepotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_technician_depot, parent, false);
        return new TechnicianDepotHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // An empty query restores allItems. Otherwise a depot matches when its lowercased
                // name contains the lowercased query.
                final String queryString = query.toString().toLowerCase();
                ArrayList<TechnicianDepot> filteredList = new ArrayList<>();

                // An empty query makes allItems itself the displayed list again.
                if (queryString.isEmpty()) {
                    filteredList = allItems;
                } else {
                    for (TechnicianDepot technicianDepot : allItems) {
                        // Every depot name must be non-null, as it is lowercased before the test.
                        // Query "Ab" becomes "ab" and matches a name "cabin"; the match is a
                        // substring test, not a prefix test.
                        if (technicianDepot.name.toLowerCase().contains(queryString))
                            filteredList.add(technicianDepot);
                    }
                }

                // This runs on a worker thread, so items is left for publishResults to replace.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of
                // TechnicianDepot; notifyDataSetChanged rebinds every visible row for the new
                // list.
                items = (ArrayList<TechnicianDepot>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each view of one depot row once, at creation, so every later bind reuses the same
     * references.
     */
    static class TechnicianDepotHolder extends RecyclerView.ViewHolder {

        RelativeLayout layoutRoot;
        TextView depotNameText;
        TextView depotCodeText;
        TextView numberText;
        TextView numberBrokenText;
        TextView numberUnitText;
        TextView numberUnitBrokenText;
        TextView numberNameText;
        TextView numberNameBrokenText;

        public TechnicianDepotHolder(View itemView) {
            super(itemView);

            layoutRoot = itemView.findViewById(R.id.layoutRoot);
            depotNameText = itemView.findViewById(R.id.txtTechnicianDepotName);
            depotCodeText = itemView.findViewById(R.id.txtTechnicianDepotCode);
            numberText = itemView.findViewById(R.id.txtTechnicianDepotNumber);
            numberBrokenText = itemView.findViewById(R.id.txtTechnicianDepotNumberBroken);
            numberUnitText = itemView.findViewById(R.id.txtTechnicianDepotNumberUnit);
            numberUnitBrokenText = itemView.findViewById(R.id.txtTechnicianDepotNumberUnitBroken);
            numberNameText = itemView.findViewById(R.id.txtTechnicianDepotNumberName);
            numberNameBrokenText = itemView.findViewById(R.id.txtTechnicianDepotNumberNameBroken);
        }
    }
}
