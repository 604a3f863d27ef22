/*
 * Shows toasts through ToastFactory using the application context in Base. AppLog wraps
 * android.util.Log at debug, error, info and warning level. Before logging, it substitutes the tag
 * "LOG" and the message "Message" when either is null or empty.
 */
package app.persian;

import android.util.Log;

import project.main.Base;
import app.ui.ToastFactory;

public class ToastHelper {
    public static void showToast(String text, int duration) {
        ToastFactory.makeText(Base.appContext, text, duration).show();
    }

    public static class AppLog {
        /**
         * These fields hold only the current call's values. Every public method overwrites both
         * before use, and the methods are synchronized so that two threads' calls do not mix them.
         */
        private static String message;
        private static String tag;

        /**
         * Must run after the caller has stored this call's tag and message. Only null or empty
         * values are replaced, and everything else is logged unchanged.
         */
        private static void applyDefaults() {
            if (tag == null || tag.equals("")) {
                tag = "LOG";
            }

            if (message == null || message.equals("")) {
                message = "Message";
            }

        }

        public static synchronized void debug(String logTag, String logMessage) {
            tag = logTag;
            message = logMessage;
            applyDefaults();
            Log.d(tag, message);
        }

        public static synchronized void error(String logTag, String logMessage) {
            tag = logTag;
            message = logMessage;
            applyDefaults();
            Log.e(tag, message);
        }

        public static synchronized void info(String logTag, String logMessage) {
            tag = logTag;
            message = logMessage;
            applyDefaults();
            Log.i(tag, message);
        }

        public static synchronized void warn(String logTag, String logMessage, Throwable throwable) {
            tag = logTag;
            message = logMessage;
            applyDefaults();
            // The throwable is passed on only when one is given, so its stack trace is logged
            // after the message.
            if (throwable == null) {
                Log.w(tag, message);
            } else {
                Log.w(tag, message, throwable);
            }

        }
    }
}
