/*
 * Static helpers for currency codes and amounts, dates, blank checks, trimmed field text and
 * looking up string resources by name.
 */
package abid.pricereminder.utils;

import android.content.Context;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {
    /**
     * Currency.getInstance throws for a locale that has no country.
     */
    public static String currencyCode(Locale locale) {
        return Currency.getInstance(locale).getCurrencyCode();
    }

    public static String formatCurrency(Locale locale, BigDecimal amount) {
        return NumberFormat.getCurrencyInstance(locale).format(amount);
    }

    /**
     * Returns false for null, empty or whitespace-only text such as "  ".
     */
    public static boolean isNotBlank(String value) {
        return (value != null && value.trim().length() > 0) ? true : false;
    }

    public static String formatDate(long dateInMillis) {
        // The date uses the default locale and time zone.
        DateFormat fmt = SimpleDateFormat.getDateInstance();

        Date date = new Date(dateInMillis);
        return fmt.format(date);
    }

    public static String textOf(TextView inputText) {
        return inputText.getText().toString().trim();
    }

    public static String lookupString(Context context, String name) {
        String pkgName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "string", pkgName);
        // An unknown name comes back unchanged, so the caller always gets text to show.
        return resId != 0 ? context.getString(resId) : name;
    }
}
