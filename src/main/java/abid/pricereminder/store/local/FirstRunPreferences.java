/*
 * Reports whether the app is on its first run, clearing that flag on the same call.
 */
package abid.pricereminder.store.local;

import abid.pricereminder.data.Checkable;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FirstRunPreferences implements Checkable {
    private final Context context;

    public FirstRunPreferences(Context context) {this.context = context;}

    @Override
    public boolean isChecked() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFirstRun = prefs.getBoolean("application.first_run", true);
        // The first call reads the default true, stores false and returns true; later calls read
        // false and return false.
        if(isFirstRun) {
            prefs.edit().putBoolean("application.first_run", false).commit();
        }
        return isFirstRun;
    }
}
