/*
 * Maps Store objects to and from category rows: fromCursor reads _id and name, and toValues writes
 * only name, so _id is left to the database on insert and left unchanged on update.
 * CategoryColumns declares the table's two columns.
 */
package abid.pricereminder.database.mapper;

import abid.pricereminder.model.Store;

import android.content.ContentValues;
import android.database.Cursor;

public class CategoryMapper {

    public static Store fromCursor(Cursor cursor) {
        Store category = new Store();
        category.setId(cursor.getLong(cursor.getColumnIndex(CategoryColumns._id.name())));
        category.setName(cursor.getString(cursor.getColumnIndex(CategoryColumns.name.name())));
        return category;
    }

    public static ContentValues toValues(Store category) {
        ContentValues values = new ContentValues();
        // A null name is put as-is, even though the name column is declared not nullable.
        values.put(CategoryColumns.name.name(), category.getName());
        return values;
    }

    /**
     * Neither column is nullable.
     */
    public enum CategoryColumns implements Column {
        _id("INTEGER", true, false),
        name("TEXT", false, false);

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

        CategoryColumns(String sqlType, boolean primaryKey, boolean nullable) {
            this.sqlType = sqlType;
            this.primaryKey = primaryKey;
            this.nullable = nullable;
        }
    }


}
