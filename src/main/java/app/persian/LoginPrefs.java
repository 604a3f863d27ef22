/*
 * Stores a single logged-in flag in a private SharedPreferences file. isLoggedIn reads it,
 * returning false when it was never set, and setLoggedIn writes it asynchronously with apply.
 */
package app.persian;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs {
    Context context;
    String prefsName = "prefsbaserv";
    SharedPreferences sp;
    boolean initialized = false;
    String loggedInKey = "loggedin";


    public LoginPrefs(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {

        return sp.getBoolean(loggedInKey, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        sp.edit().putBoolean(loggedInKey, loggedIn).apply();
    }
}
