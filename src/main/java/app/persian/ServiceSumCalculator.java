/*
 * Recomputes the totals of a service form from four RecyclerView lists (service wages, other
 * wages, pieces, technician pieces) and the expense, discount and payment fields of
 * Base.currentActivity, writes the sums back, then splits the payable amount among the cash,
 * deposit and debtor fields. paymentWatcher runs the calculation on text edits and layoutListener
 * runs it on layout changes. Each first records its trigger in the shared static fields and then
 * calls calculateServiceSum, which ends by calling distributePayments. distributePayments reads
 * those fields to decide which payment value to keep and which to adjust.
 */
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

public class ServiceSumCalculator {

    public static View lastLayoutView;
    public static Editable lastEdited;
    public static EditText activePaymentField;
    /**
     * True when the latest run came from a layout change. distributePayments then skips field
     * detection and uses its fallback split.
     */
    public static boolean layoutChanged;

    /**
     * Only afterTextChanged acts. It stores the edited Editable so distributePayments can tell, by
     * identity, which payment field was typed in.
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

            // Cleared so that a layout change recorded earlier does not hide this edit from
            // distributePayments.
            layoutChanged = false;
            lastEdited = s;
            Log.d("claculatesumdarius2", "text chnaged");
            calculateServiceSum();
        }
    };
    /**
     * An instance field, unlike the rest, so an instance is needed to reach it, yet it writes the
     * same static fields that paymentWatcher does.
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
     * The whole body is inside one try, so a missing view, a null adapter or a failed cast is only
     * logged. Any text set before the failure stays on screen.
     */
    public static void calculateServiceSum() {
        try {
            ServiceWageAdapter adpWage = (ServiceWageAdapter) ((RecyclerView) Base.currentActivity.findViewById(R.id.lstServiceWage)).getAdapter();
            WageAdapter adpOtherWage = (WageAdapter) ((RecyclerView) Base.currentActivity.findViewById(R.id.lstServiceOtherWage)).getAdapter();
            PieceAdapter adpPiece = (PieceAdapter) ((RecyclerView) Base.currentActivity.findViewById(R.id.lstServicePiece)).getAdapter();
            TechnicianPieceAdapter adpTechPiece = (TechnicianPieceAdapter) ((RecyclerView) Base.currentActivity.findViewById(R.id.lstServicePieceTechnician)).getAdapter();

            int wageNumber;
            int wageSum = 0;
            // Guarantee pricing applies only when the app state's warrantyCardType is nonzero.
            // Even then it applies only to rows whose guarantee box is checked.
            boolean hasWarranty = Base.appState.warrantyCardType != 0;
            boolean checked;
            int pieceSum = 0;
            int techPieceSum = 0;
            String inputText;
            String priceText;
            EditText input, otherInput;
            CheckBox guaranteeCheck;
            int sumGuaranteeWage = 0;
            int sumGuaranteePiece = 0;
            int pieceCount;
            int piecePrice;
            int techPieceCount = 0;
            int techPiecePrice = 0;
            // Each service-wage row adds its typed count times its wage price. Rows with no
            // TechnicianWage add nothing.
            for (int i = 0; i < adpWage.getItemCount(); i++) {
                input = adpWage.getItems().get(i).holder.itemView.findViewById(R.id.edtWageNumber);
                guaranteeCheck = adpWage.getItems().get(i).holder.itemView.findViewById(R.id.wage_guarantee_check);
                checked = guaranteeCheck.isChecked();
                inputText = input.getText().toString();
                if (inputText != "" && inputText != null) {
                    try {
                        // Text that parseInt rejects, such as "abc", counts as 0 instead of
                        // failing the whole calculation.
                        wageNumber = Integer.parseInt(NumberFormatUtil.removeCommas(inputText));
                    } catch (Exception e) {
                        wageNumber = 0;
                    }
                } else {
                    wageNumber = 0;
                }
                TechnicianWage wage = adpWage.getItems().get(i).wage;
                if (wage != null) {
                    int basePrice = wage.price;
                    int guaranteePrice = wage.priceGuarantee;
                    Log.d("darius calulate sum", String.valueOf(guaranteePrice));
                    // With guarantees enabled and the row checked, priceGuarantee is used. The
                    // amount also goes into sumGuaranteeWage, which is subtracted from the total
                    // later, so it shows in the wage sum but does not raise the payable amount.
                    if (hasWarranty && checked) {
                        if (String.valueOf(guaranteePrice) == "") {
                            guaranteePrice = 0;
                        }
                        // Example: priceGuarantee 50000 and count 2 give 100000, which is added to
                        // both wageSum and sumGuaranteeWage, so it adds nothing to the payable
                        // sum.
                        wageNumber = guaranteePrice * wageNumber;
                        wageSum = wageSum + wageNumber;
                        sumGuaranteeWage = sumGuaranteeWage + wageNumber;
                        // Skipping the rest of the row keeps a guaranteed row from being counted a
                        // second time at the base price.
                        continue;
                    }
                    if (String.valueOf(basePrice) == "") {
                        basePrice = 0;
                    }
                    wageNumber = basePrice * wageNumber;
                    wageSum = wageSum + wageNumber;
                }

            }
            // Other-wage rows take both count and unit price from the row's own text fields.
            for (int i = 0; i < adpOtherWage.getItemCount(); i++) {
                input = adpOtherWage.getItems().get(i).holder.itemView.findViewById(R.id.edtWageNumber);
                inputText = input.getText().toString();
                if (inputText != "" && inputText != null) {
                    try {
                        wageNumber = Integer.parseInt(NumberFormatUtil.removeCommas(inputText));
                    } catch (Exception e) {
                        wageNumber = 0;
                    }
                } else {
                    wageNumber = 0;
                }
                int otherWagePrice;
                input = adpOtherWage.getItems().get(i).holder.itemView.findViewById(R.id.edtWagePrice);
                priceText = input.getText().toString();
                if (priceText != "" && priceText != null) {
                    try {
                        otherWagePrice = Integer.parseInt(NumberFormatUtil.removeCommas(priceText));
                    } catch (Exception e) {
                        otherWagePrice = 0;
                    }
                } else {
                    // A blank price also zeroes the count, so the row adds nothing.
                    wageNumber = 0;
                    otherWagePrice = 0;
                }
                otherInput = adpOtherWage.getItems().get(i).holder.itemView.findViewById(R.id.edtWageName);
                inputText = otherInput.getText().toString();
                // A row whose name is left blank adds nothing.
                if (inputText == null || inputText.equals("")) {
                    otherWagePrice = 0;
                    wageNumber = 0;
                }
                wageSum = wageSum + (otherWagePrice * wageNumber);
            }
            // The checkbox is read through getPieces(), but the count and the selected piece come
            // from the static PieceAdapter.pieces. Both use index i, so the two lists must stay in
            // the same order.
            for (int i = 0; i < adpPiece.getItemCount(); i++) {
                checked = ((CheckBox) adpPiece.getPieces().get(i).holder.itemView.findViewById(R.id.pice_guarantee_check)).isChecked();
                otherInput = PieceAdapter.pieces.get(i).views.numberInput;
                inputText = otherInput.getText().toString();

                if (inputText != "" && inputText != null) {
                    try {
                        pieceCount = Integer.parseInt(NumberFormatUtil.removeCommas(inputText));
                    } catch (Exception e) {
                        pieceCount = 0;
                    }
                } else {
                    pieceCount = 0;
                }
                // The unit price is the selected piece's priceFree text. No selection, empty text
                // or unparsable text all give a price of 0.
                try {
                    DepotPiece depotPiece = PieceAdapter.pieces.get(i).selectedPiece;
                    if (depotPiece != null) {
                        inputText = depotPiece.priceFree;
                        if (inputText == "" || inputText == null) {
                            inputText = "0";
                        }
                    } else {
                        inputText = "0";
                    }
                    piecePrice = Integer.parseInt(NumberFormatUtil.removeCommas(inputText));
                } catch (Exception e) {
                    piecePrice = 0;
                }
                // Guaranteed pieces are added both here and to pieceSum, and the subtraction later
                // cancels them out of the total.
                if (hasWarranty && checked) {
                    sumGuaranteePiece = sumGuaranteePiece + (piecePrice * pieceCount);
                }

                pieceSum = pieceSum + (piecePrice * pieceCount);
            }
            // Technician-piece rows use a typed count and a typed price, with commas removed from
            // the price before parsing.
            for (int i = 0; i < adpTechPiece.getItemCount(); i++) {
                input = adpTechPiece.items.get(i).holder.itemView.findViewById(R.id.edtServiceNumberPiecesTechnician);
                otherInput = adpTechPiece.items.get(i).holder.itemView.findViewById(R.id.edtServicePricePiecesTechnician);
                inputText = input.getText().toString();
                priceText = otherInput.getText().toString().replace(",", "");
                
                if (inputText != "" && inputText != null) {
                    try {
                        techPieceCount = Integer.parseInt(NumberFormatUtil.removeCommas(inputText));
                    } catch (Exception e) {
                        techPieceCount = 0;
                    }
                } else {
                    techPieceCount = 0;
                }
                if (priceText != "" && priceText != null) {
                    try {
                        techPiecePrice = Integer.parseInt(NumberFormatUtil.removeCommas(priceText));
                    } catch (Exception e) {
                        techPiecePrice = 0;
                    }
                } else {
                    techPiecePrice = 0;
                }
                try {
                    // Example: count 100000 times price 50000 is 5,000,000,000, beyond the int
                    // range, so multiplyExact throws and the row adds nothing.
                    techPieceSum = techPieceSum + Math.multiplyExact(techPieceCount, techPiecePrice);
                } catch (ArithmeticException e) {
                    // A row whose sum passes the int range counts as 0, as in the row's own label.
                }
            }
            // The three list subtotals are shown with thousands separators. Guaranteed amounts are
            // still included in these subtotals.
            TextView pieceSumText = Base.currentActivity.findViewById(R.id.txtsumpice);
            TextView techPieceSumText = Base.currentActivity.findViewById(R.id.txtsumtechpice);
            TextView wageSumText = Base.currentActivity.findViewById(R.id.txtsumwage);
            pieceSumText.setText(NumberFormatUtil.addThousandsSeparators(pieceSum));
            techPieceSumText.setText(NumberFormatUtil.addThousandsSeparators(techPieceSum));
            wageSumText.setText(NumberFormatUtil.addThousandsSeparators(wageSum));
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
            // Each of the seven form values is parsed the same way: blank or unparsable text
            // counts as 0.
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

            // Example: wages 300000 (100000 of it guaranteed), pieces 200000, other values 0 and
            // discount 50000 give 300000 + 200000 - 50000 - 100000 = 350000.
            int sum = (wageSum + techPieceSum + pieceSum + off_exp_int + tran_exp_int + tech_exp_int) - discount_int - sumGuaranteeWage - sumGuaranteePiece;


            // a discount above 30% of the sum is rejected
            if (sum * 0.3 < discount_int) {
                // The 30% test uses the sum after the discount is taken off. Gross 100000 with
                // discount 25000 leaves 75000, and 22500 < 25000, so the discount is cleared. The
                // return also leaves the received amount and the payment fields as they were.
                edtDiscount.setText("0");
                return;
            }


            Log.d("calculatesum darius", "sum: " + String.valueOf(sum));

            amount_received.setText(NumberFormatUtil.addThousandsSeparators(sum));
            // The payment values parsed above go in unchanged, and distributePayments decides
            // which ones to rewrite.
            distributePayments(cash_value, account_deposit_value, debtor_value, sum);
        } catch (Exception ex) {
            Log.e("darius", "calculateservicesum: ", ex);
        }


    }

