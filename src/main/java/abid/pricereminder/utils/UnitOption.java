package abid.pricereminder.utils;

import abid.pricereminder.purchase.ProductSelector;

import java.util.Locale;

/**
 * Pairs a display label with its unit. toString gives the upper-cased label for list display.
 */
public class UnitOption {
    private String label;
    private ProductSelector unit;

    public UnitOption(String label, ProductSelector unit) {
        this.label = label;
        this.unit = unit;
    }

    public ProductSelector getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        // Upper-cases using the default locale.
        return label.toUpperCase(Locale.getDefault());
    }
}
