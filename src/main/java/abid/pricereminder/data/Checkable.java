package abid.pricereminder.data;

/**
 * Tells whether this is the first run; asking clears the flag.
 */
public interface Checkable {
    /**
     * Not repeatable: a second call in the same run returns false.
     */
    boolean isChecked();
}
