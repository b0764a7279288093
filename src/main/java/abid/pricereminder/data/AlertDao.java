package abid.pricereminder.data;

import abid.pricereminder.model.SelectionKey;

import java.util.List;

/**
 * Stores the shopping basket, one SelectionKey per product.
 */
public interface AlertDao {
    void saveItem(SelectionKey item);

    /**
     * A query whose done is null returns items whatever their done flag.
     */
    List<SelectionKey> getItems(AlertQuery query);

    void deleteByProduct(long productId);

    void clearItems();

    boolean containsProduct(long productId);

    int countItems();
}
