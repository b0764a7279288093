/*
 * Pairs a comparator with a name, which toString returns upper-cased in the default locale.
 */
package abid.pricereminder.utils;

import java.util.Comparator;
import java.util.Locale;

public class SortOption<T> {
    private final String name;
    private final Comparator<T> comparator;

    public SortOption(String name, Comparator<T> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    public Comparator<T> getComparator() {
        return comparator;
    }

    @Override
    public String toString() {
        return name.toUpperCase(Locale.getDefault());
    }
}
