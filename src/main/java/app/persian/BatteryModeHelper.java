package app.persian;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import project.main.Base;

public class BatteryModeHelper {
    /**
     * Thresholds shift up when the saver is on, and that branch never returns "Best_Performane".
     */
    public static String getBatteryMode() {
        // Get battery level and charging status
        float defaultLevel = 20.0F;

        int charging = 0;
        boolean powerSaveMode;
        float level;
        try {
            // Registering a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
            // registering anything, so there is nothing to unregister.
            Intent batteryIntent = Base.appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = batteryIntent.getIntExtra("status", -1);
            int isCharging = 1;
            // Only the charging and full statuses count as charging.
            if (status != BatteryManager.BATTERY_STATUS_CHARGING && status != BatteryManager.BATTERY_STATUS_FULL) {
                isCharging = 0;
            }

            int rawLevel = batteryIntent.getIntExtra("level", -1);
            int scale = batteryIntent.getIntExtra("scale", -1);
            // Gives the level as a percent of scale, e.g. a raw level of 45 on a scale of 50 gives
            // 90.0.
            level = (float)(rawLevel * 100) / (float)scale;
            charging = isCharging;
        } catch (Exception e) {
            // Any failure leaves level at 20 and charging at 0. With the saver off that yields
            // "Normal", with it on "Battery_Saver".
            level = defaultLevel;
        }

        // Get battery saver status
        try {
            PowerManager powerManager = (PowerManager) Base.appContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            powerSaveMode = powerManager.isPowerSaveMode();
        } catch (Exception ex) {
            // If the saver state can't be read, it counts as off.
            powerSaveMode = false;
        }

        if (charging == 0) { // If charger is not plugged in

            if (!powerSaveMode) { // Battery saver mode is off

                if (level < 5) { // Battery mode when battery level is less than 5%
                    return "Ultra_Battery_Saver";
                } else if (level < 15) { // Battery mode when battery level is less than 15%
                    return "Battery_Saver";
                } else if (level < 50) { // Battery mode when battery level is less than 50%
                    return "Normal";
                } else { // Battery mode when battery level is greater than or equal to 50%
                    return "Best_Performane";
                }

            } else { // Battery saver mode is on

                if (level < 10) { // Battery mode when battery level is less than 10%
                    return "Ultra_Battery_Saver";
                } else if (level < 30) { // Battery mode when battery level is less than 30%
                    return "Battery_Saver";
                } else { // Battery mode when battery level is greater than or equal to 30%
                    return "Normal";
                }

            }

        } else { // If charger is plugged in

            if (level < 5) { // Battery mode when battery level is less than 5%
                return "Battery_Saver";
            } else if (level < 20) { // Battery mode when battery level is less than 20%
                return "Normal";
            } else { // Battery mode when battery level is greater than or equal to 20%
                return "Best_Performane";
            }

        }

    }
}
