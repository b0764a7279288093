/*
 * Builds three categories, three shops, six products and nine prices through AppDao. Each helper
 * creates a model, sets its fields, saves it and returns the same object. Each product takes its
 * category id, and each price its product and shop ids, from an object returned by an earlier save
 * call, so categories and shops are saved first, then each product, then that product's prices.
 */
package abid.pricereminder.data;

import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Category;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.model.Store;

import android.content.Context;

import java.math.BigDecimal;

/**
 * Writes a few sample categories, shops, products and prices on first run. The prices are marked
 * as synched so none of them is shared with the server.
 */
public class SampleDataLoader {
    private final AppDao productStore;

    public SampleDataLoader(Context context) {
        this.productStore = new ProductStore(context);
    }

    /**
     * Each call saves a full new set of rows; nothing here checks what is already stored.
     */
    public void populate() {
        Store fruit = saveCategory("Fruit");
        Store dairy = saveCategory("Dairy");
        Store bakery = saveCategory("Bakery");

        Category market = saveShop("Market");
        Category supermarket = saveShop("Supermarket");
        Category cornerShop = saveShop("Corner Shop");

        Product apples = saveProduct("Apples", fruit);
        savePrice(apples, market, "1.20");
        savePrice(apples, supermarket, "1.45");

        Product bananas = saveProduct("Bananas", fruit);
        savePrice(bananas, supermarket, "0.99");

        Product milk = saveProduct("Milk", dairy);
        savePrice(milk, supermarket, "0.89");
        savePrice(milk, cornerShop, "1.10");

        Product cheese = saveProduct("Cheese", dairy);
        savePrice(cheese, market, "3.50");

        Product bread = saveProduct("Bread", bakery);
        savePrice(bread, cornerShop, "1.80");
        savePrice(bread, supermarket, "1.49");

        Product croissants = saveProduct("Croissants", bakery);
        savePrice(croissants, market, "2.40");
    }

    private Store saveCategory(String name) {
        Store category = new Store();
        category.setName(name);
        productStore.saveCategory(category);
        return category;
    }

    private Category saveShop(String name) {
        Category shop = new Category();
        shop.setName(name);
        productStore.saveShop(shop);
        return shop;
    }

    private Product saveProduct(String name, Store category) {
        Product product = new Product();
        product.setName(name);
        // Reads the id held by the category object after saveCategory. DefaultPurchaseGrouper puts
        // a product whose category id is null, or not in its category map, into the group with the
        // blank name.
        product.setCategoryId(category.getId());
        productStore.saveProduct(product);
        return product;
    }

    private void savePrice(Product product, Category shop, String price) {
        ShoppingItem item = new ShoppingItem();
        item.setProductId(product.getId());
        item.setShopId(shop.getId());
        // Parsed from a string so that, for example, "1.20" is kept exactly with its two decimals,
        // which a double literal could not promise.
        item.setPrice(new BigDecimal(price));
        item.setQuantity(1);
        // The clock is read at each call, so later sample prices get an equal or later date.
        // LatestPerProductSelector replaces its pick only on a strictly later date, so on a tie it
        // keeps the earlier price in the list.
        item.setDateCreated(System.currentTimeMillis());
        item.setSynched(true);
        productStore.savePrice(item);
    }
}
