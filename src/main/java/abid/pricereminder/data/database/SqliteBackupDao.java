/*
 * Stores deletion-log rows for bills and bill history in BillBackupDeletedTable, and reads or sets
 * the backup ids of rows in the Bill and BillHistory tables. The list methods build a condition
 * list and run it through the inherited queryWithFilters. They map every row with the matching
 * mapper and close the cursor in a finally block. saveBillBackup inserts or updates depending on
 * whether the item already has an id.
 */
package abid.pricereminder.data.database;

import abid.pricereminder.data.ProductDao;
import abid.pricereminder.data.ProductQuery;
import abid.pricereminder.database.mapper.BackupMapper;
import abid.pricereminder.database.mapper.BillMapper;
import abid.pricereminder.database.mapper.ReminderMapper;
import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.model.ShoppingList;
import abid.pricereminder.utils.QueryCondition;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SqliteBackupDao extends BaseDao implements ProductDao {
    public SqliteBackupDao(Context context) {
        super(context);
    }

    @Override
    public void saveBillBackup(ShoppingList item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = BackupMapper.toValues(item);
        // A non-null id means the row exists and is updated by _id; otherwise a new row is
        // inserted and its row id is stored on the item, so a later save updates that row.
        if(item.getId() != null) {
            db.update("BillBackupDeletedTable", values,
                BackupMapper.BackupColumns._id.name() + " = ?", new String[]{String.valueOf(item.getId())});
        } else {
            item.setId(db.insert("BillBackupDeletedTable", null, values));
        }
    }

    @Override
    public void deleteBillBackup(ShoppingList item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes the log row whose _id equals the item's id.
        db.delete("BillBackupDeletedTable",
            BackupMapper.BackupColumns._id.name() + " = ?", new String[]{String.valueOf(item.getId())});
    }

    @Override
    public List<Reminder> listBills(ProductQuery query) {
        // Reads the Bill table, with its backup_id column used for the getBackedUp() filter.
        Cursor cursor = queryBackupable(query, "Bill", ReminderMapper.ReminderColumns.backup_id.name());

        List<Reminder> items = new ArrayList<>();
        try {
            // An empty result leaves the list empty; otherwise each row is mapped in cursor order.
            if (cursor.moveToFirst()) {
                do {
                    items.add(ReminderMapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even if mapping a row throws.
            cursor.close();
        }
        return items;
    }

    @Override
    public List<PriceEntry> listBillHistories(ProductQuery query) {
        // Same flow as listBills, run against BillHistory and mapped with BillMapper.
        Cursor cursor = queryBackupable(query, "BillHistory", BillMapper.BillColumns.backup_id.name());

        List<PriceEntry> items = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    items.add(BillMapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    @Override
    public List<ShoppingList> listBillBackups(ShoppingList.ListType type) {
        // Only log rows whose data_type equals the type's name are returned.
        Cursor cursor = queryDeletedByType(type);

        List<ShoppingList> items = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    items.add(BackupMapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    @Override
    public void setBillBackupId(long billId, long backId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only backup_id is written; the other columns of the Bill row stay as they are.
        values.put(ReminderMapper.ReminderColumns.backup_id.name(), backId);
        db.update("Bill", values,
            ReminderMapper.ReminderColumns._id.name() + " = ?", new String[]{String.valueOf(billId)});
    }

    @Override
    public void setBillHistoryBackupId(long priceId, long backId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Sets backup_id on the BillHistory row whose _id is priceId.
        values.put(BillMapper.BillColumns.backup_id.name(), backId);
        db.update("BillHistory", values,
            BillMapper.BillColumns._id.name() + " = ?", new String[]{String.valueOf(priceId)});
    }

    // getBackedUp() selects rows with a backup id (true), without one (false) or both (null)
    private Cursor queryBackupable(ProductQuery query, String table, String backupIdColumn) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<QueryCondition> conditions = new ArrayList<>();
        // A null modifiedAfter drops this condition, so all modification times match.
        conditions.add(newFilter(ReminderMapper.ReminderColumns.date_modified.name(), query.getModifiedAfter(),
                QueryCondition.Operator.GREATER_THAN, false));
        // A null backupId likewise drops the backup id match.
        conditions.add(equalsFilter(ReminderMapper.ReminderColumns.backup_id.name(), query.getBackupId()));
        if (query.getBackedUp() != null) {
            if (query.getBackedUp()) {
                // The empty string keeps newFilter from returning null, so this condition is
                // always added when getBackedUp() is true.
                conditions.add(newFilter(backupIdColumn, "", QueryCondition.Operator.NOT_EQUALS, false));
            } else {
                // false selects rows whose backup id column is NULL.
                conditions.add(isNullFilter(backupIdColumn));
            }
        }
        return queryWithFilters(db, table, conditions);
    }

    private Cursor queryDeletedByType(ShoppingList.ListType type) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<QueryCondition> conditions = new ArrayList<>();
        // type must not be null, because its name() is read here.
        conditions.add(equalsFilter(BackupMapper.BackupColumns.data_type.name(), type.name()));
        return queryWithFilters(db, "BillBackupDeletedTable", conditions);
    }
}
