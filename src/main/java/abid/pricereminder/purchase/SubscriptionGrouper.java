package abid.pricereminder.purchase;

import abid.pricereminder.model.ShoppingItem;

import android.support.v4.util.LongSparseArray;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Groups prices by shop id. Each set is ordered cheapest first by unit price; equal unit prices
 * are ordered newest first and then by id, so no price is dropped from a set.
 */
public class SubscriptionGrouper {

    private static final Comparator<ShoppingItem> CHEAPEST_FIRST = new Comparator<ShoppingItem>() {
        @Override
        public int compare(ShoppingItem first, ShoppingItem second) {
            // Unit price decides first, cheapest first.
            int result = first.computeUnitPrice().compareTo(second.computeUnitPrice());
            if (result == 0) {
                // Arguments are swapped so that a later created date sorts first.
                result = Long.compare(second.getDateCreated(), first.getDateCreated());
            }
            // A TreeSet treats a compare result of 0 as a duplicate and keeps only the first. For
            // two prices of 2.50 made at the same time, this id tiebreak keeps both.
            if (result == 0) {
                result = Long.compare(first.getId(), second.getId());
            }
            return result;
        }
    };

    /**
     * Keyed by shop id: every set holds one shop's prices and is never empty.
     */
    public LongSparseArray<TreeSet<ShoppingItem>> groupByShop(List<ShoppingItem> prices) {
        LongSparseArray<TreeSet<ShoppingItem>> groups = new LongSparseArray<>();
        for (ShoppingItem price : prices) {
            TreeSet<ShoppingItem> group = groups.get(price.getShopId());
            // A set is created only when its shop's first price arrives; an empty list gives an
            // empty array.
            if (group == null) {
                group = new TreeSet<>(CHEAPEST_FIRST);
                groups.put(price.getShopId(), group);
            }
            group.add(price);
        }
        return groups;
    }
}
