/*
 * Shows product rows for a category with search filtering and an alphabetic fast-scroll index. Two
 * lists are kept: visibleItems is the same list object passed to ArrayAdapter, and allItems is a
 * copy taken at construction. CategoryFilter matches names against the copy and publishes by
 * rewriting visibleItems in place, then notifying. getView binds the row number over the product
 * picture, the name, brand, shop and price details, and getPositionForSection maps a section
 * letter to the first visible row whose name starts with it.
 */
package abid.pricereminder.adapter;

import abid.pricereminder.R;
import abid.pricereminder.data.LocaleStore;
import abid.pricereminder.store.local.LocalePreferences;
import abid.pricereminder.fragments.ProductCategoryFragment;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.utils.ContextMeasurementFormatter;
import abid.pricereminder.utils.FormatUtils;
import abid.pricereminder.utils.MeasurementFormatter;
import abid.pricereminder.utils.ViewFinder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CategoryAdapter extends ArrayAdapter<ProductCategoryFragment.CategoryItem> implements SectionIndexer {

    private final MeasurementFormatter priceFormatter;
    private final LocaleStore settings;
    private final Context context;

    /**
     * Snapshot taken at construction, so filtering never sees later changes to the caller's list.
     */
    private List<ProductCategoryFragment.CategoryItem> allItems;
    /**
     * The same list object ArrayAdapter reads from, so clearing and refilling it changes getCount
     * and getItem directly.
     */
    private List<ProductCategoryFragment.CategoryItem> visibleItems;
    private int itemLayout;
    private CategoryFilter filter = new CategoryFilter();

    public CategoryAdapter(Context context, int resource, List<ProductCategoryFragment.CategoryItem> objects) {
        super(context, resource, objects);

        this.context = context;
        this.settings = new LocalePreferences(context);
        this.priceFormatter = new ContextMeasurementFormatter(context);

        this.itemLayout = resource;
        this.visibleItems = objects;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        }

        // Retrieve the data
        ProductCategoryFragment.CategoryItem categoryItem = getItem(position);
        Product product = categoryItem.getProduct();
        ShoppingItem price = categoryItem.getPrice();

        // Row number
        TextView itemIndex = (TextView) ViewFinder.findCachedView(convertView, R.id.category_item_index);
        itemIndex.setTextColor(Color.WHITE);
        // Row numbers are 1-based, so position 0 shows "1".
        itemIndex.setText(String.valueOf(position + 1));

        // Set Image
        Drawable defaultImage = ContextCompat.getDrawable(context, R.drawable.shopping_item_product_blank);
        // The product picture is a file in the app's files directory named by the product id; when
        // it is absent the blank product image is used.
        File imageFile = new File(context.getFilesDir(), String.valueOf(product.getId()));
        Drawable picture = imageFile.exists() ? Drawable.createFromPath(imageFile.getAbsolutePath()) : defaultImage;
        // The picture is set as the background of the index cell, so the row number is drawn over
        // it.
        setCellBackground(itemIndex, picture);

        // Name
        TextView itemName = (TextView) ViewFinder.findCachedView(convertView, R.id.category_item_name);
        itemName.setText(product.getName());

        // Brand - may be absent from the layout
        TextView brandName = (TextView) ViewFinder.findCachedView(convertView, R.id.category_item_brand);
        // Some row layouts have no brand view, so it is bound only when found; a blank brand is
        // hidden.
        if (brandName != null) {
            brandName.setText(product.getBrand());
            brandName.setVisibility(FormatUtils.isNotBlank(product.getBrand()) ? View.VISIBLE : View.GONE);
        }

        // Shop
        TextView shopView = (TextView) ViewFinder.findCachedView(convertView, R.id.category_item_shop);
        shopView.setText(categoryItem.getCategoryName());

        // Price details, only when a price is known
        if (price != null) {
            // Price
            TextView priceView = (TextView) ViewFinder.findCachedView(convertView, R.id.category_item_price);
            priceView.setText(FormatUtils.formatCurrency(settings.getLocale(), price.getPrice()));

            // Unit price
            TextView unitPriceView = (TextView) ViewFinder.findCachedView(convertView, R.id.category_item_unit_price);
            unitPriceView.setText(priceFormatter.format(settings.getLocale(), price));

            // Weight
            TextView weightView = (TextView) ViewFinder.findCachedView(convertView, R.id.category_item_weight);
            // "-" stands in when the price has no weight.
            weightView.setText(price.hasWeight() ? String.valueOf(price.describeWeight()) : "-");

            // Quantity
            TextView quantityView = (TextView) ViewFinder.findCachedView(convertView, R.id.category_item_quantity);
            quantityView.setText(String.valueOf(price.getQuantity()));
        } else {
            // Cleared, since a recycled row still shows the previous product's price details.
            ((TextView) ViewFinder.findCachedView(convertView, R.id.category_item_price)).setText("");
            ((TextView) ViewFinder.findCachedView(convertView, R.id.category_item_unit_price)).setText("");
            ((TextView) ViewFinder.findCachedView(convertView, R.id.category_item_weight)).setText("");
            ((TextView) ViewFinder.findCachedView(convertView, R.id.category_item_quantity)).setText("");
        }

        return convertView;
    }

    @SuppressLint("NewApi")
    private void setCellBackground(TextView cell, Drawable picture) {
        // setBackground only exists from Jelly Bean on; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            cell.setBackgroundDrawable(picture);
        } else {
            cell.setBackground(picture);
        }
    }

    public Filter getFilter() {
        return filter;
    }

    private class CategoryFilter extends Filter {

        /**
         * Copies the results into visibleItems instead of assigning them; when the query is empty
         * the results are allItems itself, and copying keeps the snapshot from being cleared along
         * with visibleItems.
         */
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            List<ProductCategoryFragment.CategoryItem> filtered = (List<ProductCategoryFragment.CategoryItem>) filterResults.values;
            visibleItems.clear();
            visibleItems.addAll(filtered);
            notifyDataSetChanged();
        }

        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();

            // A null or empty query brings back every item.
            if (charSequence != null && charSequence.length() != 0) {
                List<ProductCategoryFragment.CategoryItem> filtered = new ArrayList<>();

                for (ProductCategoryFragment.CategoryItem item : allItems) {
                    // Upper-casing both sides in the default locale makes the substring match
                    // case-insensitive, so "app" matches "Green Apple".
                    String name = item.getProduct().getName().toUpperCase(Locale.getDefault());
                    String search  = charSequence.toString().toUpperCase(Locale.getDefault());
                    if (name.contains(search)) {
                        filtered.add(item);
                    }
                }

                filterResults.values = filtered;
                filterResults.count = filtered.size();

            } else {
                filterResults.values = allItems;
                filterResults.count = allItems.size();
            }

            return filterResults;
        }
    }

    /**
     * Walks from the given section down to section 0 and, for each, scans the visible rows for the
     * first name whose first character equals that section's letter; section 0, "#", matches names
     * starting with a digit. If index 3, "C", has no match but a name starting with "B" sits at
     * row 5, 5 is returned; with no match at all the result is 0. Names must be non-empty, since
     * charAt(0) throws on an empty one.
     */
    public int getPositionForSection(int index) {

        for (int j = index; j >= 0; j--) {
            for (int i = 0; i < getCount(); i++) {
                Product   product  = getItem(i).getProduct();
                String  name   = String.valueOf(product.getName().charAt(0));
            boolean firstLetter = (j == 0);

            if (firstLetter) {
                for (int k = 0; k <= 9; k++) {
                    if (name.equalsIgnoreCase(String.valueOf(k))) {
                        return i;
                    }
                }

            } else {
                if (name.equalsIgnoreCase(String.valueOf("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(j)))) {
                    return i;
                }
            }
        }
    }

        return 0;
    }

    /**
     * Every position reports section 0.
     */
    public int getSectionForPosition(int i) {
        return 0;
    }

    public Object[] getSections() {
        // One section per character: "#" followed by A to Z, 27 in all, matching the letters
        // getPositionForSection indexes.
        String[] sections = new String["#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length()];
        for (int i = 0; i < "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length(); i++) {
            sections[i] = String.valueOf("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i));
        }
        return sections;
    }
}
