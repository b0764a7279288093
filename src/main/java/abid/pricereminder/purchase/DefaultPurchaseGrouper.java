package abid.pricereminder.purchase;

import abid.pricereminder.Category;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.Store;

import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Groups products by their category, taking each group's id and name from the category map.
 * Products whose category is not in the map (or is 0) share one group with a blank name.
 */
public class DefaultPurchaseGrouper {

    private final LongSparseArray<Store> categories;

    public DefaultPurchaseGrouper(LongSparseArray<Store> categories) {
        this.categories = categories;
    }

    /**
     * Returns the groups sorted by name; within a group the products keep the order they came in.
     */
    public List<Category> group(List<Product> products) {
        LongSparseArray<Category> groups = new LongSparseArray<>();
        for (Product product : products) {
            // A null categoryId skips the lookup, since passing it to get would unbox null and
            // throw.
            Store category = product.getCategoryId() == null ? null : categories.get(product.getCategoryId());
            long key = category == null ? 0 : product.getCategoryId();

            Category group = groups.get(key);
            if (group == null) {
                group = new Category();
                group.id = key;
                // A blank name sorts first, so the group without a category leads the list.
                group.name = category == null ? "" : category.getName();
                group.setProducts(new ArrayList<Product>());
                groups.put(key, group);
            }
            group.getProducts().add(product);
        }

        List<Category> result = new ArrayList<>();
        // LongSparseArray iterates in ascending key order; the sort below then reorders the groups
        // by name.
        for (int i = 0; i < groups.size(); i++) {
            result.add(groups.valueAt(i));
        }
        Collections.sort(result, new Comparator<Category>() {
            @Override
            public int compare(Category first, Category second) {
                // Case-sensitive: "Zebra" sorts before "apple". A category with a null name throws
                // here.
                return first.name.compareTo(second.name);
            }
        });
        return result;
    }
}
