/*
 * Filters the prices down to those whose shop id equals the id of one of the configured shops,
 * keeping list order. It then hands that shortlist to a LatestPerProductSelector, which returns
 * the newest of them, or null when the shortlist is empty.
 */
package abid.pricereminder.purchase;

import abid.pricereminder.model.Category;
import abid.pricereminder.model.ShoppingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the latest price among those of the given shops. With no shops given it picks nothing.
 */
public class ConfiguredProductSelector implements ProductSelector {

    private final Category[] shops;

    private final ProductSelector latestSelector = new LatestPerProductSelector();

    public ConfiguredProductSelector(Category... shops) {
        this.shops = shops;
    }

    @Override
    public ShoppingItem select(List<ShoppingItem> prices) {
        List<ShoppingItem> shopPrices = new ArrayList<>();
        for (ShoppingItem price : prices) {
            for (Category shop : shops) {
                // A price whose shop id is null never matches, since equals on the shop's id
                // returns false for null.
                if (shop.getId().equals(price.getShopId())) {
                    shopPrices.add(price);
                    // Stops at the first matching shop, so a shop listed twice, say two shops with
                    // id 1, still adds a price from shop 1 only once.
                    break;
                }
            }
        }
        return latestSelector.select(shopPrices);
    }
}
