/*
 * Base for the screens here: on creation it records the hosting activity in Base and loads the
 * stored user id and token, and both create and resume mark the app as initialized.
 */
package app.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.persian.ToastHelper.AppLog;
import project.main.Base;

public class BaseFragment extends Fragment {
    public SharedPreferences prefs = null;
    public int userId = 0;
    public String token = "";

    @Override
    public void onResume() {
        super.onResume();
        Base.isAppInitialized = true;
        AppLog.info("TestUser", "onResume: CFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Base.currentFragmentActivity = getActivity();
        Base.isAppInitialized = true;
        AppLog.info("TestUser", "onCreate: CFragment");

        prefs = Base.currentActivity.getSharedPreferences(
                "prefsbaserv", Context.MODE_PRIVATE);

        // parseInt throws if the stored id is not numeric; a missing entry gives 0.
        userId = Integer.parseInt(prefs.getString("userId", "0"));
        token = prefs.getString("token", "");
        super.onCreate(savedInstanceState);
    }
}
