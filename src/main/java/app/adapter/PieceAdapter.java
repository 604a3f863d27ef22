/*
 * Binds each PieceRow of a static, shared list to a row with a count field, a spinner of depot
 * pieces, a guarantee tick box and a remove button. Every bind points the row's views at the
 * holder's widgets and records the holder in the row, so the next bind can tell whether the holder
 * has changed rows. Spinner choices, taps on the tick box and removals all end in
 * ServiceSumCalculator.calculateServiceSum, and the count field carries the shared
 * ServiceSumCalculator.paymentWatcher. The constructor sets the static list, and a second adapter
 * replaces it for every instance.
 */
package app.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;

import app.model.DepotPiece;
import app.model.PieceRow;
import app.model.PieceViews;

import ir.baserv.mrkaar.R;

import java.util.ArrayList;
import java.util.List;

import project.main.Base;

import app.persian.ServiceSumCalculator;

public class PieceAdapter extends RecyclerView.Adapter<PieceAdapter.PieceHolder> {

    /**
     * Static, so one list is shared by all instances; getItemCount, the bind and the remove button
     * all read it.
     */
    public static ArrayList<PieceRow> pieces;

    public PieceAdapter(ArrayList<PieceRow> pieces) {
        // Replaces the list for every instance, including adapters built earlier.
        PieceAdapter.pieces = pieces;
    }

    @NonNull
    @Override
    public PieceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_service_piece_item,parent,false);
        return new PieceHolder(row);
    }

    static class PieceHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutRoot;
        EditText numberInput;
        TextView numberLabel;
        Button removeButton;
        SmartMaterialSpinner pieceSpinner;
        CheckBox guaranteeCheck;

        public PieceHolder(@NonNull View itemView) {
            super(itemView);
            layoutRoot=itemView.findViewById(R.id.layoutRoot);
            numberInput=itemView.findViewById(R.id.edtServiceNumberPieces);
            numberLabel=itemView.findViewById(R.id.txtLblServiceNumberPieces);
            removeButton=itemView.findViewById(R.id.button_remove_pice);
            pieceSpinner=itemView.findViewById(R.id.service_pice_s_spinner);
            guaranteeCheck=itemView.findViewById(R.id.pice_guarantee_check);
        }
    }

    @Override
    public int getItemCount() {
        return pieces.size();
    }

    /**
     * Returns the live list, so callers see the removals the remove button makes.
     */
    public ArrayList<PieceRow> getPieces(){
        return pieces;
    }

    @Override
    public void onBindViewHolder(@NonNull final PieceHolder holder, final int position) {
        final PieceRow row=pieces.get(position);
        final ArrayList<DepotPiece> options=row.pieceOptions;

        holder.numberInput.setTypeface(Base.iranSansTypeface);
        holder.numberLabel.setTypeface(Base.iranSansBoldTypeface);

        // A fresh PieceViews on each bind, so the row refers to the widgets of the holder now
        // showing it.
        PieceViews views=new PieceViews();
        row.views=views;
        row.views.layoutRoot=holder.layoutRoot;
        row.views.numberInput=holder.numberInput;
        row.views.numberLabel=holder.numberLabel;

        // Only a warrantyCardType of 0 hides the tick box and clears its tick.
        if (Base.appState.warrantyCardType == 0) {
            holder.guaranteeCheck.setVisibility(View.GONE);
            holder.guaranteeCheck.setChecked(false);
        }

        // Removed first, so a rebound holder does not run it twice per edit. A holder last bound to
        // another row still shows that row's count and tick, which this row never had.
        holder.numberInput.removeTextChangedListener(ServiceSumCalculator.paymentWatcher);
        // The clearing runs while the payment watcher is detached, so it does not trigger that
        // watcher.
        if (row.holder != holder) {
            holder.numberInput.setText("");
            holder.guaranteeCheck.setChecked(false);
        }
        holder.numberInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);

        List<String> labels = new ArrayList<>();
        // One label per option, in the same order, so a spinner position indexes options directly;
        // an option that is null, or has a null or empty depotName, gets the fixed fallback label.
        for (int i=0 ; i<options.size() ; i++)
            labels.add(options.get(i)!=null && options.get(i).depotName!=null && !options.get(i).depotName.isEmpty()?options.get(i).depotName:"انتخاب کنید");

        holder.pieceSpinner.setItem(labels);
        holder.pieceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Log.d("check service piece","on item seleceted: ");
                // Position 0 always clears the selection, whatever options holds there; choosing
                // position 2 of three options stores options.get(2). Either way the total is
                // recomputed.
                if(pos==0){
                    row.selectedPiece=null;
                    Log.d("check service piece","null");
                }else {
                    row.selectedPiece=options.get(pos);

                    Log.d("check service piece",String.valueOf(options.get(pos).depotName));
                }
                ServiceSumCalculator.calculateServiceSum();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // setChecked calls made while binding do not fire a click listener, so only taps recompute
        // the total.
        holder.guaranteeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceSumCalculator.calculateServiceSum();
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the row at the holder's current position (none once it is already
                // removed), then marks later rows changed so they rebind with their new positions.
                // The total is recomputed afterwards.
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                PieceAdapter.pieces.remove(position);
                PieceAdapter.this.notifyItemRemoved(position);
                // The payload has each moved row bound again in its own holder, which keeps what
                // was typed into it.
                PieceAdapter.this.notifyItemRangeChanged(position,PieceAdapter.pieces.size(),"moved");
                ServiceSumCalculator.calculateServiceSum();
            }
        });

        // Recorded last, so the comparison above saw the holder of the previous bind; a row bound
        // again into the same holder keeps its typed count and tick.
        row.holder=holder;
    }
}
