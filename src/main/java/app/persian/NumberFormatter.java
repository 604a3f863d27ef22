/*
 * Maps Persian digits to ASCII and converts ints to and from comma-grouped text. Both grouping
 * entry points go through formatWithSeparators. That method returns values of up to three digits
 * as plain Integer.toString text and sends longer ones through a grouping DecimalFormat.
 */
package app.persian;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatter {

    /**
     * Every other character passes through unchanged, so '۱۲,۵' becomes '12,5'.
     */
    public static String toEnglishDigits(String str) {
        str = str.replace("۰", "0");
        str = str.replace("۱", "1");
        str = str.replace("۲", "2");
        str = str.replace("۳", "3");
        str = str.replace("۴", "4");
        str = str.replace("۵", "5");
        str = str.replace("۶", "6");
        str = str.replace("۷", "7");
        str = str.replace("۸", "8");
        str = str.replace("۹", "9");
        return str;
    }

    public static String formatGrouped(int number) {
        return formatWithSeparators(number);
    }

    public static String formatGroupedString(String str) {
        // Text that fails to parse, such as null, empty or already grouped '1,000', is logged and
        // formatted as 0, giving "0".
        int number = 0;
        try {
            number = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatWithSeparators(number);
    }

    private static String formatWithSeparators(int number) {
        // Only the grouping separator is overridden. The default locale still supplies the other
        // symbols, such as the minus sign and zero digit.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setGroupingSeparator(',');
        // The pattern forces at least four integer digits, so shorter values bypass it. 12 stays
        // "12" rather than "0,012", -500 stays "-500", and 1234567 becomes "1,234,567".
        NumberFormat nf = new DecimalFormat("0,000", symbols);
        String numberText = "0";
        try {
            // Zero skips formatting and keeps the preset "0".
            if (number != 0) {
                String digits = Integer.toString(number);
                numberText = digits.replace("-", "").length() > 3 ? nf.format(number) : digits;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numberText;
    }

    public static String stripGrouping(String str) {
        if (str.contains(",")) {
            // replaceAll takes a regex, but a comma has no special meaning there, so this acts as
            // a plain replace.
            return str.replaceAll(",", "");
        }
        return str;
    }

}
