/*
 * Reads a shop row into a Category holding its id and name, and turns a Category's name back into
 * values for an insert or update. Both columns are flagged non-null. toContentValues writes only
 * the name, so the table assigns _id and keeps it on update.
 */
package abid.pricereminder.database.mapper;

import abid.pricereminder.model.Category;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps rows of the shop table to Category (a shop) and back.
 */
public class ShopMapper {

    public enum ShopColumn implements Column{
        _id("INTEGER", true, false),
        name("TEXT", false, false);

        private final boolean primaryKey;
        private final boolean nullable;
        private final String type;

        ShopColumn(String type, boolean primaryKey, boolean nullable) {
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

    public static Category fromCursor(Cursor c) {
        Category category = new Category();
        // Only id and name are set; any other Category fields keep whatever new Category() gives
        // them.
        category.setId(c.getLong(c.getColumnIndex(ShopColumn._id.name())));
        category.setName(c.getString(c.getColumnIndex(ShopColumn.name.name())));

        return category;
    }

    public static ContentValues toContentValues(Category category) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ShopColumn.name.name(), category.getName());
        return contentValues;
    }

}
