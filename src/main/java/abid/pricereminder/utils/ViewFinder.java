/*
 * Caches child views by id in a SparseArray stored as the root view's tag, so a repeated lookup on
 * the same root skips findViewById.
 */
package abid.pricereminder.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findCachedView(View root, int id) {
        View view;

        SparseArray<View> views = (SparseArray<View>) root.getTag();
        if (views == null) {
            views = new SparseArray<>();
            root.setTag(views);
        }
        view = views.get(id);
        // A view that is not found is stored as null, so it is searched for again on every call.
        if (view == null) {
            view = root.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
