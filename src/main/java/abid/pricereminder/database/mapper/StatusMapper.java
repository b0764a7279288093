/*
 * Maps ItemChange objects to and from status rows, each pairing a product id with a ChangeType
 * stored as its constant name. toValues writes product_id and status but not _id; fromCursor reads
 * all three columns and rebuilds the ChangeType with valueOf.
 */
package abid.pricereminder.database.mapper;

import abid.pricereminder.model.ItemChange;

import android.content.ContentValues;
import android.database.Cursor;

public class StatusMapper {

    public static ItemChange fromCursor(Cursor cursor) {
        ItemChange itemChange = new ItemChange();
        itemChange.setId(cursor.getLong(cursor.getColumnIndex(StatusColumns._id.name())));
        itemChange.setProductId(cursor.getLong(cursor.getColumnIndex(StatusColumns.product_id.name())));
        // Status text that is not exactly a ChangeType constant name, including the same name in
        // different case, throws IllegalArgumentException.
        itemChange.setChangeType(ItemChange.ChangeType.valueOf(cursor.getString(cursor.getColumnIndex(StatusColumns.status.name()))));
        return itemChange;
    }

    public static ContentValues toValues(ItemChange itemChange) {
        ContentValues values = new ContentValues();
        values.put(StatusColumns.product_id.name(), itemChange.getProductId());
        // name() writes exactly the text that valueOf expects when reading, so renaming a
        // ChangeType constant would stop rows already stored under the old name from being read.
        values.put(StatusColumns.status.name(), itemChange.getChangeType().name());
        return values;
    }

    /**
     * Column definitions as (SQL type, primary key, nullable).
     */
    public enum StatusColumns implements Column {
        _id("INTEGER", true, true),
        product_id("INTEGER", false, true),
        status("TEXT", false, true);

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

        StatusColumns(String sqlType, boolean primaryKey, boolean nullable) {
            this.sqlType = sqlType;
            this.primaryKey = primaryKey;
            this.nullable = nullable;
        }
    }



}