    /**
     * Rewrites the three payment fields so they account for totalAmount. It keeps the field the
     * user just typed in and adjusts the others.
     */
    public static void distributePayments(int cashVal, int depositVal, int debtorVal, int totalAmount) {
        int sumCashDeposit = cashVal + depositVal;
        int sumEntered = sumCashDeposit + debtorVal;

        EditText edtCash = Base.currentActivity.findViewById(R.id.edtCash);
        EditText edtDeposit = Base.currentActivity.findViewById(R.id.edtAccountDeposit);
        EditText edtDebt = Base.currentActivity.findViewById(R.id.edtDebtor);

        // While detached, the setText calls below cannot trigger afterTextChanged, which would run
        // the calculation again from inside itself and overwrite lastEdited. The watcher is
        // attached again at the end, even after a caught exception.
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
                    String debtText;
                    // Example: total 100000 and cash 120000 set cash to 100000 and both deposit
                    // and debt to 0.
                    if (cashVal >= totalAmount) {
                        edtCash.setText(NumberFormatUtil.addThousandsSeparators(totalAmount));
                        edtDeposit.setText(String.valueOf(0));
                        debtText = String.valueOf(0);
                    } else {
                        // Example: total 100000, cash 60000 and deposit 70000 reduce deposit to
                        // 40000 and set debt to 0. With deposit 20000 and cash 30000 instead, debt
                        // becomes 50000.
                        if ((sumCashDeposit >= totalAmount)) {
                            edtCash.setText(NumberFormatUtil.addThousandsSeparators(cashVal));
                            edtDeposit.setText(NumberFormatUtil.addThousandsSeparators(totalAmount - cashVal));
                            debtText = String.valueOf(0);
                        } else {
                            edtCash.setText(NumberFormatUtil.addThousandsSeparators(cashVal));
                            edtDeposit.setText(NumberFormatUtil.addThousandsSeparators(depositVal));
                            debtText = NumberFormatUtil.addThousandsSeparators(totalAmount - cashVal - depositVal);
                        }
                    }
                    edtDebt.setText(debtText);
                    // setText moves the cursor, so it is put back at the end of the field being
                    // typed in.
                    edtCash.setSelection(edtCash.getText().length());
                } else if (activePaymentField == edtDeposit) {
                    String debtText;
                    // Mirrors the cash case with the roles swapped. Deposit is kept and cash is
                    // cut to whatever the deposit leaves.
                    if (depositVal >= totalAmount) {
                        edtCash.setText(String.valueOf(0));
                        edtDeposit.setText(NumberFormatUtil.addThousandsSeparators(totalAmount));
                        debtText = String.valueOf(0);
                    } else {
                        if ((sumCashDeposit >= totalAmount)) {
                            edtCash.setText(NumberFormatUtil.addThousandsSeparators(totalAmount - depositVal));
                            edtDeposit.setText(NumberFormatUtil.addThousandsSeparators(depositVal));
                            debtText = String.valueOf(0);
                        } else {
                            edtCash.setText(NumberFormatUtil.addThousandsSeparators(cashVal));
                            edtDeposit.setText(NumberFormatUtil.addThousandsSeparators(depositVal));
                            debtText = NumberFormatUtil.addThousandsSeparators(totalAmount - cashVal - depositVal);
                        }
                    }
                    edtDebt.setText(debtText);
                    edtDeposit.setSelection(edtDeposit.getText().length());
                } else if (activePaymentField == edtDebt) {
                    // The typed debt is replaced by total minus cash and deposit. Total 100000
                    // with cash 70000 and deposit 50000 shows -20000.
                    edtDebt.setText(NumberFormatUtil.addThousandsSeparators(totalAmount - depositVal - cashVal));
                    edtDebt.setSelection(edtDebt.getText().length());
                } else {
                    edtCash.setText(NumberFormatUtil.addThousandsSeparators(cashVal));
                    edtDeposit.setText(NumberFormatUtil.addThousandsSeparators(depositVal));
                    edtDebt.setText(NumberFormatUtil.addThousandsSeparators(totalAmount - cashVal - depositVal));
                }
            } else {
                // After a layout change or an edit outside the payment fields, an overpayment
                // moves the whole total into cash. Otherwise cash is recalculated from the other
                // two: total 100000, deposit 30000 and debtor 20000 give cash 50000.
                if (sumEntered > totalAmount) {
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
            // Errors are logged. Execution then continues, so the watchers below are still
            // attached again.
            Log.e("claculatesum", "payments_set: ", ex);

        }

        edtCash.addTextChangedListener(paymentWatcher);
        edtDeposit.addTextChangedListener(paymentWatcher);
        edtDebt.addTextChangedListener(paymentWatcher);
    }

}
