/*
 * Declares the storage calls for products, prices, shops and categories, each with its own save
 * and delete. Products are read through an AlertRecord filter, prices through a HistoryQuery and
 * one category through a NamedRef.
 */
package abid.pricereminder.data;

import abid.pricereminder.model.Category;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.model.Store;

import android.support.v4.util.LongSparseArray;

import java.util.List;

/**
 * Stores products, their prices, the shops (Category) and the product categories (Store).
 */
public interface AppDao {
    void saveProduct(Product product);

    void savePrice(ShoppingItem price);

    void saveShop(Category shop);

    void saveCategory(Store category);

    /**
     * DefaultClientService calls size() on the result and then takes entry 0, so it expects a
     * list, possibly empty, for no match.
     */
    List<Product> getProducts(AlertRecord query);

    List<ShoppingItem> getPrices(HistoryQuery historyQuery);

    Product getProduct(Long id);

    void deleteProduct(Product product);

    void deletePrice(ShoppingItem price);

    void deleteShop(Category shop);

    void deleteCategory(Store category);

    /**
     * Keyed by id; DefaultPurchaseGrouper looks a product's category up in this map by the
     * product's category id.
     */
    LongSparseArray<Store> getCategories();

    LongSparseArray<Category> getShops();

    Category getShopByName(String name);

    Store getCategory(NamedRef filter);

    int countProducts();
}
