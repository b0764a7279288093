/*
 * Saves a product's bytes to a file through FileSaverImpl, then records the file as an ADDED
 * picture change through BackupDao. findOrCreateRecord reuses the first picture record already
 * stored for the product. Repeated writes therefore pass that same record back to
 * saveBackupPicture rather than a new one.
 */
package abid.pricereminder.data.service;

import abid.pricereminder.data.LinkDao;
import abid.pricereminder.data.PriceLink;
import abid.pricereminder.data.database.BackupDao;
import abid.pricereminder.model.ItemChange;
import abid.pricereminder.model.Product;

import android.content.Context;

import java.io.File;
import java.util.List;

public class BinaryWriterImpl implements BinaryWriter {
    private final Context context;

    private final LinkDao recordDao;

    private final FileSaver fileSaver;

    public BinaryWriterImpl(Context context) {
        this.context = context;
        this.recordDao = new BackupDao(this.context);
        this.fileSaver = new FileSaverImpl(context);
    }

    @Override
    public File writeFile(Product product, byte[] data) {
        // The file is saved first; the picture record is touched only after saveFile returns.
        File file = this.fileSaver.saveFile(product, data);
        ItemChange change = this.findOrCreateRecord(product);
        change.setProductId(product.getId());
        change.setChangeType(ItemChange.ChangeType.ADDED);
        this.recordDao.saveBackupPicture(change);
        return file;
    }

    private ItemChange findOrCreateRecord(Product product) {
        PriceLink query = new PriceLink();
        query.setProductId(product.getId());
        List<ItemChange> changes = this.recordDao.getBackupPictures(query);
        ItemChange change = new ItemChange();
        // With no match a fresh ItemChange is returned; with several matches only the first is
        // used.
        if (changes.size() > 0) {
            change = changes.get(0);
        }
        return change;
    }
}
