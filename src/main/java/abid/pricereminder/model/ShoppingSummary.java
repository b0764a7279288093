/*
 * Groups one selection key with its product, the shopping items recorded for it and a single
 * chosen item; equality and hashing use the key alone. topCategories counts, across all summaries,
 * how many recorded items fall under each category and returns the most frequent categories first.
 */
package abid.pricereminder.model;

import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingSummary {

    private SelectionKey key;
    private Product product;
    private List<ShoppingItem> items;
    private ShoppingItem item;

    public ShoppingSummary(SelectionKey key, Product product, List<ShoppingItem> items, ShoppingItem item) {
        this.key = key;
        this.product = product;
        this.items = items;
        this.item = item;
    }

    public SelectionKey getKey() {
        return key;
    }

    public Product getProduct() {
        return product;
    }

    public List<ShoppingItem> getItems() {
        return items;
    }

    public ShoppingItem getItem() {
        return item;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ShoppingSummary) {
            ShoppingSummary that = (ShoppingSummary) other;
            return key.equals(that.getKey());
        } else {
            return false;
        }
    }

    public static List<Category> topCategories(List<ShoppingSummary> summary, LongSparseArray<Category> categories,
                                               int amount) {
        Map<Category, CategoryCount> map = new HashMap<Category, CategoryCount>();

        for (ShoppingSummary entry : summary) {
            for (ShoppingItem item : entry.getItems()) {
                // Categories are looked up by each item's shop id, so the tally counts items per
                // category mapped to that shop.
                Category category = categories.get(item.getShopId());
                CategoryCount count = map.get(category);
                // The first item for a category creates a count that already starts at 1, so only
                // later items increment it.
                if (count == null) {
                    map.put(category, new CategoryCount(category));
                } else {
                    count.increment();
                }
            }
        }

        List<CategoryCount> counts = new ArrayList<CategoryCount>();
        counts.addAll(map.values());
        // Sorts by CategoryCount's order, higher counts first and ties by name. E.g. A counted 3,
        // B 1 and C 3 with amount 2 gives [A, C].
        Collections.sort(counts);
        List<Category> results = new ArrayList<Category>();
        // Takes at most amount entries: a zero or negative amount returns an empty list, and fewer
        // categories than amount returns them all.
        for (int i = 0; i < counts.size() && i <= amount - 1; i++) {
            results.add(counts.get(i).getCategory());
        }

        return results;
    }
}
