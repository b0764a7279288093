/*
 * Turns ShoppingList objects into ContentValues for writing and rebuilds them from cursor rows for
 * reading. BackupColumns gives each backup-table column its SQL type and flags. toValues leaves
 * out _id, so the database supplies it on insert, and fromCursor reads it back.
 */
package abid.pricereminder.database.mapper;

import abid.pricereminder.model.ShoppingList;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps ShoppingList objects to and from backup-table rows.
 */
public class BackupMapper {

    public static ShoppingList fromCursor(Cursor cursor) {
        ShoppingList list = new ShoppingList();
        // getColumnIndex returns -1 for a column that is not in the result set, so every column
        // read here must be part of the query.
        list.setId(cursor.getLong(cursor.getColumnIndex(BackupColumns._id.name())));
        list.setBillBackupId(cursor.getString(cursor.getColumnIndex(BackupColumns.bill_backup_id.name())));
        list.setHistoryBackupId(cursor.getString(cursor.getColumnIndex(BackupColumns.history_backup_id.name())));
        // Enum.valueOf needs text that exactly matches a ListType constant name; any other text
        // throws IllegalArgumentException, and a NULL column throws NullPointerException.
        list.setType(ShoppingList.ListType.valueOf(cursor.getString(cursor.getColumnIndex(BackupDeletedMapper.BackupColumn.data_type.name()))));
        return list;
    }

    public static ContentValues toValues(ShoppingList list) {
        ContentValues values = new ContentValues();
        values.put(BackupColumns.bill_backup_id.name(), list.getBillBackupId());
        values.put(BackupColumns.history_backup_id.name(), list.getHistoryBackupId());
        // The type is stored by its constant name, and getType() must not be null because name()
        // is called on it.
        values.put(BackupColumns.data_type.name(), list.getType().name());
        return values;
    }

    /**
     * Column definitions as (SQL type, primary key, nullable).
     */
    public enum BackupColumns implements Column {
        _id("INTEGER", true, true),
        bill_backup_id("TEXT", false, true),
        history_backup_id("TEXT", false, true),
        data_type("TEXT", false, true);

        private final String sqlType;
        private final boolean primaryKey;
        private final boolean nullable;

        @Override
        public String getType() {
            return sqlType;
        }

        @Override
        public boolean isPrimaryKey() {
            return primaryKey;
        }

        @Override
        public boolean isNullable() {
            return nullable;
        }

        BackupColumns(String sqlType, boolean primaryKey, boolean nullable) {
            this.sqlType = sqlType;
            this.primaryKey = primaryKey;
            this.nullable = nullable;
        }
    }


}
