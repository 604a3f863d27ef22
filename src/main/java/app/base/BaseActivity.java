/*
 * Base class for the app's screens. onCreate and onResume point Base's current-activity fields at
 * this screen. onCreate also reads the session token and user id from shared preferences into
 * public fields, and initBase repeats both steps before asking ServerApi for the agent config with
 * that token.
 */
package app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.persian.ServerApi;
import project.main.Base;

/**
 * Every screen's base: it makes itself Base's current activity and loads what the screens read
 * from prefs "prefsbaserv".
 */
public class BaseActivity extends AppCompatActivity
{
    public SharedPreferences preferences;
    public String token;
    public String userToken;
    public int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setCurrent runs here and again on every resume, so after the user returns from another
        // screen, Base points back at this one.
        setCurrent();
        loadPreferences();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setCurrent();
    }

    private void setCurrent()
    {
        Base.currentActivity = this;
        Base.currentFragmentActivity = this;
    }

    private void loadPreferences()
    {
        preferences = getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
        token = preferences.getString("token", "");
        userToken = token;
        // A missing key gives user id 0. A stored value that is not a decimal integer makes
        // parseInt throw NumberFormatException, and onCreate fails.
        userId = Integer.parseInt(preferences.getString("userId", "0"));
    }

    /**
     * Reloads the prefs and the agent config, with the stored session's roles.
     */
    public void initBase()
    {
        setCurrent();
        loadPreferences();
        ServerApi.fetchAgentConfig(token);
    }
}
