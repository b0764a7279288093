/*
 * A single action with no arguments or result, run by whoever holds it.
 */
package abid.pricereminder.utils;

public interface Callback {
    void run();
}
