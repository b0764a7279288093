/*
 * Holds sync settings in the default shared preferences: flags for backup, price sync and data
 * sharing, each defaulting to true, plus last-run times for backup and price sync. Each setter
 * commits at once. Each time getter falls back to the shared key synch_last_time when its own key
 * holds -1 or is missing. It returns -1 when neither key is set.
 */
package abid.pricereminder.store.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SyncPreferences implements abid.pricereminder.data.Preferences {
    private final Context context;

    public SyncPreferences(Context context) {
        this.context = context;
    }

    @Override
    public void setBackupEnabled(boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("synch.backup_enabled", enabled);
        editor.commit();
    }

    @Override
    public boolean isBackupEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // true when never set, so backup is on by default.
        return prefs.getBoolean("synch.backup_enabled", true);
    }

    @Override
    public void setBackupLastTime(long backupLastTime) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("synch.backup_last_time", backupLastTime);
        editor.commit();
    }

    @Override
    public long getBackupLastTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks a missing value, so storing -1 with setBackupLastTime also triggers the
        // fallback below.
        long backupLastTime = prefs.getLong("synch.backup_last_time", -1);
        // Falls back to the shared sync time when no backup time was stored
        if (backupLastTime == -1) {
            // Example: with only synch_last_time = 500 stored this returns 500; after
            // setBackupLastTime(900) it returns 900.
            backupLastTime = prefs.getLong("synch_last_time", -1);
        }
        return backupLastTime;
    }

    @Override
    public void setPriceEnabled(boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("synch.price_enabled", enabled);
        editor.commit();
    }

    @Override
    public boolean isPriceEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when never set.
        return prefs.getBoolean("synch.price_enabled", true);
    }

    @Override
    public void setShareDataEnabled(boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("synch.share_data_enabled", enabled);
        editor.commit();
    }

    @Override
    public boolean isShareDataEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Sharing stays on unless it was explicitly set to false.
        return prefs.getBoolean("synch.share_data_enabled", true);
    }

    @Override
    public void setPriceLastTime(long priceLastTime) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("synch.price_last_time", priceLastTime);
        editor.commit();
    }

    @Override
    public long getPriceLastTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same rule as the backup time: -1 means no price time was stored.
        long priceLastTime = prefs.getLong("synch.price_last_time", -1);
        // Falls back to the shared sync time when no price time was stored
        if (priceLastTime == -1) {
            // With neither key stored the result stays -1.
            priceLastTime = prefs.getLong("synch_last_time", -1);
        }
        return priceLastTime;
    }
}
