/*
 * How often a reminder recurs; toString gives the label used for display.
 */
package abid.pricereminder.model;

public enum RepeatType {

    YEARLY("Repeat Yearly"),
    MONTHLY("Repeat Monthly"),
    NONE("None");

    private final String label;

    RepeatType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
