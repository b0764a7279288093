/*
 * Backs an expandable list whose groups are Category objects and whose children are each
 * category's products, and adds a name filter over them. setGroups must run first: it makes the
 * given list the shown groups and keeps a separate copy in allGroups as the unfiltered source. The
 * Filter builds its result from allGroups on the filter's worker thread, and publishResults then
 * swaps that result into groups and notifies the list. Building the row views is left to
 * subclasses.
 */
package abid.pricereminder.adapter;

import abid.pricereminder.Category;
import abid.pricereminder.model.Product;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class GroupedListAdapter extends BaseExpandableListAdapter implements Filterable {

    protected final Context context;
    /**
     * The list the view reads; after setGroups it is the caller's own list, so filtering clears
     * and refills that same list in place.
     */
    protected List<Category> groups = new ArrayList<>();
    /**
     * Unfiltered snapshot taken in setGroups; filtering only reads it, so an empty query can bring
     * back every group.
     */
    protected List<Category> allGroups = new ArrayList<>();

    protected GroupFilter filter = new GroupFilter();

    public GroupedListAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<Category> groups) {
        this.groups = groups;
        // Cleared and refilled rather than replaced, so the list object the filter reads stays the
        // same.
        allGroups.clear();
        allGroups.addAll(groups);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getProducts().get(childPosition);
    }

    /**
     * Ids are positions, so they change whenever filtering reorders the rows, and hasStableIds
     * reports false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getProducts().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class GroupFilter extends Filter {
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // Unchecked cast; both branches of performFiltering store a List<Category> in values.
            List<Category> resultList = (List<Category>) results.values;
            // When the query was empty, values is allGroups itself, so this copies every original
            // group back.
            groups.clear();
            groups.addAll(resultList);
            notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query skips matching and restores the full set.
            if (constraint != null && constraint.length() != 0) {
                List<Product> resultList = new ArrayList<>();
                for (Category category : allGroups) {
                    for (Product product : category.getProducts()) {
                        // Case-insensitive substring match under the default locale: with query
                        // "mil", both "Milk" and "Almond milk" match, since "MILK" and "ALMOND
                        // MILK" contain "MIL". The query is upper-cased again for each product.
                        if (product.getName().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
                            resultList.add(product);
                        }
                    }
                }
                // All matches, from however many categories, go into one new Category that only
                // has its products set, so a filtered list shows a single group; the two products
                // above land side by side in group 0.
                Category category = new Category();
                category.setProducts(resultList);
                List<Category> categoryList = new ArrayList<>();
                categoryList.add(category);
                results.values = categoryList;
            } else {
                results.values = allGroups;
            }
            return results;
        }
    }
}
