package app.persian;

public class NumberFormatUtil {

    public static String removeCommas(String str) {
        return str.replace(",", "");
    }

    /**
     * Commas are inserted from the right end first, so earlier indices stay valid. 1234567 becomes
     * 1,234,567 and -123456 becomes -123,456.
     */
    public static String addThousandsSeparators(int number) {
        String numberStr = String.valueOf(number);
        for (int i = numberStr.length() - 4; i >= (number < 0 ? 1 : 0); i -= 3) {
            String afterComma = numberStr.substring(i + 1, numberStr.length());
            String beforeComma = numberStr.substring(0, i + 1);
            numberStr = beforeComma + "," + afterComma;
        }
        return numberStr;
    }
}
