/*
 * One page of a wizard that takes data, checks whether it is valid, resets, and shows or hides
 * itself.
 */
package abid.pricereminder.utils;

public interface WizardStep<T> {
    void setData(T data);

    void setDataAnimated(T data, long parentId, boolean editMode);

    boolean isValid();

    void reset();

    void setVisible(boolean visible);
}
