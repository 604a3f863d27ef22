package app.persian;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PieceAdapter;
import app.adapter.ServiceWageAdapter;
import app.adapter.TechnicianPieceAdapter;
import app.adapter.WageAdapter;

import app.model.DepotPiece;
import app.model.TechnicianWage;

import ir.baserv.mrkaar.R;

import project.main.Base;

/**
 * All state is static. Every lookup goes through Base.currentActivity, so this only works while
 * that activity shows a layout with these ids.
 */
public class ServiceSumCalculator {

    public static View lastLayoutView;
    /**
     * Set by paymentWatcher. distributePayments uses it to tell which payment field was typed in.
     */
    public static Editable lastEdited;
    public static EditText activePaymentField;
    public static boolean layoutChanged;

    /**
     * Attached to the cash, deposit and debtor fields. It clears layoutChanged so the next
     * distribution treats the call as a typed edit.
     */
    public static TextWatcher paymentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            layoutChanged = false;
            lastEdited = s;
            Log.d("claculatesumdarius2", "text chnaged");
            calculateServiceSum();
        }
    };
    /**
     * An instance field that writes static state. It sends distributePayments down the branch that
     * keeps the typed deposit and debtor values.
     */
    public View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            layoutChanged = true;
            lastLayoutView = v;
            calculateServiceSum();
        }
    };

    /**
     * Totals the four lists and the extra fields, shows the sums, then splits the total across the
     * payment fields. Any exception (a missing view or an adapter of another type) is only logged,
     * so the screen may be partly updated. Number text that is empty or fails to parse counts as 0
     * through the catch blocks.
     */
    public static void calculateServiceSum() {
        try {
            ServiceWageAdapter adpWage = (ServiceWageAdapter) ((RecyclerView) Base.currentActivity.findViewById(R.id.lstServiceWage)).getAdapter();
            WageAdapter adpOtherWage = (WageAdapter) ((RecyclerView) Base.currentActivity.findViewById(R.id.lstServiceOtherWage)).getAdapter();
            PieceAdapter adpPiece = (PieceAdapter) ((RecyclerView) Base.currentActivity.findViewById(R.id.lstServicePiece)).getAdapter();
            TechnicianPieceAdapter adpTechPiece = (TechnicianPieceAdapter) ((RecyclerView) Base.currentActivity.findViewById(R.id.lstServicePieceTechnician)).getAdapter();

            int sumOwageNumber;
            int sumtwage = 0;
            boolean hasWarranty = Base.appState.warrantyCardType != 0;
            boolean checked;
            int sumpice = 0;
            int sumtechpice = 0;
            String kp;
            String p;
            EditText edt, edtpice;
            CheckBox chk;
            int sumGuaranteeWage = 0;
            int sumGuaranteePice = 0;
            int NumberPices;
            int PriceHPices;
            int NumberPicesTa = 0;
            int PriceHPicesTa = 0;
            // Each wage row adds count × price. Rows with a null wage add nothing.
            for (int i = 0; i < adpWage.getItemCount(); i++) {
                edt = adpWage.getItems().get(i).holder.itemView.findViewById(R.id.edtWageNumber);
                chk = adpWage.getItems().get(i).holder.itemView.findViewById(R.id.wage_guarantee_check);
                checked = chk.isChecked();
                kp = edt.getText().toString();
                if (kp != "" && kp != null) {
                    try {
                        sumOwageNumber = Integer.parseInt(NumberFormatUtil.removeCommas(kp));
                    } catch (Exception e) {
                        sumOwageNumber = 0;
                    }
                } else {
                    sumOwageNumber = 0;
                }
                TechnicianWage wage = adpWage.getItems().get(i).wage;
                if (wage != null) {
                    int baseprice = wage.price;
                    int guaranteeprice = wage.priceGuarantee;
                    Log.d("darius calulate sum", String.valueOf(guaranteeprice));
                    // With guarantees enabled and the row checked, priceGuarantee is used. The
                    // amount also goes into sumGuaranteeWage, which is subtracted from the total
                    // later, so it shows in the wage sum but does not raise the payable amount.
                    if (hasWarranty && checked) {
                        if (String.valueOf(guaranteeprice) == "") {
                            guaranteeprice = 0;
                        }
                        sumOwageNumber = guaranteeprice * sumOwageNumber;
                        sumtwage = sumtwage + sumOwageNumber;
                        sumGuaranteeWage = sumGuaranteeWage + sumOwageNumber;
                        // Skips the base-price step so a guaranteed row is not counted twice.
                        continue;
                    }
                    if (String.valueOf(baseprice) == "") {
                        baseprice = 0;
                    }
                    sumOwageNumber = baseprice * sumOwageNumber;
                    sumtwage = sumtwage + sumOwageNumber;
                }

            }
            // Other-wage rows multiply a typed count by a typed price.
            for (int i = 0; i < adpOtherWage.getItemCount(); i++) {
                edt = adpOtherWage.getItems().get(i).holder.itemView.findViewById(R.id.edtWageNumber);
                kp = edt.getText().toString();
                if (kp != "" && kp != null) {
                    try {
                        sumOwageNumber = Integer.parseInt(NumberFormatUtil.removeCommas(kp));
                    } catch (Exception e) {
                        sumOwageNumber = 0;
                    }
                } else {
                    sumOwageNumber = 0;
                }
                int PriceH;
                edt = adpOtherWage.getItems().get(i).holder.itemView.findViewById(R.id.edtWagePrice);
                p = edt.getText().toString();
                if (p != "" && p != null) {
                    try {
                        PriceH = Integer.parseInt(NumberFormatUtil.removeCommas(p));
                    } catch (Exception e) {
                        PriceH = 0;
                    }
                } else {
                    sumOwageNumber = 0;
                    PriceH = 0;
                }
                edtpice = adpOtherWage.getItems().get(i).holder.itemView.findViewById(R.id.edtWageName);
                kp = edtpice.getText().toString();
                // A row whose name is left blank adds nothing.
                if (kp == null || kp.equals("")) {
                    PriceH = 0;
                    sumOwageNumber = 0;
                }
                sumtwage = sumtwage + (PriceH * sumOwageNumber);
            }
            // The checkbox is read through the adapter's getPieces(), while the count and the
            // depot piece come from the static PieceAdapter.pieces. Both lists must stay in the
            // same order and length.
            for (int i = 0; i < adpPiece.getItemCount(); i++) {
                checked = ((CheckBox) adpPiece.getPieces().get(i).holder.itemView.findViewById(R.id.pice_guarantee_check)).isChecked();
                edtpice = PieceAdapter.pieces.get(i).views.numberInput;
                kp = edtpice.getText().toString();

                if (kp != "" && kp != null) {
                    try {
                        NumberPices = Integer.parseInt(NumberFormatUtil.removeCommas(kp));
                    } catch (Exception e) {
                        NumberPices = 0;
                    }
                } else {
                    NumberPices = 0;
                }
                try {
                    // The price comes from the depot piece. A missing piece or a price that fails
                    // to parse gives 0.
                    DepotPiece depoitem = PieceAdapter.pieces.get(i).selectedPiece;
                    if (depoitem != null) {
                        kp = depoitem.priceFree;
                        if (kp == "" || kp == null) {
                            kp = "0";
                        }
                    } else {
                        kp = "0";
                    }
                    PriceHPices = Integer.parseInt(NumberFormatUtil.removeCommas(kp));
                } catch (Exception e) {
                    PriceHPices = 0;
                }
                // Guaranteed pieces are added both here and to sumpice, and the subtraction later
                // cancels them out of the total.
                if (hasWarranty && checked) {
                    sumGuaranteePice = sumGuaranteePice + (PriceHPices * NumberPices);
                }

                sumpice = sumpice + (PriceHPices * NumberPices);
            }
            // Technician pieces are never deducted as guaranteed.
            for (int i = 0; i < adpTechPiece.getItemCount(); i++) {
                edt = adpTechPiece.items.get(i).holder.itemView.findViewById(R.id.edtServiceNumberPiecesTechnician);
                edtpice = adpTechPiece.items.get(i).holder.itemView.findViewById(R.id.edtServicePricePiecesTechnician);
                kp = edt.getText().toString();
                p = edtpice.getText().toString().replace(",", "");
                
                if (kp != "" && kp != null) {
                    try {
                        NumberPicesTa = Integer.parseInt(NumberFormatUtil.removeCommas(kp));
                    } catch (Exception e) {
                        NumberPicesTa = 0;
                    }
                } else {
                    NumberPicesTa = 0;
                }
                if (p != "" && p != null) {
                    try {
                        PriceHPicesTa = Integer.parseInt(NumberFormatUtil.removeCommas(p));
                    } catch (Exception e) {
                        PriceHPicesTa = 0;
                    }
                } else {
                    PriceHPicesTa = 0;
                }
                try {
                    sumtechpice = sumtechpice + Math.multiplyExact(NumberPicesTa, PriceHPicesTa);
                } catch (ArithmeticException e) {
                    // A row whose sum passes the int range counts as 0, as in the row's own label.
                }
            }
            TextView txt_sumpice = Base.currentActivity.findViewById(R.id.txtsumpice);
            TextView txt_sumtechpice = Base.currentActivity.findViewById(R.id.txtsumtechpice);
            TextView txt_sumwage = Base.currentActivity.findViewById(R.id.txtsumwage);
            txt_sumpice.setText(NumberFormatUtil.addThousandsSeparators(sumpice));
            txt_sumtechpice.setText(NumberFormatUtil.addThousandsSeparators(sumtechpice));
            txt_sumwage.setText(NumberFormatUtil.addThousandsSeparators(sumtwage));
            EditText office_expenses = Base.currentActivity.findViewById(R.id.edtServiceMiscellaneousOfficeExpenses);
            EditText technician_expenses = Base.currentActivity.findViewById(R.id.edtServiceMiscellaneousTechnicianExpenses);
            EditText edtTransportation = Base.currentActivity.findViewById(R.id.edtServiceTechnicianTransportation);
            EditText edtDiscount = Base.currentActivity.findViewById(R.id.edtServiceDiscount);
            EditText edtCash = Base.currentActivity.findViewById(R.id.edtCash);
            EditText edtAccountDeposit = Base.currentActivity.findViewById(R.id.edtAccountDeposit);
            EditText edtDebtor = Base.currentActivity.findViewById(R.id.edtDebtor);
            TextView amount_received = Base.currentActivity.findViewById(R.id.edtServiceAmountReceived);
            String off_exp = office_expenses.getText().toString();
            String tech_exp = technician_expenses.getText().toString();
            String tran_exp = edtTransportation.getText().toString();
            String discount = edtDiscount.getText().toString();
            String cash = edtCash.getText().toString();
            String account_deposit = edtAccountDeposit.getText().toString();
            String debtor = edtDebtor.getText().toString();
            int cash_value = 0;
            int account_deposit_value = 0;
            int debtor_value = 0;
            int off_exp_int = 0;
            int tran_exp_int = 0;
            int tech_exp_int = 0;
            int discount_int = 0;
            if (off_exp != "" && off_exp != null) {
                try {
                    off_exp_int = Integer.parseInt(NumberFormatUtil.removeCommas(off_exp));
                } catch (Exception e) {
                    off_exp_int = 0;
                }
            } else {
                off_exp_int = 0;
            }
            if (tech_exp != "" && tech_exp != null) {
                try {
                    tech_exp_int = Integer.parseInt(NumberFormatUtil.removeCommas(tech_exp));
                } catch (Exception e) {
                    tech_exp_int = 0;
                }
            } else {
                tech_exp_int = 0;
            }

            if (tran_exp != "" && tran_exp != null) {
                try {
                    tran_exp_int = Integer.parseInt(NumberFormatUtil.removeCommas(tran_exp));
                } catch (Exception e) {
                    tran_exp_int = 0;
                }
            } else {
                tran_exp_int = 0;
            }


            if (discount != "" && discount != null) {
                try {
                    discount_int = Integer.parseInt(NumberFormatUtil.removeCommas(discount));
                } catch (Exception e) {
                    discount_int = 0;
                }
            } else {
                discount_int = 0;
            }

            if (cash != "" && cash != null) {
                try {
                    cash_value = Integer.parseInt(NumberFormatUtil.removeCommas(cash));
                } catch (Exception e) {
                    cash_value = 0;
                }
            } else {
                cash_value = 0;
            }

            if (account_deposit != "" && account_deposit != null) {
                try {
                    account_deposit_value = Integer.parseInt(NumberFormatUtil.removeCommas(account_deposit));
                } catch (Exception e) {
                    account_deposit_value = 0;
                }
            } else {
                account_deposit_value = 0;
            }


            if (debtor != "" && debtor != null) {
                try {
                    debtor_value = Integer.parseInt(NumberFormatUtil.removeCommas(debtor));
                } catch (Exception e) {
                    debtor_value = 0;
                }
            } else {
                debtor_value = 0;
            }

            // Example: wages 500, pieces 300 of which 100 are guaranteed, expenses 50, discount
            // 20. This gives 500 + 300 + 50 − 20 − 100 = 730.
            int sum = (sumtwage + sumtechpice + sumpice + off_exp_int + tran_exp_int + tech_exp_int) - discount_int - sumGuaranteeWage - sumGuaranteePice;


            // a discount above 30% of the sum is rejected
            if (sum * 0.3 < discount_int) {
                // sum already has the discount taken off. So a 1000 total with a 250 discount
                // gives sum 750, limit 225, and the discount is rejected. The received amount and
                // the payment split are then left unchanged.
                edtDiscount.setText("0");
                return;
            }


            Log.d("calculatesum darius", "sum: " + String.valueOf(sum));

            amount_received.setText(NumberFormatUtil.addThousandsSeparators(sum));
            distributePayments(cash_value, account_deposit_value, debtor_value, sum);
        } catch (Exception ex) {
            Log.e("darius", "calculateservicesum: ", ex);
        }


    }

    /**
     * Splits totalAmount across cash, deposit and debtor.
     */
    public static void distributePayments(int cashVal, int depositVal, int debtorVal, int totalAmount) {
        int sumCashDeposit = cashVal + depositVal;
        int sumentered = sumCashDeposit + debtorVal;

        EditText edtCash = Base.currentActivity.findViewById(R.id.edtCash);
        EditText edtDeposit = Base.currentActivity.findViewById(R.id.edtAccountDeposit);
        EditText edtDebt = Base.currentActivity.findViewById(R.id.edtDebtor);

        // setText below would fire afterTextChanged and call calculateServiceSum again. The
        // watchers are detached first to stop that loop.
        edtCash.removeTextChangedListener(paymentWatcher);
        edtDeposit.removeTextChangedListener(paymentWatcher);
        edtDebt.removeTextChangedListener(paymentWatcher);

        try {
            boolean textChanged = false;
            // find out which payment field the last edit came from
            if (!layoutChanged) {
                // lastEdited is the Editable from afterTextChanged. Comparing it with each
                // field's own Editable picks the field, checked in the order cash, deposit, debtor. If no
                // payment field has been edited yet, lastEdited is null and matches none of them.
                if (lastEdited == edtCash.getText()) {
                    activePaymentField = edtCash;
                    textChanged = true;
                } else if (lastEdited == edtDeposit.getText()) {
                    activePaymentField = edtDeposit;
                    textChanged = true;
                } else if (lastEdited == edtDebt.getText()) {
                    activePaymentField = edtDebt;
                    textChanged = true;
                } else {
                    textChanged = false;
                }
            } else {
                textChanged = false;
            }


            if (textChanged) {
                if (activePaymentField == edtCash) {
                    String dbt;
                    // Example with total 1000: cash 1200 becomes cash 1000 and deposit 0. Cash 600
                    // with deposit 700 makes deposit 400. Cash 600 with deposit 200 leaves a debt
                    // of 200. Each of these sets the debt to 0 unless cash and deposit together
                    // fall short.
                    if (cashVal >= totalAmount) {
                        edtCash.setText(NumberFormatUtil.addThousandsSeparators(totalAmount));
                        edtDeposit.setText(String.valueOf(0));
                        dbt = String.valueOf(0);
                    } else {
                        if ((sumCashDeposit >= totalAmount)) {
                            edtCash.setText(NumberFormatUtil.addThousandsSeparators(cashVal));
                            edtDeposit.setText(NumberFormatUtil.addThousandsSeparators(totalAmount - cashVal));
                            dbt = String.valueOf(0);
                        } else {
                            edtCash.setText(NumberFormatUtil.addThousandsSeparators(cashVal));
                            edtDeposit.setText(NumberFormatUtil.addThousandsSeparators(depositVal));
                            dbt = NumberFormatUtil.addThousandsSeparators(totalAmount - cashVal - depositVal);
                        }
                    }
                    edtDebt.setText(dbt);
                    // setText moves the cursor, so it is put back at the end of the field being
                    // typed in.
                    edtCash.setSelection(edtCash.getText().length());
                } else if (activePaymentField == edtDeposit) {
                    String dbt;
                    // Mirrors the cash branch with the roles swapped. Cash absorbs any excess over
                    // the deposit.
                    if (depositVal >= totalAmount) {
                        edtCash.setText(String.valueOf(0));
                        edtDeposit.setText(NumberFormatUtil.addThousandsSeparators(totalAmount));
                        dbt = String.valueOf(0);
                    } else {
                        if ((sumCashDeposit >= totalAmount)) {
                            edtCash.setText(NumberFormatUtil.addThousandsSeparators(totalAmount - depositVal));
                            edtDeposit.setText(NumberFormatUtil.addThousandsSeparators(depositVal));
                            dbt = String.valueOf(0);
                        } else {
                            edtCash.setText(NumberFormatUtil.addThousandsSeparators(cashVal));
                            edtDeposit.setText(NumberFormatUtil.addThousandsSeparators(depositVal));
                            dbt = NumberFormatUtil.addThousandsSeparators(totalAmount - cashVal - depositVal);
                        }
                    }
                    edtDebt.setText(dbt);
                    edtDeposit.setSelection(edtDeposit.getText().length());
                } else if (activePaymentField == edtDebt) {
                    // A typed debt is not kept. It is recomputed from cash and deposit.
                    edtDebt.setText(NumberFormatUtil.addThousandsSeparators(totalAmount - depositVal - cashVal));
                    edtDebt.setSelection(edtDebt.getText().length());
                } else {
                    edtCash.setText(NumberFormatUtil.addThousandsSeparators(cashVal));
                    edtDeposit.setText(NumberFormatUtil.addThousandsSeparators(depositVal));
                    edtDebt.setText(NumberFormatUtil.addThousandsSeparators(totalAmount - cashVal - depositVal));
                }
            } else {
                // After a layout change or an unmatched edit, the deposit and debtor values are
                // kept and cash takes the rest. Example: total 1000, deposit 300, debt 200 gives
                // cash 500. If the entries exceed the total, cash takes all of it.
                if (sumentered > totalAmount) {
                    edtCash.setText(NumberFormatUtil.addThousandsSeparators(totalAmount));
                    edtDeposit.setText("0");
                    edtDebt.setText("0");
                } else {
                    edtCash.setText(NumberFormatUtil.addThousandsSeparators(totalAmount - debtorVal - depositVal));
                    edtDeposit.setText(NumberFormatUtil.addThousandsSeparators(depositVal));
                    edtDebt.setText(NumberFormatUtil.addThousandsSeparators(debtorVal));
                }
            }
        } catch (Exception ex) {
            Log.e("claculatesum", "payments_set: ", ex);

        }

        // Runs even after an exception, because the catch above swallows it, so the watchers are
        // always re-attached.
        edtCash.addTextChangedListener(paymentWatcher);
        edtDeposit.addTextChangedListener(paymentWatcher);
        edtDebt.addTextChangedListener(paymentWatcher);
    }

}
