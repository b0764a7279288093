/*
 * A Callback that does nothing, for use wherever a Callback is required but no action is wanted.
 */
package abid.pricereminder.utils;

public class NoOpCallback implements Callback {
    public void run() {
        // do nothing.
    }
}
