/*
 * Opens the location settings screen from a stored schedule and checks the switches it restores.
 * It also checks how the service and automatic-timing switches enable the day controls. A save
 * with an empty hour is refused, and a valid save writes every value and returns to FirstActivity.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ir.baserv.mrkaar.R;
import project.activity.FirstActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingsFragmentTest extends HomeRig {
    @Test
    public void showsTheStoredScheduleEnablesDaysByItsRulesAndSavesEveryValue() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
        // A partial schedule is stored: automatic timing off, Saturday off, Friday on until 14;
        // every other value is left to the screen's defaults.
        prefs.edit().putBoolean("location_initilized", true).putBoolean("automatic_location_service_timing", false)
                .putBoolean("saturday_location", false).putBoolean("friday_location", true).putInt("friday_location_to", 14).commit();
        start(1, 17);
        open(R.id.item_switch_location_service);
        CompoundButton service = view(R.id.sw_location_service_on_off), automatic = view(R.id.rbtn_automatic_location_service_timing);
        CompoundButton saturday = view(R.id.sw_saturday_location), friday = view(R.id.sw_friday_location);
        EditText saturdayFrom = view(R.id.txt_saturday_location_from);

        assertTrue(service.isChecked() && !automatic.isChecked() && !saturday.isChecked() && friday.isChecked());
        assertEquals("14", text(R.id.txt_friday_location_to));
        // Saturday's start hour is not stored, so the screen shows its default of 9.
        assertEquals("9", saturdayFrom.getText().toString());
        // Service on, automatic timing off: only the checkbox is usable.
        assertTrue(automatic.isEnabled());
        assertFalse(saturday.isEnabled() || saturdayFrom.isEnabled());
        // Turning on automatic timing enables the day switches and their hours.
        automatic.performClick();
        assertTrue(saturday.isEnabled() && saturdayFrom.isEnabled());
        // Turning off the service disables everything below it, automatic timing included.
        service.performClick();
        assertFalse(automatic.isEnabled() || friday.isEnabled());
        service.performClick();
        assertTrue(friday.isEnabled());

        // Saturday is turned on and Friday off, so the save has changes to write.
        saturday.performClick();
        friday.performClick();
        // A cleared hour is reported; nothing is saved and the screen stays.
        saturdayFrom.setText("");
        view(R.id.btn_location_settings_save).performClick();
        assertEquals("ساعت‌ها را به عدد وارد کنید", ShadowToast.getTextOfLatestToast());
        // Friday is still true in the preferences, which proves the refused save wrote nothing.
        assertTrue(prefs.getBoolean("friday_location", false));
        // No activity was started, so the screen stayed open.
        assertNull(shadowOf(home).getNextStartedActivity());
        saturdayFrom.setText("7");
        view(R.id.btn_location_settings_save).performClick();

        // The toggles made above are saved.
        assertTrue(prefs.getBoolean("automatic_location_service_timing", false) && prefs.getBoolean("saturday_location", false));
        assertFalse(prefs.getBoolean("friday_location", true));
        assertEquals(7, prefs.getInt("saturday_location_from", 0));
        assertEquals(14, prefs.getInt("friday_location_to", 0));
        // Values the user never touched are also written, Sunday's default end hour 19 among them.
        assertEquals(19, prefs.getInt("sunday_location_to", 0));
        // A successful save returns to the home screen.
        assertEquals(FirstActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
