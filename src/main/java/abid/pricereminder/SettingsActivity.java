/*
 * Settings screen for the country locale, two data-sync switches and the signed-in account.
 * onCreate wires the views to four stores (purchase session, locale, account and sync
 * preferences). It starts LocaleLoadTask to build the sorted country list off the main thread,
 * then calls refreshViews. refreshViews runs again on every resume, so the subscription overlay
 * and account buttons follow changes made in SetupActivity. Picking a country in the spinner only
 * records it in selectedLocale; it is saved when the update button is pressed, and only if the
 * user has a purchase.
 */
package abid.pricereminder;

import abid.pricereminder.data.AccountView;
import abid.pricereminder.data.BillingStore;
import abid.pricereminder.data.LocaleStore;
import abid.pricereminder.data.Preferences;
import abid.pricereminder.store.local.AccountPreferences;
import abid.pricereminder.store.local.LocalePreferences;
import abid.pricereminder.store.local.PurchaseStoreFactory;
import abid.pricereminder.store.local.SyncPreferences;
import abid.pricereminder.utils.AnalyticsTracker;

import abid.pricereminder.common.model.Account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends BaseActivity {

    private BillingStore session;
    private LocaleStore localeStore;
    private AccountView accountRepo;
    private Preferences prefs;
    private View subscriptionOverlay;
    private TextView accountName;
    private Button startButton;
    private Button logoutButton;
    private Spinner localeSpinner;
    private ArrayAdapter<CountryLocale> localeAdapter;
    /**
     * Last spinner choice, null until the spinner reports one. Only the update button reads it.
     */
    private CountryLocale selectedLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        session = PurchaseStoreFactory.create(this);
        localeStore = new LocalePreferences(this);
        accountRepo = new AccountPreferences(this);
        prefs = new SyncPreferences(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        localeSpinner = (Spinner) findViewById(R.id.settings_locale);
        localeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Nothing is saved here; the choice waits for the update button.
                selectedLocale = (CountryLocale) parent.getItemAtPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button localeButton = (Button) findViewById(R.id.settings_locale_update);
        localeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without any purchase the choice is not saved, and the user is sent to
                // SetupActivity instead.
                if (!session.hasAnyPurchase()) {
                    startActivity(new Intent(SettingsActivity.this, SetupActivity.class));
                    trackEvent(SettingsActivity.class.getSimpleName(), "no_locale");
                } else if (selectedLocale != null) {
                    // The analytics event is built inside its own try. If reading either display
                    // country or sending the event fails, the error is only logged and the save
                    // below still runs.
                    try {
                        String oldCountry = localeStore.getLocale().getDisplayCountry();
                        String newCountry = selectedLocale.getLocale().getDisplayCountry();
                        trackEvent(SettingsActivity.class.getSimpleName(), "changed_locale" + " (" + oldCountry + "->" + newCountry + ")");
                    } catch (Exception e) {
                        Log.e(SettingsActivity.class.getSimpleName(), "Failed to run", e);
                    }
                    localeStore.saveLocale(selectedLocale.getLocale());
                    Toast.makeText(SettingsActivity.this, R.string.settings_selection_saved, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Starts empty; LocaleLoadTask fills it once the country list is built.
        localeAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, new ArrayList<CountryLocale>());
        localeSpinner.setAdapter(localeAdapter);

        // Overlay over the subscription-only settings. refreshViews hides it when a purchase
        // exists, and tapping it opens setup.
        subscriptionOverlay = findViewById(R.id.settings_subscription_overlay);
        subscriptionOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, SetupActivity.class));
                trackEvent(SettingsActivity.class.getSimpleName(), "setup");
            }
        });

        // setup sync preferences
        CheckBox enablePriceCheckbox = (CheckBox) findViewById(R.id.settings_retrieve_data);
        // Each checkbox starts from its stored flag. Every change is written straight back to
        // SyncPreferences and confirmed with a toast, with no separate save step.
        boolean priceChecked = prefs.isPriceEnabled();
        enablePriceCheckbox.setChecked(priceChecked);
        enablePriceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setPriceEnabled(isChecked);
                Toast.makeText(SettingsActivity.this,
                        isChecked ? R.string.settings_retrieve_data_enabled : R.string.settings_retrieve_data_disabled,
                        Toast.LENGTH_LONG)
                        .show();
                trackEvent(SettingsActivity.class.getSimpleName(), "retrieve_data_" + isChecked);
            }
        });

        CheckBox enableShareCheckbox = (CheckBox) findViewById(R.id.settings_share_data);
        boolean shareChecked = prefs.isShareDataEnabled();
        enableShareCheckbox.setChecked(shareChecked);
        enableShareCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setShareDataEnabled(isChecked);
                Toast.makeText(SettingsActivity.this,
                        isChecked ? R.string.settings_share_data_enabled : R.string.settings_share_data_disabled,
                        Toast.LENGTH_LONG)
                        .show();
                trackEvent(SettingsActivity.class.getSimpleName(), "share_data_" + isChecked);
            }
        });

        accountName = (TextView)findViewById(R.id.settings_account_name);

        startButton = (Button)findViewById(R.id.settings_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            startActivity(new Intent(SettingsActivity.this, SetupActivity.class));
            trackEvent(SettingsActivity.class.getSimpleName(), "setup");
            }
        });

        logoutButton = (Button)findViewById(R.id.settings_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The account store is refreshed first, so whatever recreateActivity sets up
            // afterwards sees the updated account.
            accountRepo.refresh();
            recreateActivity();
            trackEvent(SettingsActivity.class.getSimpleName(), "logout");
            }
        });

        // loadLocales never reads the string argument. The work runs in the background, and
        // onPostExecute fills the spinner on the UI thread.
        new LocaleLoadTask().execute("");

        refreshViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshViews();
    }

    /**
     * Shows the overlay only when there is no purchase. With a stored account it shows the
     * username and the logout button; without one it shows the not-signed-in text and the start
     * button. Exactly one of start and logout is visible at a time.
     */
    private void refreshViews() {
        Account account = accountRepo.getAccount();
        boolean isActive = session.hasAnyPurchase();

        subscriptionOverlay.setVisibility(isActive ? View.GONE : View.VISIBLE);

        String nameText = account != null ? account.getUsername() : getString(R.string.settings_not_signed_in);
        accountName.setText(nameText);

        startButton.setVisibility(account != null ? View.GONE : View.VISIBLE);
        logoutButton.setVisibility(account != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Spinner entry pairing a country-only Locale with its currency. toString gives the shown
     * label, for example "France (EUR)". Ordering is by display country name, so Collections.sort
     * yields an alphabetical list.
     */
    private class CountryLocale implements Comparable {

        private Locale locale;
        private Currency currency;

        @Override
        public int compareTo(Object another) {
            return compareByCountry((CountryLocale) another);
        }

        public CountryLocale(Locale locale, Currency currency) {
            this.locale = locale;
            this.currency = currency;
        }

        public Locale getLocale() {
            return locale;
        }

        @Override
        public String toString() {
            return String.format("%s (%s)", locale.getDisplayCountry(), currency.getCurrencyCode());
        }

        public int compareByCountry(CountryLocale another) {
            String a = locale.getDisplayCountry();
            String b = another.locale.getDisplayCountry();
            // Plain String.compareTo, so the order follows character codes and is case-sensitive
            // rather than using locale-aware collation.
            return a.compareTo(b);
        }
    }

    private class LocaleLoadTask extends AsyncTask<String, Void, List<CountryLocale>> {

        @Override
        protected List<CountryLocale> doInBackground(String... params) {
            return loadLocales(params);
        }

        /**
         * Makes one entry per ISO country code that has a currency. Currency.getInstance returns
         * null for a region without a currency, and that code is skipped. It throws for a code it
         * does not support; that code is reported to analytics and skipped, so one bad code cannot
         * stop the loop. The result is sorted by country name.
         */
        protected List<CountryLocale> loadLocales(String... params) {
            List<CountryLocale> countries = new ArrayList<>();
            String[] locales = Locale.getISOCountries();
            for (String countryCode : locales) {
                try {
                    Locale locale = new Locale("", countryCode);
                    Currency currency = Currency.getInstance(locale);
                    if (currency != null) {
                        CountryLocale item = new CountryLocale(locale, currency);
                        countries.add(item);
                    }
                } catch (Exception e) {
                    AnalyticsTracker.trackException(SettingsActivity.this, e);
                }
            }
            Collections.sort(countries);
            return countries;
        }


        @Override
        protected void onPostExecute(List<CountryLocale> result) {
            applyLocales(result);
        }

        /**
         * Runs on the UI thread after loading. Replaces the adapter contents, then selects the
         * first entry whose country code equals the saved locale's. If none matches, the spinner
         * keeps its default position.
         */
        protected void applyLocales(List<CountryLocale> locales) {
            localeAdapter.clear();
            for (CountryLocale item : locales) {
                localeAdapter.add(item);
            }
            Locale savedLocale = localeStore.getLocale();

            // select saved locale item
            for (int i = 0; i < localeSpinner.getCount(); i++) {
                CountryLocale item = (CountryLocale) localeSpinner.getItemAtPosition(i);
                if (item.getLocale().getCountry().equals(savedLocale.getCountry())) {
                    localeSpinner.setSelection(i);
                    break;
                }
            }
        }
    }
}
