/*
 * Converts between PriceAlert objects and rows holding two backup ids and a data type. fromCursor
 * reads the current row by column name, and toContentValues builds the values for an insert or
 * update. Both use the enum constant names as the SQL column names.
 */
package abid.pricereminder.database.mapper;

import abid.pricereminder.model.PriceAlert;

import android.content.ContentValues;
import android.database.Cursor;

public class BackupDeletedMapper {

    public enum BackupColumn implements Column {
        _id("INTEGER", true, true),
        product_backup_id("TEXT", false, true),
        price_backup_id("TEXT", false, true),
        data_type("TEXT", false, true);

        private final boolean primaryKey;
        private final boolean nullable;
        private final String type;

        BackupColumn(String type, boolean primaryKey, boolean nullable) {
            this.type = type;
            this.primaryKey = primaryKey;
            this.nullable = nullable;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public boolean isPrimaryKey() {
            return primaryKey;
        }

        @Override
        public boolean isNullable() {
            return nullable;
        }
    }

    public static PriceAlert fromCursor(Cursor c) {
        PriceAlert backup = new PriceAlert();
        backup.setId(c.getLong(c.getColumnIndex(BackupColumn._id.name())));
        backup.setProductBackupId(c.getString(c.getColumnIndex(BackupColumn.product_backup_id.name())));
        backup.setPriceBackupId(c.getString(c.getColumnIndex(BackupColumn.price_backup_id.name())));
        // The stored text must equal an AlertType constant name exactly; null throws
        // NullPointerException and any other text throws IllegalArgumentException.
        backup.setType(PriceAlert.AlertType.valueOf(c.getString(c.getColumnIndex(BackupColumn.data_type.name()))));

        return backup;
    }

    /**
     * No _id is written, so SQLite assigns one on insert and an updated row keeps its key.
     */
    public static ContentValues toContentValues(PriceAlert backup) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BackupColumn.product_backup_id.name(), backup.getProductBackupId());
        contentValues.put(BackupColumn.price_backup_id.name(), backup.getPriceBackupId());
        // Stored as name() so that valueOf in fromCursor reads it back; getType() must not be
        // null.
        contentValues.put(BackupColumn.data_type.name(), backup.getType().name());
        return contentValues;
    }

}
