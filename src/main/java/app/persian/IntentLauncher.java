/*
 * Static helpers that build intents and start them from the current activity held in Base. An
 * intent is built either from an action and data URI or from a target activity class, with
 * optional flags, one optional extra, and an option to finish the current activity afterwards. The
 * shorter launch methods delegate to launchIntentFull or startActivityClassWithExtra, passing
 * -1375 for flags and null for the extra. The class also produces random four-digit codes and
 * codes built from the current date via PersianDate.
 */
package app.persian;

import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import app.base.BaseActivity;
import project.main.Base;

public class IntentLauncher {
    public static void launchIntent(String action, Uri data) {
        launchIntentFull(action, data, null, null, -1375, false);
    }

    /**
     * An extra is added only when ServerApi.isEmpty reports extraKey as non-empty. Integer values
     * go in as int extras, while String and every other type go in as strings via toString, so
     * extraValue must be non-null whenever a key is given. finishCurrent is a Boolean and must not
     * be null, since it is unboxed in the if.
     */
    public static void launchIntentFull(String action, Uri data, String extraKey, Object extraValue, int flags, Boolean finishCurrent) {
        Intent intent = new Intent(action);
        intent.setData(data);
        // -1375 stands for "no flags"
        if (flags != -1375) {
            intent.setFlags(flags);
        }

        if (!ServerApi.isEmpty(extraKey)) {
            if (extraValue instanceof String) {
                intent.putExtra(extraKey, extraValue.toString());
            } else if (extraValue instanceof Integer) {
                intent.putExtra(extraKey, ((Integer)extraValue).intValue());
            } else {
                intent.putExtra(extraKey, extraValue.toString());
            }
        }

        Base.currentActivity.startActivity(intent);
        if (finishCurrent) {
            Base.currentActivity.finish();
        }

    }

    public static void launchIntentWithExtra(String action, Uri data, String extraKey, Object extraValue) {
        launchIntentFull(action, data, extraKey, extraValue, -1375, false);
    }

    public static void launchIntentWithFlags(String action, Uri data, int flags) {
        launchIntentFull(action, data, null, null, flags, false);
    }

    public static int randomCodeNumber() {
        return randomInRange(1000, 9999);
    }

    /**
     * The range includes both ends: nextInt(max - min + 1) yields 0 to max - min, so
     * randomInRange(1000, 9999) gives 1000 through 9999. A new Random is created on each call.
     */
    public static int randomInRange(int min, int max) {
        return (new Random()).nextInt(max - min + 1) + min;
    }

    public static void startActivityClass(Class<? extends BaseActivity> activityClass, int flags, Boolean finishCurrent) {
        startActivityClassWithExtra(activityClass, flags, finishCurrent, null, null);
    }

    public static void startActivityClassWithExtra(Class<? extends BaseActivity> activityClass, int flags, Boolean finishCurrent, String extraKey, Object extraValue) {
        // Builds an explicit intent for the activity class with Base.currentActivity as the
        // launching context. Flags, the extra and finishing follow the same rules as
        // launchIntentFull.
        Intent intent = new Intent(Base.currentActivity, activityClass);
        // -1375 stands for "no flags"
        if (flags != -1375) {
            intent.setFlags(flags);
        }

        if (!ServerApi.isEmpty(extraKey)) {
            if (extraValue instanceof String) {
                intent.putExtra(extraKey, extraValue.toString());
            } else if (extraValue instanceof Integer) {
                intent.putExtra(extraKey, ((Integer)extraValue).intValue());
            } else {
                intent.putExtra(extraKey, extraValue.toString());
            }
        }

        Base.currentActivity.startActivity(intent);
        if (finishCurrent) {
            Base.currentActivity.finish();
        }

    }

    public static String generateCode() {
        return generateDateCode(0);
    }

    /**
     * Zero means a random four-digit number is used. Today's date, formatted as yyyy-MM-dd in the
     * default locale, is passed to PersianDate.formatDate, and the number is appended with no
     * separator.
     */
    public static String generateDateCode(int number) {
        String date;
        if (number == 0) {
            number = randomCodeNumber();
        }

        date = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(Calendar.getInstance().getTime());
        return (new PersianDate()).formatDate(date) + number;
    }
}
