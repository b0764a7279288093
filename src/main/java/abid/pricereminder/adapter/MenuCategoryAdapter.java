/*
 * Shows each store as a menu row labelled with at most the first two characters of its name,
 * reusing recycled row views.
 */
package abid.pricereminder.adapter;

import abid.pricereminder.R;
import abid.pricereminder.model.Store;
import abid.pricereminder.utils.ViewFinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MenuCategoryAdapter extends ArrayAdapter<Store> {

    private Context context;
    private int layoutId;

    public MenuCategoryAdapter(Context context, int layoutId, List<Store> objects) {
        super(context, layoutId, objects);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled row is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }

        Store category = getItem(position);
        String name = category.getName();

        // Shows the first two characters, or fewer when the name is shorter.
        int length = Math.min(name.length(), 2);
        ((TextView) ViewFinder.findCachedView(convertView, R.id.menu_item_category))
                .setText(name.subSequence(0, length));

        return convertView;
    }
}
