package abid.pricereminder.purchase;

import abid.pricereminder.model.ShoppingItem;

import java.util.List;

/**
 * Picks the latest price: the one with the largest sort order, which holds the price's date.
 */
public class LatestPerProductSelector implements ProductSelector {

    @Override
    public ShoppingItem select(List<ShoppingItem> prices) {
        ShoppingItem latest = null;
        for (ShoppingItem price : prices) {
            if (latest == null || price.getSortOrder() > latest.getSortOrder()) {
                latest = price;
            }
        }
        return latest;
    }
}
