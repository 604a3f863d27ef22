/*
 * Pins the output of the number helpers: NumberFormatter's grouping, digit conversion and
 * stripping, NumberFormatUtil's separators, and ThousandsWatcher both as static calls and live on
 * an EditText under Robolectric.
 */
package app.persian;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberFormattingTest {

    @Test
    public void numberFormatterGroupsConvertsAndStrips() {
        assertEquals("1,234,567", NumberFormatter.formatGrouped(1234567));
        assertEquals("999", NumberFormatter.formatGrouped(999));
        assertEquals("-500", NumberFormatter.formatGrouped(-500));
        assertEquals("-5,000", NumberFormatter.formatGrouped(-5000));
        assertEquals("0", NumberFormatter.formatGrouped(0));
        // Input that is not all digits formats as "0" rather than failing.
        assertEquals("0", NumberFormatter.formatGroupedString("12a"));
        assertEquals("1,000", NumberFormatter.formatGroupedString("1000"));
        // Persian digits map one to one onto ASCII digits, and the leading zero of the mobile
        // number is kept.
        assertEquals("09123456789", NumberFormatter.toEnglishDigits("۰۹۱۲۳۴۵۶۷۸۹"));
        assertEquals("1200", NumberFormatter.stripGrouping("1,200"));
    }

    @Test
    public void numberFormatUtilAddsAndRemovesSeparators() {
        assertEquals("1,234,567", NumberFormatUtil.addThousandsSeparators(1234567));
        assertEquals("100", NumberFormatUtil.addThousandsSeparators(100));
        assertEquals("1,000", NumberFormatUtil.addThousandsSeparators(1000));
        assertEquals("1234567", NumberFormatUtil.removeCommas("1,234,567"));
    }

    @Test
    public void thousandsWatcherFormatsAsTheUserTypes() {
        // Only the integer part is grouped, and the decimal part ".67" passes through unchanged.
        assertEquals("12,345.67", ThousandsWatcher.formatThousands("12345.67"));
        assertEquals("123", ThousandsWatcher.formatThousands("123"));
        assertEquals("5000", ThousandsWatcher.stripCommas("5,000"));

        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.addTextChangedListener(new ThousandsWatcher(editText));
        // Setting the text fires the watcher, which rewrites the field in place with separators.
        editText.setText("1234567");
        assertEquals("1,234,567", editText.getText().toString());
        // A lone zero is cleared to an empty field rather than shown.
        editText.setText("0");
        assertEquals("", editText.getText().toString());
    }
}
