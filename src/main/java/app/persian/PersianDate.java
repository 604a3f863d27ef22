/*
 * Converts a Gregorian date, parsed from text or read from the device clock, into a Persian
 * calendar year, month and day, and formats the result. Each public format call first turns the
 * date into a Julian day number with toJulianDay. computeJalaliDate then derives a year with
 * computeYearCycle, finds that year's start and leap state with computeLeapData, and counts days
 * from that start. Every intermediate value lives in instance fields that each step overwrites, so
 * the helpers must run in that order, and one instance holds only its latest result.
 */
package app.persian;

import java.util.Calendar;

public class PersianDate {
    /**
     * Set by computeLeapData. epochOffset is later used as the day of month 3 that starts the
     * year, and a leapFlag of 1 adds one day when a date falls back into the previous year.
     */
    private int epochOffset;
    private int leapFlag;
    /**
     * Copies of the last result, read by the getters and toString. They stay 0 until formatDate or
     * formatDateTime runs.
     */
    private int day;
    private int month;
    private int year;
    /**
     * Scratch result written by computeJalaliDate, with jDay already 1-based.
     */
    private int jYear;
    private int jMonth;
    private int jDay;
    /**
     * Filled by computeYearCycle; only cycleYear is read by other methods.
     */
    private int cycleYear;
    private int cycleMonth;
    private int cycleDay;

    /**
     * Turns a Julian day number into a year, month and day using only integer arithmetic. A zero
     * offset adds a further century-based correction, and zero is the only value passed in this
     * class.
     */
    private void computeYearCycle(int julianDay, int offset) {
        int adjusted = 4 * julianDay + 139361631;
        if (offset == 0) {
            adjusted = adjusted + ((4 * julianDay + 183187720) / 146097) * 3 / 4 * 4 - 3908;
        }
        int x = adjusted % 1461 / 4 * 5 + 308;
        this.cycleDay = 1 + x % 153 / 5;
        this.cycleMonth = x / 153 % 12 + 1;
        // Must follow the cycleMonth line. (8 - cycleMonth) / 6 is 1 for months 1 and 2 and 0 for
        // months 3 to 12, because Java division truncates toward zero: month 12 gives -4 / 6 = 0.
        this.cycleYear = adjusted / 1461 - 100100 + (8 - this.cycleMonth) / 6;
    }

    private void computeJalaliDate(int julianDay) {
        // These locals shadow the day and month fields, so those fields keep their old values
        // until the caller copies jDay and jMonth.
        int day;
        int month;
        computeYearCycle(julianDay, 0);
        int baseYear = this.cycleYear - 621;
        this.jYear = baseYear;
        // computeLeapData also resets cycleYear to 621 + baseYear, which is the same value
        // computeYearCycle just produced.
        computeLeapData(baseYear);
        // Days elapsed since month 3, day epochOffset of cycleYear, as a Julian day. The value is
        // negative when the date comes before that day.
        int offset = julianDay - toJulianDay(this.cycleYear, 3, this.epochOffset, 0);
        if (offset < 0) {
            // The day still belongs to the previous Jalali year.
            this.jYear--;
            // Offset -1 becomes 178, giving month 12 and jDay 29. When leapFlag is 1 it becomes
            // 179, giving month 12 and jDay 30.
            offset += 179;
            if (this.leapFlag == 1) {
                offset++;
            }
            month = (offset / 30) + 7;
            day = offset % 30;
        } else if (offset <= 185) {
            month = (offset / 31) + 1;
            day = offset % 31;
        } else {
            // Months 7 to 12 have 30 days. Offset 200 gives secondHalfOffset 14, month 7, jDay 15.
            int secondHalfOffset = offset - 186;
            month = (secondHalfOffset / 30) + 7;
            day = secondHalfOffset % 30;
        }
        this.jMonth = month;
        this.jDay = day + 1;
    }

    /**
     * Converts a year, month and day to a day number with integer arithmetic only. Phase 0 adds a
     * century-based correction, and every call in this class passes 0.
     */
    private int toJulianDay(int year, int month, int day, int phase) {
        // a is -1 for months 1 and 2 and 0 for months 3 to 12, so month - 2 - 12 * a maps March to
        // 1 and January and February to 11 and 12 of the year before.
        int a = (month - 14) / 12;
        int result = ((year + 4800 + a) * 1461) / 4 + (367 * (month - 2 - 12 * a)) / 12 - (3 * ((year + 4900 + a) / 100)) / 4 + day - 32075;
        if (phase == 0) {
            result += 752 - ((year + 100100 + (month - 8) / 6) / 100 * 3 / 4);
        }
        return result;
    }

