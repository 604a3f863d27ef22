package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;

import app.model.TechnicianWage;
import app.model.WageRow;
import app.persian.ServiceSumCalculator;

import ir.baserv.mrkaar.R;

import java.util.ArrayList;
import java.util.List;

import project.main.Base;

/**
 * Adapter for editable wage rows. The list is held by reference, so getItems returns the same list
 * that removal shrinks and that the rows write into.
 */
public class ServiceWageAdapter extends RecyclerView.Adapter<ServiceWageAdapter.WageViewHolder> {

    private ArrayList<WageRow> items;
    public ArrayList<WageRow> getItems(){return items;}

    public ServiceWageAdapter(ArrayList<WageRow> items) {
        this.items = items;
    }

    @Override
    public ServiceWageAdapter.WageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_service_wage_item, parent, false);
        return new ServiceWageAdapter.WageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ServiceWageAdapter.WageViewHolder holder, final int position) {
        // Selections made in this row's spinner are written straight into this WageRow object.
        final WageRow wageRow = items.get(position);

        // Removed first, so a rebound holder does not run it twice per edit. A holder last bound to
        // another row still shows that row's count and tick, which this row never had.
        holder.wageNumberInput.removeTextChangedListener(ServiceSumCalculator.paymentWatcher);
        if (wageRow.holder != holder) {
            holder.wageNumberInput.setText("");
            holder.guaranteeCheck.setChecked(false);
        }
        holder.wageNumberInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);

        // Labels are built one per entry of Base.technicianWages, so spinner index pos maps to
        // Base.technicianWages.get(pos). A null entry or a blank title gets the placeholder label
        // instead of being skipped, which keeps those indexes aligned.
        List<String> labels=new ArrayList<String>();
        for (int i = 0; i < Base.technicianWages.size(); i++) {
            labels.add(Base.technicianWages.get(i) != null && Base.technicianWages.get(i).title != null && !Base.technicianWages.get(i).title.isEmpty() ? Base.technicianWages.get(i).title : "انتخاب کنید");
        }

        // With guarantees disabled, the box is hidden and also forced unchecked, so a hidden box
        // is never left checked.
        if (Base.appState.warrantyCardType == 0) {
            holder.guaranteeCheck.setVisibility(View.GONE);
            holder.guaranteeCheck.setChecked(false);
        }

        holder.serviceSpinner.setItem(labels);

        holder.serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // the first entry selects no wage type
                wageRow.wage = pos == 0 ? null : Base.technicianWages.get(pos);
                ServiceSumCalculator.calculateServiceSum();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The total is recomputed after every change that can affect it: a spinner selection, a
        // guarantee toggle or a removal.
        holder.guaranteeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceSumCalculator.calculateServiceSum();
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position; none once the row is already removed.
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                items.remove(position);
                notifyItemRemoved(position);
                // Rows after the removed one move up by one. The range change rebinds them, and
                // its payload keeps each in its own holder, with what was typed into it.
                notifyItemRangeChanged(position, items.size(), "moved");
                ServiceSumCalculator.calculateServiceSum();
            }
        });

        // Links the row to the holder that last displayed it.
        wageRow.holder = holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the views of one wage row. selectionState is created once per holder, not once per
     * row.
     */
    static class WageViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutRoot;
        public TechnicianWage selectionState;
        EditText wageNumberInput;
        TextView wageNumberLabel;
        Button removeButton;
        CheckBox guaranteeCheck;
        SmartMaterialSpinner serviceSpinner;

        public WageViewHolder(View itemView) {
            super(itemView);

            layoutRoot = itemView.findViewById(R.id.layoutRoot);
            wageNumberInput = itemView.findViewById(R.id.edtWageNumber);
            wageNumberLabel = itemView.findViewById(R.id.txtLblWageNumber);
            removeButton = itemView.findViewById(R.id.button_remove_wage);
            guaranteeCheck = itemView.findViewById(R.id.wage_guarantee_check);
            selectionState = new TechnicianWage();
            serviceSpinner = itemView.findViewById(R.id.service_wages_s_spinner);
        }
    }
}
