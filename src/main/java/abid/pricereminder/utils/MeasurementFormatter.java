/*
 * Contract for turning a shopping item's price into locale-formatted measurement text.
 */
package abid.pricereminder.utils;

import abid.pricereminder.model.ShoppingItem;

import java.util.Locale;

public interface MeasurementFormatter {
    String format(Locale locale, ShoppingItem shoppingItem);
}
