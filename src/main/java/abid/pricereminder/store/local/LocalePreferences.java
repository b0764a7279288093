/*
 * Persists a locale's country in the default shared preferences and rebuilds a Locale from it,
 * falling back to the device default when nothing is stored.
 */
package abid.pricereminder.store.local;

import abid.pricereminder.data.LocaleStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocalePreferences implements LocaleStore {
    private final Context context;

    public LocalePreferences(Context context) {this.context = context;}

    @Override
    public void saveLocale(Locale locale) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the country is kept; language and variant are not stored.
        editor.putString("locale.country", locale.getCountry());
        editor.commit();
    }

    @Override
    public Locale getLocale() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String localeCountry = prefs.getString("locale.country", null);
        Locale locale;
        if(localeCountry != null) {
            // The rebuilt Locale has an empty language: a stored "DE" gives a locale with country
            // DE and no language.
            locale = new Locale("", localeCountry);
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }
}
