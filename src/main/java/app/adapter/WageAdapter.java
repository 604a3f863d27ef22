/*
 * Binds each WageRow to a row with name, count and price fields and a remove button. The fields'
 * text is not copied into WageRow here: all three carry the shared
 * ServiceSumCalculator.paymentWatcher, and the count and price fields also get per-holder watchers
 * that pass their text to ThousandsWatcher.updateText. The row only records which holder showed it
 * last, and the next bind uses that to decide whether to blank the fields.
 */
package app.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.WageRow;

import ir.baserv.mrkaar.R;

import java.util.ArrayList;

import app.persian.ServiceSumCalculator;
import app.persian.ThousandsWatcher;

public class WageAdapter extends RecyclerView.Adapter<WageAdapter.WageHolder> {

    /**
     * The live list; getItems returns it, and the remove button shrinks it in place.
     */
    private ArrayList<WageRow> items;

    public WageAdapter(ArrayList<WageRow> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public WageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_service_other_wage_item,parent,false);
        return new WageHolder(row);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList<WageRow> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull final WageHolder holder, final int position) {
        final WageRow row=items.get(position);
        // A rebound holder still carries the watchers of its last bind; they are removed first so
        // that each edit runs every watcher once.
        holder.numberInput.removeTextChangedListener(ServiceSumCalculator.paymentWatcher);
        holder.priceInput.removeTextChangedListener(ServiceSumCalculator.paymentWatcher);
        holder.nameInput.removeTextChangedListener(ServiceSumCalculator.paymentWatcher);
        holder.numberInput.removeTextChangedListener(holder.numberWatcher);
        holder.priceInput.removeTextChangedListener(holder.priceWatcher);
        // A holder last bound to another row still shows that row's entries.
        if (row.holder != holder) {
            // The fields are blanked while no watcher is attached, so clearing them triggers
            // neither the payment watcher nor the regrouping.
            holder.nameInput.setText("");
            holder.numberInput.setText("");
            holder.priceInput.setText("");
        }
        // The payment watcher goes back on all three fields before the regrouping watchers, so it
        // is registered first on each field; the name field has no watcher of its own.
        holder.numberInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);
        holder.priceInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);
        holder.nameInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);

        // Kept in the holder so the next bind of this holder can detach exactly this instance; a
        // watcher that was not stored would stay attached.
        holder.numberInput.addTextChangedListener(holder.numberWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // Only afterTextChanged acts: after every edit to the count it hands the field and
                // this watcher to ThousandsWatcher.updateText.
                ThousandsWatcher.updateText(holder.numberInput,this);
            }
        });

        holder.priceInput.addTextChangedListener(holder.priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // The price field is handled the same way, through its own watcher instance.
                ThousandsWatcher.updateText(holder.priceInput,this);
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the row at the holder's current position (none once it is already
                // removed), then marks later rows changed so they rebind with their shifted
                // positions. The total is recomputed only after the list has shrunk.
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                // Removal goes through the same list object that getItems returns.
                WageAdapter.this.items.remove(position);
                WageAdapter.this.notifyItemRemoved(position);
                // The payload has each moved row bound again in its own holder, which keeps what
                // was typed into it.
                WageAdapter.this.notifyItemRangeChanged(position,WageAdapter.this.items.size(),"moved");
                ServiceSumCalculator.calculateServiceSum();
            }
        });

        // Recorded last, so the check above compared against the holder of the previous bind; a
        // row bound again into the same holder keeps its entries.
        row.holder=holder;
    }

    static class WageHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutRoot;
        EditText numberInput;
        EditText priceInput;
        EditText nameInput;
        TextView numberLabel;
        Button removeButton;
        /**
         * Watchers from the latest bind, null before the first bind, when the removals above find
         * nothing to remove.
         */
        TextWatcher numberWatcher, priceWatcher;

        public WageHolder(@NonNull View itemView) {
            super(itemView);
            layoutRoot=itemView.findViewById(R.id.layoutRoot);
            numberInput=itemView.findViewById(R.id.edtWageNumber);
            priceInput=itemView.findViewById(R.id.edtWagePrice);
            nameInput=itemView.findViewById(R.id.edtWageName);
            numberLabel=itemView.findViewById(R.id.txtLblWageNumber);
            removeButton=itemView.findViewById(R.id.button_remove_other_wage);
        }
    }
}
