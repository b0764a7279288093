/*
 * Receives progress text, one message per call.
 */
package abid.pricereminder.utils;

public interface ProgressReporter {
    public void showMessage(String message);
}
