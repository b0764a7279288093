package abid.pricereminder.utils;

import abid.pricereminder.purchase.ProductSelector;

import java.util.Locale;

/**
 * Pairs a display label with its price selector. toString gives the upper-cased label for list display.
 */
public class UnitOption {
    private String label;
    private ProductSelector selector;

    public UnitOption(String label, ProductSelector selector) {
        this.label = label;
        this.selector = selector;
    }

    public ProductSelector getSelector() {
        return selector;
    }

    @Override
    public String toString() {
        // Upper-cases using the default locale.
        return label.toUpperCase(Locale.getDefault());
    }
}
