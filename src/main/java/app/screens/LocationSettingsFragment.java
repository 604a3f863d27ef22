/*
 * Lets the user turn a location service on or off and set an on/off switch and a from/to hour for
 * each weekday, kept in the "prefsbaserv" shared preferences. onCreateView binds every widget,
 * loads the stored values (or defaults) into the fields, copies them into the widgets and wires
 * three click listeners. The fields are the single hand-off between loading, display and saving:
 * the save handler refills them from the widgets before writing each one back under the same key.
 * updateDayInputs keeps the day inputs editable only while both the service switch and the
 * automatic-timing box are checked.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import app.persian.ToastHelper;
import ir.baserv.mrkaar.R;
import project.activity.FirstActivity;
import project.main.Base;

public class LocationSettingsFragment extends BaseFragment {
    /**
     * Widget references, one per stored preference. They are bound in onCreateView and stay null
     * before it runs, so updateDayInputs and the listeners must only run after binding.
     */
    private android.widget.Button saveButton;
    private android.widget.Switch serviceSwitch;
    private android.widget.CheckBox automaticTimingCheckBox;
    private android.widget.Switch saturdaySwitch;
    private android.widget.Switch sundaySwitch;
    private android.widget.Switch mondaySwitch;
    private android.widget.Switch tuesdaySwitch;
    private android.widget.Switch wednesdaySwitch;
    private android.widget.Switch thursdaySwitch;
    private android.widget.Switch fridaySwitch;
    private android.widget.EditText saturdayFromText;
    private android.widget.EditText sundayFromText;
    private android.widget.EditText mondayFromText;
    private android.widget.EditText tuesdayFromText;
    private android.widget.EditText wednesdayFromText;
    private android.widget.EditText thursdayFromText;
    private android.widget.EditText fridayFromText;
    private android.widget.EditText saturdayToText;
    private android.widget.EditText sundayToText;
    private android.widget.EditText mondayToText;
    private android.widget.EditText tuesdayToText;
    private android.widget.EditText wednesdayToText;
    private android.widget.EditText thursdayToText;
    private android.widget.EditText fridayToText;
    /**
     * In-memory copies of the stored values, filled on load and again from the widgets on save.
     * Hours are plain ints with no unit or range enforced here; the defaults are 9 for every from
     * and 19 for every to.
     */
    private boolean serviceOn;
    private boolean automaticTiming;
    private boolean saturdayOn;
    private boolean sundayOn;
    private boolean mondayOn;
    private boolean tuesdayOn;
    private boolean wednesdayOn;
    private boolean thursdayOn;
    private boolean fridayOn;
    private int saturdayFrom;
    private int sundayFrom;
    private int mondayFrom;
    private int tuesdayFrom;
    private int wednesdayFrom;
    private int thursdayFrom;
    private int fridayFrom;
    private int saturdayTo;
    private int sundayTo;
    private int mondayTo;
    private int tuesdayTo;
    private int wednesdayTo;
    private int thursdayTo;
    private int fridayTo;

    ScrollView scrollView;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned from onCreateView and the fragment
        // machinery attaches it to the container.
        rootView = inflater.inflate(R.layout.fragment_location, container, false);


        saveButton = rootView.findViewById(R.id.btn_location_settings_save);

        serviceSwitch = rootView.findViewById(R.id.sw_location_service_on_off);
        automaticTimingCheckBox = rootView.findViewById(R.id.rbtn_automatic_location_service_timing);
        saturdaySwitch = rootView.findViewById(R.id.sw_saturday_location);
        sundaySwitch = rootView.findViewById(R.id.sw_sunday_location);
        mondaySwitch = rootView.findViewById(R.id.sw_monday_location);
        tuesdaySwitch = rootView.findViewById(R.id.sw_tuesday_location);
        wednesdaySwitch = rootView.findViewById(R.id.sw_wednesday_location);
        thursdaySwitch = rootView.findViewById(R.id.sw_thursday_location);
        fridaySwitch = rootView.findViewById(R.id.sw_friday_location);
        saturdayFromText = rootView.findViewById(R.id.txt_saturday_location_from);
        sundayFromText = rootView.findViewById(R.id.txt_sunday_location_from);
        mondayFromText = rootView.findViewById(R.id.txt_monday_location_from);
        tuesdayFromText = rootView.findViewById(R.id.txt_tuesday_location_from);
        wednesdayFromText = rootView.findViewById(R.id.txt_wednesday_location_from);
        thursdayFromText = rootView.findViewById(R.id.txt_thursday_location_from);
        fridayFromText = rootView.findViewById(R.id.txt_friday_location_from);
        saturdayToText = rootView.findViewById(R.id.txt_saturday_location_to);
        sundayToText = rootView.findViewById(R.id.txt_sunday_location_to);
        mondayToText = rootView.findViewById(R.id.txt_monday_location_to);
        tuesdayToText = rootView.findViewById(R.id.txt_tuesday_location_to);
        wednesdayToText = rootView.findViewById(R.id.txt_wednesday_location_to);
        thursdayToText = rootView.findViewById(R.id.txt_thursday_location_to);
        fridayToText = rootView.findViewById(R.id.txt_friday_location_to);

        scrollView = rootView.findViewById(R.id.location_scroll_view);

        // The preferences are read through Base.currentActivity rather than this fragment's own
        // context. The same instance is captured by the save handler below, so both sides use one
        // file and one key set.
        SharedPreferences preferences = Base.currentActivity.getSharedPreferences("prefsbaserv", Context.MODE_PRIVATE);
        try {
         // The marker key, tested exactly as spelled, picks the branch. If the marker exists but a
         // single key is absent, that value falls back to the second argument; for example, a
         // missing "friday_location" reads as false.
         if(preferences.contains("location_initilized")){
             serviceOn = preferences.getBoolean("location_service_on_off",true);
             automaticTiming = preferences.getBoolean("automatic_location_service_timing",true);
             saturdayOn = preferences.getBoolean("saturday_location",true);
             sundayOn = preferences.getBoolean("sunday_location",true);
             mondayOn = preferences.getBoolean("monday_location",true);
             tuesdayOn = preferences.getBoolean("tuesday_location",true);
             wednesdayOn = preferences.getBoolean("wednesday_location",true);
             thursdayOn = preferences.getBoolean("thursday_location",true);
             fridayOn = preferences.getBoolean("friday_location",false);
             // getInt and getBoolean throw ClassCastException when a key holds another type. That
             // exception lands in the catch below instead of reaching the caller.
             saturdayFrom = preferences.getInt("saturday_location_from",9);
             sundayFrom = preferences.getInt("sunday_location_from",9);
             mondayFrom = preferences.getInt("monday_location_from",9);
             tuesdayFrom = preferences.getInt("tuesday_location_from",9);
             wednesdayFrom = preferences.getInt("wednesday_location_from",9);
             thursdayFrom = preferences.getInt("thursday_location_from",9);
             fridayFrom = preferences.getInt("friday_location_from",9);
             saturdayTo = preferences.getInt("saturday_location_to",19);
             sundayTo = preferences.getInt("sunday_location_to",19);
             mondayTo = preferences.getInt("monday_location_to",19);
             tuesdayTo = preferences.getInt("tuesday_location_to",19);
             wednesdayTo = preferences.getInt("wednesday_location_to",19);
             thursdayTo = preferences.getInt("thursday_location_to",19);
             fridayTo = preferences.getInt("friday_location_to",19);
         }
         else {
             //Intialize default if not found
             serviceOn = true;
             // These defaults repeat the getX fallbacks above and the catch block below. Change
             // all three together, or a fresh install and a damaged file will start from different
             // values.
             automaticTiming = true;
             saturdayOn = true;
             sundayOn = true;
             mondayOn = true;
             tuesdayOn = true;
             wednesdayOn = true;
             thursdayOn = true;
             fridayOn = false;
             saturdayFrom = 9;
             sundayFrom = 9;
             mondayFrom = 9;
             tuesdayFrom = 9;
             wednesdayFrom = 9;
             thursdayFrom = 9;
             fridayFrom = 9;
             saturdayTo = 19;
             sundayTo = 19;
             mondayTo = 19;
             tuesdayTo = 19;
             wednesdayTo = 19;
             thursdayTo = 19;
             fridayTo = 19;

             // Storing the marker and the defaults sends the next open down the read branch. Each
             // edit().apply() is its own write: apply updates the in-memory map at once and writes
             // to disk in the background.
             preferences.edit().putBoolean("location_initilized",true).apply();
             preferences.edit().putBoolean("location_service_on_off",true).apply();
             preferences.edit().putBoolean("automatic_location_service_timing",true).apply();
             preferences.edit().putBoolean("saturday_location",true).apply();
             preferences.edit().putBoolean("sunday_location",true).apply();
             preferences.edit().putBoolean("monday_location",true).apply();
             preferences.edit().putBoolean("tuesday_location",true).apply();
             preferences.edit().putBoolean("wednesday_location",true).apply();
             preferences.edit().putBoolean("thursday_location",true).apply();
             preferences.edit().putBoolean("friday_location",false).apply();
             preferences.edit().putInt("saturday_location_from",9).apply();
             preferences.edit().putInt("sunday_location_from",9).apply();
             preferences.edit().putInt("monday_location_from",9).apply();
             preferences.edit().putInt("tuesday_location_from",9).apply();
             preferences.edit().putInt("wednesday_location_from",9).apply();
             preferences.edit().putInt("thursday_location_from",9).apply();
             preferences.edit().putInt("friday_location_from",9).apply();
             preferences.edit().putInt("saturday_location_to",19).apply();
             preferences.edit().putInt("sunday_location_to",19).apply();
             preferences.edit().putInt("monday_location_to",19).apply();
             preferences.edit().putInt("tuesday_location_to",19).apply();
             preferences.edit().putInt("wednesday_location_to",19).apply();
             preferences.edit().putInt("thursday_location_to",19).apply();
             preferences.edit().putInt("friday_location_to",19).apply();
         }
        }
        catch (Exception e){
            //Intialize on exception
            serviceOn = true;
            automaticTiming = true;
            saturdayOn = true;
            sundayOn = true;
            mondayOn = true;
            tuesdayOn = true;
            wednesdayOn = true;
            thursdayOn = true;
            fridayOn = false;
            saturdayFrom = 9;
            sundayFrom = 9;
            mondayFrom = 9;
            tuesdayFrom = 9;
            wednesdayFrom = 9;
            thursdayFrom = 9;
            fridayFrom = 9;
            saturdayTo = 19;
            sundayTo = 19;
            mondayTo = 19;
            tuesdayTo = 19;
            wednesdayTo = 19;
            thursdayTo = 19;
            fridayTo = 19;
        }

        // The widgets are filled before updateDayInputs because that method reads the widgets'
        // checked state, not the fields.
        serviceSwitch.setChecked(serviceOn);
        automaticTimingCheckBox.setChecked(automaticTiming);
        saturdaySwitch.setChecked(saturdayOn);
        sundaySwitch.setChecked(sundayOn);
        mondaySwitch.setChecked(mondayOn);
        tuesdaySwitch.setChecked(tuesdayOn);
        wednesdaySwitch.setChecked(wednesdayOn);
        thursdaySwitch.setChecked(thursdayOn);
        fridaySwitch.setChecked(fridayOn);
        saturdayFromText.setText(String.valueOf(saturdayFrom));
        sundayFromText.setText(String.valueOf(sundayFrom));
        mondayFromText.setText(String.valueOf(mondayFrom));
        tuesdayFromText.setText(String.valueOf(tuesdayFrom));
        wednesdayFromText.setText(String.valueOf(wednesdayFrom));
        thursdayFromText.setText(String.valueOf(thursdayFrom));
        fridayFromText.setText(String.valueOf(fridayFrom));
        saturdayToText.setText(String.valueOf(saturdayTo));
        sundayToText.setText(String.valueOf(sundayTo));
        mondayToText.setText(String.valueOf(mondayTo));
        tuesdayToText.setText(String.valueOf(tuesdayTo));
        wednesdayToText.setText(String.valueOf(wednesdayTo));
        thursdayToText.setText(String.valueOf(thursdayTo));
        fridayToText.setText(String.valueOf(fridayTo));

        // Sets the enabled state to match the loaded values. Without this call the enabled state
        // keeps whatever the layout gave until the first click on either control.
        updateDayInputs();

        // Widgets are read even while disabled, so day settings entered earlier are saved again
        // unchanged when the service is off.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceOn = serviceSwitch.isChecked();
                automaticTiming = automaticTimingCheckBox.isChecked();
                saturdayOn = saturdaySwitch.isChecked();
                sundayOn = sundaySwitch.isChecked();
                mondayOn = mondaySwitch.isChecked();
                tuesdayOn = tuesdaySwitch.isChecked();
                wednesdayOn = wednesdaySwitch.isChecked();
                thursdayOn = thursdaySwitch.isChecked();
                fridayOn = fridaySwitch.isChecked();
                // Each text must parse as an int: empty, non-numeric or out-of-range text is
                // reported and keeps the user on the screen with the entries. All parsing finishes
                // before the first put, so a failed parse writes nothing, though fields parsed
                // before it already hold new values. No range or from-before-to check is made, so
                // 22 and 5 are saved as typed.
                try {
                    saturdayFrom = Integer.valueOf(saturdayFromText.getText().toString());
                    sundayFrom = Integer.valueOf(sundayFromText.getText().toString());
                    mondayFrom = Integer.valueOf(mondayFromText.getText().toString());
                    tuesdayFrom = Integer.valueOf(tuesdayFromText.getText().toString());
                    wednesdayFrom = Integer.valueOf(wednesdayFromText.getText().toString());
                    thursdayFrom = Integer.valueOf(thursdayFromText.getText().toString());
                    fridayFrom = Integer.valueOf(fridayFromText.getText().toString());
                    saturdayTo = Integer.valueOf(saturdayToText.getText().toString());
                    sundayTo = Integer.valueOf(sundayToText.getText().toString());
                    mondayTo = Integer.valueOf(mondayToText.getText().toString());
                    tuesdayTo = Integer.valueOf(tuesdayToText.getText().toString());
                    wednesdayTo = Integer.valueOf(wednesdayToText.getText().toString());
                    thursdayTo = Integer.valueOf(thursdayToText.getText().toString());
                    fridayTo = Integer.valueOf(fridayToText.getText().toString());
                } catch (NumberFormatException e) {
                    ToastHelper.showToast("ساعت‌ها را به عدد وارد کنید", Toast.LENGTH_LONG);
                    return;
                }

                // The marker is rewritten here too, so saving also marks the file as initialised.
                // Each key is applied separately, in the same way as the default-writing block.
                preferences.edit().putBoolean("location_initilized",true).apply();
                preferences.edit().putBoolean("location_service_on_off",serviceOn).apply();
                preferences.edit().putBoolean("automatic_location_service_timing",automaticTiming).apply();
                preferences.edit().putBoolean("saturday_location",saturdayOn).apply();
                preferences.edit().putBoolean("sunday_location",sundayOn).apply();
                preferences.edit().putBoolean("monday_location",mondayOn).apply();
                preferences.edit().putBoolean("tuesday_location",tuesdayOn).apply();
                preferences.edit().putBoolean("wednesday_location",wednesdayOn).apply();
                preferences.edit().putBoolean("thursday_location",thursdayOn).apply();
                preferences.edit().putBoolean("friday_location",fridayOn).apply();
                preferences.edit().putInt("saturday_location_from",saturdayFrom).apply();
                preferences.edit().putInt("sunday_location_from",sundayFrom).apply();
                preferences.edit().putInt("monday_location_from",mondayFrom).apply();
                preferences.edit().putInt("tuesday_location_from",tuesdayFrom).apply();
                preferences.edit().putInt("wednesday_location_from",wednesdayFrom).apply();
                preferences.edit().putInt("thursday_location_from",thursdayFrom).apply();
                preferences.edit().putInt("friday_location_from",fridayFrom).apply();
                preferences.edit().putInt("saturday_location_to",saturdayTo).apply();
                preferences.edit().putInt("sunday_location_to",sundayTo).apply();
                preferences.edit().putInt("monday_location_to",mondayTo).apply();
                preferences.edit().putInt("tuesday_location_to",tuesdayTo).apply();
                preferences.edit().putInt("wednesday_location_to",wednesdayTo).apply();
                preferences.edit().putInt("thursday_location_to",thursdayTo).apply();
                preferences.edit().putInt("friday_location_to",fridayTo).apply();

                // Opens FirstActivity through Base.currentActivity once every put has been issued.
                // This handler does not remove the fragment or finish the current activity.
                Intent intent = new Intent(Base.currentActivity, FirstActivity.class);
                Base.currentActivity.startActivity(intent);

            }
        });

        // A Switch flips its checked state before its click listener runs, so updateDayInputs sees
        // the new value.
        serviceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDayInputs();
            }
        });

        // The check box also toggles before its listener runs. It can only be clicked while it is
        // enabled, which requires the service switch to be on.
        automaticTimingCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDayInputs();
            }
        });

        return rootView;
    }

    /**
     * Recomputes the enabled state from the two controls alone. Service on with automatic timing
     * checked enables everything. Service on with it unchecked leaves only the check box enabled.
     * Service off disables the check box and all day inputs, whatever the box's checked state.
     */
    public void updateDayInputs(){
        if (serviceSwitch.isChecked() && automaticTimingCheckBox.isChecked()){
            automaticTimingCheckBox.setEnabled(true);
            saturdaySwitch.setEnabled(true);
            sundaySwitch.setEnabled(true);
            mondaySwitch.setEnabled(true);
            tuesdaySwitch.setEnabled(true);
            wednesdaySwitch.setEnabled(true);
            thursdaySwitch.setEnabled(true);
            fridaySwitch.setEnabled(true);
            saturdayFromText.setEnabled(true);
            sundayFromText.setEnabled(true);
            mondayFromText.setEnabled(true);
            tuesdayFromText.setEnabled(true);
            wednesdayFromText.setEnabled(true);
            thursdayFromText.setEnabled(true);
            fridayFromText.setEnabled(true);
            saturdayToText.setEnabled(true);
            sundayToText.setEnabled(true);
            mondayToText.setEnabled(true);
            tuesdayToText.setEnabled(true);
            wednesdayToText.setEnabled(true);
            thursdayToText.setEnabled(true);
            fridayToText.setEnabled(true);
        }
        else {
            // Only reached when the two controls are not both checked. For example, service on and
            // box unchecked keeps the box clickable so the user can check it again. Service off
            // disables it even if it is still checked.
            if (serviceSwitch.isChecked() && !automaticTimingCheckBox.isChecked()) {
                automaticTimingCheckBox.setEnabled(true);
            }
            else {
                automaticTimingCheckBox.setEnabled(false);
            }
            // Disabling keeps the entered values in place; the save handler still reads and stores
            // them.
            saturdaySwitch.setEnabled(false);
            sundaySwitch.setEnabled(false);
            mondaySwitch.setEnabled(false);
            tuesdaySwitch.setEnabled(false);
            wednesdaySwitch.setEnabled(false);
            thursdaySwitch.setEnabled(false);
            fridaySwitch.setEnabled(false);
            saturdayFromText.setEnabled(false);
            sundayFromText.setEnabled(false);
            mondayFromText.setEnabled(false);
            tuesdayFromText.setEnabled(false);
            wednesdayFromText.setEnabled(false);
            thursdayFromText.setEnabled(false);
            fridayFromText.setEnabled(false);
            saturdayToText.setEnabled(false);
            sundayToText.setEnabled(false);
            mondayToText.setEnabled(false);
            tuesdayToText.setEnabled(false);
            wednesdayToText.setEnabled(false);
            thursdayToText.setEnabled(false);
            fridayToText.setEnabled(false);
        }
    }
}
