package abid.pricereminder.purchase;

import abid.pricereminder.model.ShoppingItem;

import java.util.List;

/**
 * Picks the latest price: the one with the latest created date.
 */
public class LatestPerProductSelector implements ProductSelector {

    @Override
    public ShoppingItem select(List<ShoppingItem> prices) {
        ShoppingItem latest = null;
        for (ShoppingItem price : prices) {
            // Strictly greater, so on equal dates the earlier item in the list wins; an empty list
            // returns null.
            if (latest == null || price.getDateCreated() > latest.getDateCreated()) {
                latest = price;
            }
        }
        return latest;
    }
}
