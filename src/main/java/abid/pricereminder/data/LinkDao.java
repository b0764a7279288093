/*
 * Declares the backup bookkeeping for products, prices and pictures. Rows to back up are chosen by
 * a StoreQuery and get their backup id written back per row id. Deletions are kept as PriceAlert
 * entries listed by type, and picture changes as ItemChange entries filtered by a PriceLink and
 * removed per product.
 */
package abid.pricereminder.data;

import abid.pricereminder.model.ItemChange;
import abid.pricereminder.model.PriceAlert;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;

import java.util.List;

/**
 * Backup bookkeeping for products, prices and pictures.
 */
public interface LinkDao {
    void saveBackupDeleted(PriceAlert priceAlert);

    void updateProductBackupId(long productId, long backupId);

    List<Product> getProductsToBackup(StoreQuery storeQuery);

    List<ShoppingItem> getPricesToBackup(StoreQuery storeQuery);

    void updatePriceBackupId(long priceId, long backupId);

    List<PriceAlert> getDeletedByType(PriceAlert.AlertType alertType);

    void deleteBackupDeleted(PriceAlert priceAlert);

    void saveBackupPicture(ItemChange itemChange);

    List<ItemChange> getBackupPictures(PriceLink priceLink);

    void deleteBackupPicture(long productId);
}
