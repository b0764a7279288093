/*
 * Deletes products and prices through ProductStore. When the deleted item has a non-blank backup
 * id, it first logs a PriceAlert row through BackupDao. Deleting a product also removes the image
 * file named after the product id and the product's picture record, the same pair that
 * FileSaverImpl and BinaryWriterImpl create.
 */
package abid.pricereminder.data.service;

import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.LinkDao;
import abid.pricereminder.data.database.BackupDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.PriceAlert;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.utils.FileUtils;
import abid.pricereminder.utils.FormatUtils;

import android.content.Context;

public class ChangeRecorderImpl implements ChangeRecorder {
    private final Context context;

    private final LinkDao changeStore;

    private final AppDao productStore;

    public ChangeRecorderImpl(Context context) {
        this.context = context;
        this.productStore = new ProductStore(context);
        this.changeStore = new BackupDao(this.context);
    }

    @Override
    public void recordPrice(ShoppingItem shoppingItem) {
        if (FormatUtils.isNotBlank(shoppingItem.getBackupId())) {
            // The log row pairs the product's backup id with the price's.
            Product parent = this.productStore.getProduct(shoppingItem.getProductId());
            PriceAlert item = new PriceAlert();
            item.setProductBackupId(parent.getBackupId());
            item.setPriceBackupId(shoppingItem.getBackupId());
            item.setType(PriceAlert.AlertType.PRICE);
            // The log row is saved before the price is deleted; the delete below runs whether or
            // not a row was logged.
            this.changeStore.saveBackupDeleted(item);
        }
        this.productStore.deletePrice(shoppingItem);
    }

    @Override
    public void recordProduct(Product product) {
        if (FormatUtils.isNotBlank(product.getBackupId())) {
            PriceAlert item = new PriceAlert();
            item.setProductBackupId(product.getBackupId());
            item.setType(PriceAlert.AlertType.PRODUCT);
            // PRODUCT rows carry only the product's backup id, with no price backup id.
            this.changeStore.saveBackupDeleted(item);
        }
        // The file name is the product id as text, the same name FileSaverImpl writes under.
        FileUtils.deleteFile(this.context, String.valueOf(product.getId()));
        this.changeStore.deleteBackupPicture(product.getId());
        // The product row is removed last, after its file and picture record.
        this.productStore.deleteProduct(product);
    }
}
