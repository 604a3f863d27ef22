/*
 * Converts Gregorian strings to Jalali with PersianDate, around the points where a month, a
 * Gregorian year and a Jalali year roll over.
 */
package app.persian;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class PersianDateTest {

    @Test
    public void convertsAcrossMonthAndYearEnds() {
        PersianDate date = new PersianDate();
        // 21 March 2023 is the first day of 1402; formatDateTime keeps the time and dashes, while
        // formatDate gives eight bare digits.
        assertEquals("1402-01-01 10:20:30", date.formatDateTime("2023-03-21 10:20:30"));
        // The first six Jalali months have 31 days, so 31 Shahrivar is followed the next day by 1
        // Mehr.
        assertEquals("1402-06-31 12:00:00", date.formatDateTime("2023-09-22 12:00:00"));
        assertEquals("1402-07-01 00:00:00", date.formatDateTime("2023-09-23 00:00:00"));
        // The Gregorian year's end falls in Dey; the Jalali year ends on 29 Esfand, or 30 in a leap year (1403).
        assertEquals("14021010", date.formatDate("2023-12-31"));
        assertEquals("14021011", date.formatDate("2024-01-01"));
        assertEquals("1402-12-29 23:59:59", date.formatDateTime("2024-03-19 23:59:59"));
        assertEquals("1403-01-01 00:00:01", date.formatDateTime("2024-03-20 00:00:01"));
        assertEquals("14031230", date.formatDate("2025-03-20"));
        assertEquals("14040101", date.formatDate("2025-03-21"));
        // No date means today.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Both sides go through formatDate, so the check holds for any current date.
        assertEquals(date.formatDate(today), date.formatDate(""));
    }
}
