/*
 * Shows a searchable list of depots in a RecyclerView, where each row gives a depot's name, code
 * and two grouped sale prices. allItems keeps the full list from construction, and displayedItems
 * the list currently bound. The Filter from getFilter matches the lowercased keyword against depot
 * names, publishes the matches into displayedItems and redraws every row.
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

import ir.baserv.mrkaar.R;

import java.util.ArrayList;

import app.model.OfficeDepot;
import project.main.Base;
import app.persian.NumberFormatter;

public class OfficeDepotAdapter extends RecyclerView.Adapter<OfficeDepotAdapter.OfficeDepotHolder> implements Filterable {

    /**
     * Caches one row's text views when it is inflated.
     */
    static class OfficeDepotHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutRoot;
        TextView nameText, codeText, priceText, priceUnitText, priceFreeText, priceUnitFreeText;

        public OfficeDepotHolder(View itemView) {
            super(itemView);

            layoutRoot = itemView.findViewById(R.id.layoutRoot);

            nameText = itemView.findViewById(R.id.txtOfficeDepotName);
            codeText = itemView.findViewById(R.id.txtOfficeDepotCode);
            priceText = itemView.findViewById(R.id.txtOfficeDepotPrice);
            priceUnitText = itemView.findViewById(R.id.txtOfficeDepotPriceUnit);
            priceFreeText = itemView.findViewById(R.id.txtOfficeDepotPriceFree);
            priceUnitFreeText = itemView.findViewById(R.id.txtOfficeDepotPriceUnitFree);
        }
    }

    /**
     * The current rows; replaced by each published filter result, and the same object as allItems
     * after an empty keyword.
     */
    private ArrayList<OfficeDepot> displayedItems;
    /**
     * The full list every search scans; it is assigned only in the constructor.
     */
    private ArrayList<OfficeDepot> allItems;

    /**
     * Both fields start as the same list object passed in, so the full list shows until a filter
     * publishes.
     */
    public OfficeDepotAdapter(ArrayList<OfficeDepot> depots) {
        this.displayedItems = depots;
        this.allItems = depots;
    }

    @Override
    public void onBindViewHolder(OfficeDepotHolder holder, int position) {
        OfficeDepot depot = displayedItems.get(position);

        // Name and code use the regular face, while both prices and their unit views use the bold
        // face; this code sets only the typeface of the unit views, not their text.
        holder.nameText.setTypeface(Base.iranSansTypeface);
        holder.codeText.setTypeface(Base.iranSansTypeface);
        holder.priceText.setTypeface(Base.iranSansBoldTypeface);
        holder.priceUnitText.setTypeface(Base.iranSansBoldTypeface);
        holder.priceFreeText.setTypeface(Base.iranSansBoldTypeface);
        holder.priceUnitFreeText.setTypeface(Base.iranSansBoldTypeface);

        // salePartner feeds the first price view and saleFree the second, each turned into a
        // grouped string before binding.
        String price = NumberFormatter.formatGroupedString(depot.salePartner);
        String priceFree = NumberFormatter.formatGroupedString(depot.saleFree);

        holder.nameText.setText(depot.depotName);
        holder.codeText.setText(depot.depotCode);
        holder.priceText.setText(price);
        holder.priceFreeText.setText(priceFree);
    }

    @Override
    public OfficeDepotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row, so viewType is not read.
        int layout = R.layout.adapter_office_depot;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new OfficeDepotHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count follows the filtered list.
        return displayedItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String keyword = charSequence.toString().toLowerCase();
                // An empty keyword restores the full list. The constraint must not be null. This
                // runs on a worker thread, so it only builds the result for publishResults.
                FilterResults results = new FilterResults();
                if (keyword.isEmpty()) {
                    results.values = allItems;
                } else {
                    ArrayList<OfficeDepot> filteredList = new ArrayList<>();
                    for (OfficeDepot item : allItems) {
                        // Name and keyword are both lowercased. Every name must be non-null.
                        if (item.depotName.toLowerCase().contains(keyword)) {
                            filteredList.add(item);
                        }
                    }
                    results.values = filteredList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // The unchecked cast holds since only ArrayList<OfficeDepot> values are stored;
                // every row then rebinds.
                displayedItems = (ArrayList<OfficeDepot>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
