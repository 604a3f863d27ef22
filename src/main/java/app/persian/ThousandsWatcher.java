/*
 * Formats a number typed into an EditText with a comma between every three integer digits while
 * keeping any fractional part. afterTextChanged calls updateText, which detaches the watcher so
 * its own setText calls do not trigger it again. updateText then normalizes a leading dot or zero,
 * strips the old commas, regroups with formatThousands and moves the cursor to the end.
 * stripCommas turns formatted text back into plain digits.
 */
package app.persian;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class ThousandsWatcher implements TextWatcher {
    private EditText editText;

    public ThousandsWatcher(EditText editText) {
        this.editText = editText;
    }

    /**
     * value must be non-empty. For "1234567.89" the split gives "1234567" and "89". The integer
     * part is walked from its last digit, with a comma inserted before each further group of
     * three, giving "1,234,567", and then ".89" is appended. "1234." yields one token, so the
     * trailing dot is kept as the start of result, producing "1,234.".
     */
    public static String formatThousands(String value) {
        StringTokenizer tokenizer = new StringTokenizer(value, ".");
        int tokenCount = tokenizer.countTokens();
        String result = "";
        String fraction;
        if (tokenCount > 1) {
            value = tokenizer.nextToken();
            fraction = tokenizer.nextToken();
        } else {
            fraction = "";
        }

        int index = value.length() - 1;
        if (value.charAt(value.length() - 1) == '.') {
            --index;
            result = ".";
        }

        int digitCount = 0;

        for(; index >= 0; --index) {
            if (digitCount == 3) {
                result = "," + result;
                digitCount = 0;
            }

            result = value.charAt(index) + result;
            ++digitCount;
        }

        if (fraction.length() > 0) {
            result = result + "." + fraction;
        }

        return result;
    }

    public static void updateText(EditText editText, TextWatcher watcher) {
        try {
            editText.removeTextChangedListener(watcher);
            String text = editText.getText().toString();
            if (text != null) {
                if (!text.equals("")) {
                    // A leading dot becomes "0.". A leading zero not followed by a dot clears the
                    // field, so "05" becomes empty and no integer part starts with 0.
                    if (text.startsWith(".")) {
                        editText.setText("0.");
                    }

                    if (text.startsWith("0") && !text.startsWith("0.")) {
                        editText.setText("");
                    }

                    // Reads the field again because the steps above may have changed it, then
                    // removes the previous commas before regrouping.
                    String plain = editText.getText().toString().replaceAll(",", "");
                    if (!plain.equals("")) {
                        editText.setText(formatThousands(plain));
                    }

                    editText.setSelection(editText.getText().toString().length());
                }
            }

            // The watcher is reattached on both the normal and the exception path so later edits
            // are still formatted.
            editText.addTextChangedListener(watcher);
        } catch (Exception e) {
            e.printStackTrace();
            editText.addTextChangedListener(watcher);
        }

    }

    public static String stripCommas(String value) {
        String result = value;
        if (value.contains(",")) {
            result = value.replace(",", "");
        }

        return result;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateText(this.editText, this);
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
