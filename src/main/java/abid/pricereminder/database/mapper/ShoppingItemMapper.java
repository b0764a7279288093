/*
 * Maps rows made of a product id, a quantity and a done flag to SelectionKey objects and back. The
 * done column becomes the key's selected state, stored as an integer 0 or 1.
 */
package abid.pricereminder.database.mapper;

import abid.pricereminder.model.SelectionKey;

import android.content.ContentValues;
import android.database.Cursor;

public class ShoppingItemMapper {

    /**
     * All four columns are flagged non-null, _id included.
     */
    public enum ShoppingItemColumn implements Column{
        _id("INTEGER", true, false),
        product_id("INTEGER", false, false),
        quantity("INTEGER", false, false),
        done("INTEGER", false, false);


        private final boolean primaryKey;
        private final boolean nullable;
        private final String type;

        ShoppingItemColumn(String type, boolean primaryKey, boolean nullable) {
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

    public static SelectionKey fromCursor(Cursor c) {
        SelectionKey selectionKey = new SelectionKey();
        selectionKey.setId(c.getLong(c.getColumnIndex(ShoppingItemColumn._id.name())));
        selectionKey.setProductId(c.getLong(c.getColumnIndex(ShoppingItemColumn.product_id.name())));
        selectionKey.setQuantity(c.getInt(c.getColumnIndex(ShoppingItemColumn.quantity.name())));
        // Only a stored 1 counts as selected; 0 or any other number reads as not selected.
        selectionKey.setSelected(c.getInt(c.getColumnIndex(ShoppingItemColumn.done.name())) == 1);

        return selectionKey;
    }

    /**
     * Leaves out _id so SQLite assigns it on insert; isSelected() is put as a Boolean, which is
     * stored as 1 or 0 for fromCursor to read back.
     */
    public static ContentValues toContentValues(SelectionKey selectionKey) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ShoppingItemColumn.product_id.name(), selectionKey.getProductId());
        contentValues.put(ShoppingItemColumn.quantity.name(), selectionKey.getQuantity());
        contentValues.put(ShoppingItemColumn.done.name(), selectionKey.isSelected());

        return contentValues;
    }

}
