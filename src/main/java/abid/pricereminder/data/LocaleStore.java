package abid.pricereminder.data;

import java.util.Locale;

/**
 * Keeps the locale whose country sets the currency.
 */
public interface LocaleStore {
    void saveLocale(Locale locale);

    /**
     * DefaultClientService sends this locale's country code with barcode lookups.
     */
    Locale getLocale();
}
