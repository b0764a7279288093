/*
 * Says whether a measurement applies to each item or to the whole purchase; toString gives the
 * description.
 */
package abid.pricereminder.model;

public enum MeasurementMode {

    EACH_ITEM("Each item measurement"),
    TOTAL("Total measurement");

    private final String description;

    MeasurementMode(String description) {
        this.description = description;
    }

    /**
     * Compares case-insensitively against the constant name; null or any other text counts as not
     * each-item.
     */
    public static boolean isEachItem(String type) {
        return EACH_ITEM.name().equalsIgnoreCase(type);
    }

    @Override
    public String toString() {
        return description;
    }
}
