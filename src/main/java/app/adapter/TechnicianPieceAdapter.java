package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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

import app.model.TechnicianPiece;

import ir.baserv.mrkaar.R;

import java.util.ArrayList;

import project.main.Base;

import app.persian.IntentLauncher;
import app.persian.NumberFormatter;
import app.persian.ServerApi;
import app.persian.ServiceSumCalculator;
import app.persian.ThousandsWatcher;

/**
 * Pieces entered by the technician: name, sale price, buy price and count. The row sum is sale
 * price times count.
 */
public class TechnicianPieceAdapter extends RecyclerView.Adapter<TechnicianPieceAdapter.TechnicianPieceHolder> {

    public ArrayList<TechnicianPiece> items;

    public TechnicianPieceAdapter(ArrayList<TechnicianPiece> items) {
        this.items = items;
    }

    /**
     * Throws ArithmeticException, rather than wrapping around, once the product passes the int
     * range.
     */
    private int multiply(int a, int b){
        return Math.multiplyExact(a, b);
    }

    @NonNull
    @Override
    public TechnicianPieceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_service_piece_technician_item,parent,false);
        return new TechnicianPieceHolder(row);
    }

    public static class TechnicianPieceHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutRoot;
        EditText nameInput;
        EditText priceInput;
        EditText buyPriceInput;
        EditText numberInput;
        TextView sumPriceLabel;
        Button removeButton;
        TextWatcher nameWatcher, priceWatcher, buyPriceWatcher, numberWatcher;

        public TechnicianPieceHolder(@NonNull View itemView) {
            super(itemView);
            layoutRoot=itemView.findViewById(R.id.layoutRoot);
            nameInput=itemView.findViewById(R.id.edtServiceNamePiecesTechnician);
            priceInput=itemView.findViewById(R.id.edtServicePricePiecesTechnician);
            numberInput=itemView.findViewById(R.id.edtServiceNumberPiecesTechnician);
            sumPriceLabel=itemView.findViewById(R.id.txtLblServiceSumPricePiecesTechnician);
            buyPriceInput = itemView.findViewById(R.id.edtServicePricePiecesTechnicianBuy);
            removeButton=itemView.findViewById(R.id.button_remove_tech_pice);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final TechnicianPieceHolder holder, final int position) {
        final TechnicianPiece piece = items.get(position);

        // A holder last bound to another piece still shows that piece's entries.
        boolean otherHolder = piece.holder != holder;
        piece.holder=holder;

        // A missing token or username becomes an empty string.
        SharedPreferences prefs= Base.currentActivity.getSharedPreferences("prefsbaserv",Context.MODE_PRIVATE);
        String token=prefs.getString("token","");
        String username=prefs.getString("username","");
        piece.token=token;
        piece.username=username;
        // A new code is generated on every bind of this row.
        piece.code=IntentLauncher.generateCode();

        holder.nameInput.setTypeface(Base.iranSansTypeface);
        holder.priceInput.setTypeface(Base.iranSansTypeface);
        holder.numberInput.setTypeface(Base.iranSansTypeface);
        holder.sumPriceLabel.setTypeface(Base.iranSansBoldTypeface);

        if (Base.appState.monoPrice)
            holder.buyPriceInput.setVisibility(View.GONE);

        // A rebound holder still carries the watchers of its last bind, which write into the piece
        // it showed then; they are removed before this piece's own are added.
        holder.nameInput.removeTextChangedListener(holder.nameWatcher);
        holder.priceInput.removeTextChangedListener(holder.priceWatcher);
        holder.buyPriceInput.removeTextChangedListener(holder.buyPriceWatcher);
        holder.numberInput.removeTextChangedListener(holder.numberWatcher);
        holder.priceInput.removeTextChangedListener(ServiceSumCalculator.paymentWatcher);
        holder.numberInput.removeTextChangedListener(ServiceSumCalculator.paymentWatcher);
        if (otherHolder) {
            holder.nameInput.setText("");
            holder.priceInput.setText("");
            holder.buyPriceInput.setText("");
            holder.numberInput.setText("");
        }
        holder.nameInput.addTextChangedListener(holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The name is copied to the model on every keystroke.
                piece.pieceName=s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        holder.priceInput.addTextChangedListener(holder.priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Grouping is stripped from the price before parsing, while the count is parsed as
                // typed. For example, price 12500 and count 3 give a sum of 37500, shown grouped.
                String numberText=holder.numberInput.getText().toString(),
                       priceText=NumberFormatter.stripGrouping(s.toString());

                int number, price, sum=0;

                // Both fields must be non-empty. Otherwise the label shows 0 and the piece counts
                // none, as in the service total. Text that is not a plain int, including values
                // past the int range, and a sum past that range count as not filled in.
                piece.pieceNumber=0;
                piece.sumPrice=0;
                if (!ServerApi.isEmpty(priceText) && !ServerApi.isEmpty(numberText)) {
                    try {
                        number=Integer.parseInt(numberText);
                        price = Integer.parseInt(priceText);
                        sum=multiply(price,number);
                        piece.pieceNumber=number;
                        piece.piecePrice=price;
                        piece.sumPrice=sum;
                    } catch (NumberFormatException | ArithmeticException e) {
                        // Shown as 0 and counts none, as for an empty field.
                    }
                }

                holder.sumPriceLabel.setText(NumberFormatter.formatGrouped(sum));
            }

            @Override
            public void afterTextChanged(Editable s) {
                ThousandsWatcher.updateText(holder.priceInput,this);
                // The buy price follows the sell price while its input is hidden
                if (Base.appState.monoPrice)
                    holder.buyPriceInput.setText(holder.priceInput.getText().toString());

            }
        });
        holder.buyPriceInput.addTextChangedListener(holder.buyPriceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty buy price is stored as 0.
                int buyPrice=0;
                String priceText=NumberFormatter.stripGrouping(s.toString());
                if (!ServerApi.isEmpty(priceText) && !ServerApi.isEmpty(priceText)) {
                    try {
                        buyPrice=Integer.parseInt(priceText);
                    } catch (NumberFormatException e) {
                        // Text past the int range is stored as 0, like an empty buy price.
                    }
                    piece.buyPrice=buyPrice;
                }else{
                    buyPrice=0;
                    piece.buyPrice=buyPrice;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                ThousandsWatcher.updateText(holder.buyPriceInput,this);
            }
        });

        holder.numberInput.addTextChangedListener(holder.numberWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This mirrors the price watcher, reading the price from its field and the count
                // from this edit.
                String priceText=NumberFormatter.stripGrouping(holder.priceInput.getText().toString());

                int number, price, sum=0;

                piece.pieceNumber=0;
                piece.sumPrice=0;
                if (!ServerApi.isEmpty(s.toString()) && !ServerApi.isEmpty(priceText)) {
                    try {
                        price=Integer.parseInt(priceText);
                        number=Integer.parseInt(s.toString());
                        sum=multiply(price,number);

                        piece.pieceNumber=number;
                        piece.piecePrice=price;
                        piece.sumPrice=sum;
                    } catch (NumberFormatException | ArithmeticException e) {
                        // Shown as 0 and counts none, as for an empty field.
                    }
                }

                holder.sumPriceLabel.setText(NumberFormatter.formatGrouped(sum));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // These are added after the row's own watchers, and TextView notifies watchers in the
        // order they were added. So piece.price, piece.number and piece.sum are already updated
        // when these run.
        holder.priceInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);
        holder.numberInput.addTextChangedListener(ServiceSumCalculator.paymentWatcher);

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the row at the holder's current position (none once it is already
                // removed), then marks later rows changed so they rebind with their shifted
                // positions. The total is recomputed after removal.
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                TechnicianPieceAdapter.this.items.remove(position);
                TechnicianPieceAdapter.this.notifyItemRemoved(position);
                // The payload has each moved row bound again in its own holder, which keeps what
                // was typed into it.
                TechnicianPieceAdapter.this.notifyItemRangeChanged(position,TechnicianPieceAdapter.this.items.size(),"moved");
                ServiceSumCalculator.calculateServiceSum();
            }
        });
    }
}
