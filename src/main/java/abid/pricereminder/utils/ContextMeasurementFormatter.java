/*
 * Builds a localised unit-price label for a shopping item from string resources. Items without a
 * weight show a price each, and weighed items show a price per unit. Mass and volume units are
 * shown per 100, other known units per one of their own symbol, and an unparsed unit per its raw
 * weight-unit text.
 */
package abid.pricereminder.utils;

import abid.pricereminder.R;
import abid.pricereminder.model.MeasureUnit;
import abid.pricereminder.model.ShoppingItem;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Locale;

public class ContextMeasurementFormatter implements MeasurementFormatter {
    private final Context context;

    public ContextMeasurementFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String format(Locale locale, ShoppingItem shoppingItem) {
        return shoppingItem.hasWeight() ? formatPerUnit(locale, shoppingItem)
                : formatEach(locale, shoppingItem);
    }

    private String formatEach(Locale locale, ShoppingItem shoppingItem) {
        BigDecimal unitPrice = shoppingItem.computeUnitPrice();
        String priceStr = FormatUtils.formatCurrency(locale, unitPrice);
        return context.getString(R.string.measurement_each, priceStr);
    }

    private String formatPerUnit(Locale locale, ShoppingItem shoppingItem) {
        MeasureUnit unit = shoppingItem.getUnit();
        BigDecimal unitPrice = shoppingItem.computeUnitPrice();
        // Example: a unit price of 0.015 for grams is multiplied by 100 and formatted as 1.50 per
        // 100. A unit outside mass and volume keeps factor 1.
        int unitFactor = unitFactor(unit);
        String priceStr = FormatUtils.formatCurrency(locale, unitPrice.multiply(new BigDecimal(
                unitFactor)));
        if (unit == MeasureUnit.GRAMS || unit == MeasureUnit.KILOGRAMS) {
            return context.getString(R.string.measurement_per_g,
                    priceStr, unitFactor);
        } else if (unit == MeasureUnit.MILLILITRE || unit == MeasureUnit.LITRE) {
            return context.getString(R.string.measurement_per_ml,
                    priceStr, unitFactor);
        } else if (unit != null) {
            return context.getString(R.string.measurement_per_default, priceStr,
                    unit.getSymbol());
        } else {
            return context.getString(R.string.measurement_per_default, priceStr,
                    shoppingItem.getWeightUnit());
        }
    }

    /**
     * Grams, kilograms, millilitres and litres all scale by 100, whatever computeUnitPrice returns
     * for each.
     */
    private int unitFactor(MeasureUnit unit) {
        if (unit == MeasureUnit.GRAMS || unit == MeasureUnit.KILOGRAMS) {
            return 100;
        } else if (unit == MeasureUnit.MILLILITRE || unit == MeasureUnit.LITRE) {
            return 100;
        } else {
            return 1;
        }
    }
}
