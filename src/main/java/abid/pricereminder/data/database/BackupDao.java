/*
 * Stores and reads the records used for backups: the backup id on product and price rows,
 * deleted-alert records in BackupDeletedTable and picture-change records in BackupPictureTable.
 * The save methods update a row by _id when the object already has an id. Otherwise they insert a
 * row and write the new row id back onto the object, so saving the same object again updates it
 * instead of adding a second row. The read methods build a list of filter conditions in a private
 * query helper and pass it to the inherited queryWithFilters. They then map every cursor row to a
 * model object and close the cursor in a finally block.
 */
package abid.pricereminder.data.database;

import abid.pricereminder.data.LinkDao;
import abid.pricereminder.data.PriceLink;
import abid.pricereminder.data.StoreQuery;
import abid.pricereminder.database.mapper.BackupDeletedMapper;
import abid.pricereminder.database.mapper.PriceMapper;
import abid.pricereminder.database.mapper.ProductMapper;
import abid.pricereminder.database.mapper.StatusMapper;
import abid.pricereminder.model.ItemChange;
import abid.pricereminder.model.PriceAlert;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.utils.QueryCondition;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BackupDao extends BaseDao implements LinkDao {

    public BackupDao(final Context context) {
        super(context);
    }

    @Override
    public void saveBackupDeleted(final PriceAlert priceAlert) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        final ContentValues values = BackupDeletedMapper.toContentValues(priceAlert);
        // An id on the alert means it was saved before, so its row is updated in place by _id; a
        // null id sends it to insert instead.
        if (priceAlert.getId() != null) {
            database.update("BackupDeletedTable", values, BackupDeletedMapper.BackupColumn._id.name() + " = ?",
                    new String[]{String.valueOf(priceAlert.getId())});
        } else {
            // insert returns the new row id, or -1 when SQLite could not insert the row, and that
            // value is stored on the alert so the next save of the same object takes the update
            // branch.
            priceAlert.setId(database.insert("BackupDeletedTable", null, values));
        }
    }

    @Override
    public void updateProductBackupId(final long productId, final long backupId) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        // Only backup_id goes into the values, so every other column of the product row keeps its
        // current value.
        values.put(ProductMapper.ProductColumn.backup_id.name(), backupId);

        // If no product has this id, update changes zero rows and the method returns without any
        // sign of it.
        database.update("Product", values, ProductMapper.ProductColumn._id.name() + " = ?",
                new String[]{String.valueOf(productId)});
    }

    @Override
    public List<Product> getProductsToBackup(final StoreQuery storeQuery) {
        // Product and price reads share queryBackup; they differ only in the table and in the
        // backup id column used for the backed-up condition.
        final Cursor cursor = queryBackup(storeQuery, "Product", ProductMapper.ProductColumn.backup_id.name());
        List<Product> results = new ArrayList<>();

        try {
            // moveToFirst is false for an empty result, so the caller gets an empty list rather
            // than null.
            if (cursor.moveToFirst()) {
                do {
                    results.add(ProductMapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        finally {
            // Closing in finally releases the cursor even when the mapper throws partway through
            // the rows.
            cursor.close();
        }

        return results;
    }

    @Override
    public List<ShoppingItem> getPricesToBackup(final StoreQuery storeQuery) {
        final Cursor cursor = queryBackup(storeQuery, "Price", PriceMapper.PriceColumn.backup_id.name());
        List<ShoppingItem> results = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    results.add(PriceMapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        finally {
            cursor.close();
        }

        return results;
    }

    @Override
    public void updatePriceBackupId(final long priceId, final long backupId) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        // As with products, only the backup_id column of the price row is changed.
        values.put(PriceMapper.PriceColumn.backup_id.name(), backupId);

        database.update("Price", values, PriceMapper.PriceColumn._id.name() + " = ?",
                new String[]{String.valueOf(priceId)});
    }

    @Override
    public List<PriceAlert> getDeletedByType(final PriceAlert.AlertType alertType) {
        // alertType must not be null, since its name is read while building the condition.
        final Cursor cursor = queryDeletedByType(alertType);
        List<PriceAlert> results = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    results.add(BackupDeletedMapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        finally {
            cursor.close();
        }

        return results;
    }

    @Override
    public void deleteBackupDeleted(final PriceAlert priceAlert) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Deletes by the alert's own id; for an alert that was never saved, String.valueOf turns
        // the null id into the text null, which matches no row.
        database.delete("BackupDeletedTable", BackupDeletedMapper.BackupColumn._id.name() + " = ?",
                new String[] {String.valueOf(priceAlert.getId())});
    }

    @Override
    public void saveBackupPicture(final ItemChange itemChange) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        final ContentValues values = StatusMapper.toValues(itemChange);
        if (itemChange.getId() != null) {
            database.update("BackupPictureTable", values, StatusMapper.StatusColumns._id.name() + " = ?",
                    new String[] {String.valueOf(itemChange.getId())});
        }
        else {
            // The new row id from insert becomes the record's id, so a later save of the same
            // object updates this row.
            itemChange.setId(database.insert("BackupPictureTable", null, values));
        }
    }

    @Override
    public List<ItemChange> getBackupPictures(final PriceLink priceLink) {
        // Which rows come back depends on the link's product id and optional change type, as set
        // up in queryBackupPictures.
        final Cursor cursor = queryBackupPictures(priceLink);
        List<ItemChange> results = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    results.add(StatusMapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        finally {
            cursor.close();
        }

        return results;
    }

    @Override
    public void deleteBackupPicture(final long productId) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        // This matches product_id, not _id, so every picture record of the product is removed at
        // once, whatever its status.
        database.delete("BackupPictureTable", StatusMapper.StatusColumns.product_id.name() + " = ?",
                new String[]{String.valueOf(productId)});
    }

    private Cursor queryBackup(final StoreQuery query, final String table, final String backupIdColumn) {
        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        final List<QueryCondition> filters = new ArrayList<>();
        // Keeps only rows whose modified time is strictly greater than the query's time.
        filters.add(newFilter(ProductMapper.ProductColumn.date_modified.name(), query.getModifiedAfter(),
                QueryCondition.Operator.GREATER_THAN, false));
        filters.add(equalsFilter(ProductMapper.ProductColumn.backup_id.name(), query.getBackupId()));

        // true: only rows that already have a backup id, false: only rows without one
        if (query.getBackedUp() != null) {
            if (query.getBackedUp()) {
                filters.add(newFilter(backupIdColumn, "", QueryCondition.Operator.NOT_EQUALS, false));
            }
            else {
                filters.add(isNullFilter(backupIdColumn));
            }
        }

        return queryWithFilters(database, table, filters);
    }

    private Cursor queryDeletedByType(final PriceAlert.AlertType alertType) {
        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        final List<QueryCondition> filters = new ArrayList<>();
        // The type is matched by its enum name, so a row is found only if it was stored with
        // exactly that name text.
        filters.add(equalsFilter(BackupDeletedMapper.BackupColumn.data_type.name(), alertType.name()));

        return queryWithFilters(database, "BackupDeletedTable", filters);
    }

    private Cursor queryBackupPictures(final PriceLink priceLink) {
        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        final List<QueryCondition> filters = new ArrayList<>();
        // The product id condition is always present; a null change type adds no status condition,
        // so every status for that product is returned.
        filters.add(equalsFilter(StatusMapper.StatusColumns.product_id.name(), priceLink.getProductId()));

        if (priceLink.getChangeType() != null) {
            filters.add(equalsFilter(StatusMapper.StatusColumns.status.name(), priceLink.getChangeType().name()));
        }

        return queryWithFilters(database, "BackupPictureTable", filters);
    }
}