    /**
     * Walks breakYears until jalYear falls below an entry. At or past the last entry nothing matches, so
     * epochOffset and leapFlag stay 0.
     */
    private void computeLeapData(int jalYear) {
        this.epochOffset = 0;
        this.leapFlag = 0;
        // The table has twenty entries. The loop reads entries 1 to 19 as segment ends, and each
        // segment starts at the previous entry.
        int[] breakYears = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};
        this.cycleYear = 621 + jalYear;
        int segmentStart = breakYears[0];
        // Running leap count. Every fully passed segment adds 8 per whole 33 years plus 1 per 4
        // remaining years.
        int leapsBefore = -14;
        int i = 1;
        while (i <= 19) {
            int segmentEnd = breakYears[i];
            int segmentLength = segmentEnd - segmentStart;
            if (jalYear < segmentEnd) {
                int yearsIntoSegment = jalYear - segmentStart;
                // The same count within the current segment, with the remainder rounded up:
                // (yearsIntoSegment % 33 + 3) / 4 is 0 for remainder 0, 1 for remainders 1 to 4,
                // and 2 for 5 to 8.
                int leapDays = leapsBefore + ((yearsIntoSegment / 33) * 8) + ((yearsIntoSegment % 33 + 3) / 4);
                // Adds one extra day when the year is exactly 4 before a segment end whose length
                // is 4 more than a multiple of 33.
                if (segmentLength - yearsIntoSegment == 4 && segmentLength % 33 == 4) {
                    leapDays++;
                }
                this.epochOffset = leapDays + 20 - (((this.cycleYear / 4) - (((this.cycleYear / 100) + 1) * 3) / 4) - 150);
                // In the last five years of a segment, the position is re-based against the
                // segment length rounded by (segmentLength + 4) / 33 * 33. Elsewhere it is used
                // unchanged.
                int shifted = segmentLength - yearsIntoSegment < 6 ? yearsIntoSegment - segmentLength + (segmentLength + 4) / 33 * 33 : yearsIntoSegment;
                // Worked case: year 1400 lies in the segment 1210 to 1635, so yearsIntoSegment is
                // 190 and shifted stays 190. Then (191 % 33 - 1) % 4 = 25 % 4 = 1. A result of -1,
                // as for shifted 32, becomes 4 below.
                int leap = ((shifted + 1) % 33 - 1) % 4;
                if (leap == -1) {
                    leap = 4;
                }
                this.leapFlag = leap;
                break;
            } else {
                leapsBefore += (segmentLength / 33) * 8 + ((segmentLength % 33) / 4);
                segmentStart = segmentEnd;
                i++;
            }
        }
    }

    /**
     * Takes 'yyyy-MM-dd HH:mm:ss' text, or the current time when isEmpty holds. It returns the
     * converted date with the time fields unchanged and zero-padded, so hour 9 prints as 09.
     */
    public String formatDateTime(String str) {
        int currentDay;
        int currentMonth;
        int currentYear;
        int currentHour;
        int currentMin;
        int currentSec;
        if (ServerApi.isEmpty(str)) {
            Calendar cal = Calendar.getInstance();
            currentYear = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so one is added to match the 1-based months parsed
            // from text.
            currentMonth = cal.get(Calendar.MONTH) + 1;
            currentDay = cal.get(Calendar.DAY_OF_MONTH);
            currentHour = cal.get(Calendar.HOUR_OF_DAY);
            currentMin = cal.get(Calendar.MINUTE);
            currentSec = cal.get(Calendar.SECOND);
        } else {
            // Needs a space between date and time. Without a time part, dateTime[1] throws
            // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException to
            // the caller.
            String[] dateTime = str.split(" ");
            String[] date = dateTime[0].split("-");
            String[] time = dateTime[1].split(":");
            currentYear = Integer.parseInt(date[0]);
            currentMonth = Integer.parseInt(date[1]);
            currentDay = Integer.parseInt(date[2]);
            currentHour = Integer.parseInt(time[0]);
            currentMin = Integer.parseInt(time[1]);
            currentSec = Integer.parseInt(time[2]);
        }
        int julianDay = toJulianDay(currentYear, currentMonth, currentDay, 0);
        computeJalaliDate(julianDay);
        this.year = jYear;
        this.month = jMonth;
        this.day = jDay;
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", jYear, jMonth, jDay, currentHour, currentMin, currentSec);
    }

    public int getDay() {
        return this.day;
    }

    /**
     * Date-only variant: takes 'yyyy-MM-dd' text, or today when isEmpty holds, and returns the
     * digits without separators. Year 1400, month 1, day 1 gives 14000101.
     */
    public String formatDate(String str) {
        int currentDay;
        int currentMonth;
        int currentYear;
        if (ServerApi.isEmpty(str)) {
            Calendar cal = Calendar.getInstance();
            currentYear = cal.get(Calendar.YEAR);
            currentMonth = cal.get(Calendar.MONTH) + 1;
            currentDay = cal.get(Calendar.DAY_OF_MONTH);
            cal.get(Calendar.HOUR);
            cal.get(Calendar.MINUTE);
            cal.get(Calendar.SECOND);
        } else {
            // Text that includes a time part fails here, because the day piece keeps the time and
            // parseInt rejects it.
            String[] date = str.split("-");
            currentYear = Integer.parseInt(date[0]);
            currentMonth = Integer.parseInt(date[1]);
            currentDay = Integer.parseInt(date[2]);
        }
        int julianDay = toJulianDay(currentYear, currentMonth, currentDay, 0);
        computeJalaliDate(julianDay);
        this.year = jYear;
        this.month = jMonth;
        this.day = jDay;
        return String.format("%04d%02d%02d", jYear, jMonth, jDay);
    }

    public int getMonth() {
        return this.month;
    }

    public int getYear() {
        return this.year;
    }

    @Override
    public String toString() {
        // Reads the stored fields, so before any format call it gives 0000-00-00.
        return String.format("%04d-%02d-%02d", getYear(), getMonth(), getDay());
    }
}
