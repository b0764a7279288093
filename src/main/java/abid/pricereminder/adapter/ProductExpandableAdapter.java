/*
 * Binds a grouped, expandable list of products under category headers, with the list data supplied
 * through GroupedListAdapter. Each child row shows the product's stored photo in grayscale or a
 * placeholder, its name, an optional brand, and a tick. The tick's image and background show
 * whether the shopping store already contains the product. Group headers show the category name
 * and collapse when the name is blank. Both layouts are passed in, so the same binding serves any
 * layouts that carry these view ids.
 */
package abid.pricereminder.adapter;

import abid.pricereminder.Category;
import abid.pricereminder.R;
import abid.pricereminder.data.AlertDao;
import abid.pricereminder.data.database.ShoppingStore;
import abid.pricereminder.model.Product;
import abid.pricereminder.utils.FormatUtils;
import abid.pricereminder.utils.ViewFinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

import jp.wasabeef.picasso.transformations.GrayscaleTransformation;

public class ProductExpandableAdapter extends GroupedListAdapter {

    private int childLayoutId;
    private int groupLayoutId;

    /**
     * Queried once per child bind to decide the tick state; created from the context in the
     * constructor.
     */
    private AlertDao itemStore;

    public ProductExpandableAdapter(Context context, int childLayoutId, int groupLayoutId) {
        super(context);
        this.childLayoutId = childLayoutId;
        this.groupLayoutId = groupLayoutId;
        itemStore = new ShoppingStore(context);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Recycled rows are reused and only a missing row is inflated, with attachToRoot false
        // because the list attaches the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(childLayoutId, parent, false);
        }
        Product product = (Product) getChild(groupPosition, childPosition);
        boolean inCurrentList = itemStore.containsProduct(product.getId());
        ImageView imageView = ViewFinder.findCachedView(convertView, R.id.product_item_picture);
        ImageView emptyImageView = ViewFinder.findCachedView(convertView, R.id.product_item_empty_picture);
        // The photo is looked up as a file named after the product id in the app's private files
        // directory, e.g. id 42 gives a file called 42 there.
        File file = new File(context.getFilesDir(), String.valueOf(product.getId()));

        // Both branches set both visibilities because a recycled row may still carry the previous
        // product's state.
        if (file.exists()) {
            emptyImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(file).transform(new GrayscaleTransformation()).into(imageView);
        } else {
            emptyImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }

        TextView text = ViewFinder.findCachedView(convertView, R.id.product_item_name);
        text.setText(product.getName());
        text = ViewFinder.findCachedView(convertView, R.id.product_item_brand);
        // The null check lets child layouts without a brand view reuse this binding; a blank brand
        // hides the view so it takes no space.
        if (text != null) {
            text.setText(product.getBrand());
            text.setVisibility(FormatUtils.isNotBlank(product.getBrand()) ? View.VISIBLE : View.GONE);
        }
        ImageButton tick = ViewFinder.findCachedView(convertView, R.id.product_item_tick);
        int tickId = inCurrentList ? R.drawable.tick_selected : R.drawable.tick_unselected;
        tick.setImageResource(tickId);
        int selectionId = inCurrentList ? R.drawable.shopping_item_selected : R.drawable.shopping_item_normal;
        tick.setBackgroundResource(selectionId);

        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(groupLayoutId, parent, false);
        }
        Category c = (Category) getGroup(groupPosition);
        TextView text = ViewFinder.findCachedView(convertView, R.id.list_item_product_category);
        // A blank name hides the whole header row, not just its text, so the group leaves no
        // visible gap.
        if (!FormatUtils.isNotBlank(c.getName())) {
            text.setText("");
            text.setVisibility(View.GONE);
            convertView.setVisibility(View.GONE);
        } else {
            text.setText(c.getName());
            text.setVisibility(View.VISIBLE);
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
