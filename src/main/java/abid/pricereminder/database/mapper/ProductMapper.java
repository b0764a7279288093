/*
 * Converts Product objects to and from rows of a product table, looking up each field by its
 * ProductColumn name. fromCursor fills every field, including _id. toContentValues writes every
 * field but _id, so it fits both an insert and an update that keeps the row's key.
 */
package abid.pricereminder.database.mapper;

import abid.pricereminder.model.Product;

import android.content.ContentValues;
import android.database.Cursor;

public class ProductMapper {

    /**
     * Every column, the primary key included, is flagged nullable; the flags are exposed through
     * Column and are not read in this class.
     */
    public enum ProductColumn implements Column{
        _id("INTEGER", true, true),
        name("TEXT", false, true),
        brand("TEXT", false, true),
        barcode("TEXT", false, true),
        barcode_type("TEXT", false, true),
        category_id("INTEGER", false, true),
        backup_id("TEXT", false, true),
        date_modified("INTEGER", false, true);

        private final boolean primaryKey;
        private final boolean nullable;
        private final String type;

        ProductColumn(String type, boolean primaryKey, boolean nullable) {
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

    /**
     * Any change here must also be made in toContentValues.
     */
    public static Product fromCursor(Cursor c) {
        Product product = new Product();
        // getColumnIndex returns -1 for a name the cursor lacks, so the query must select every
        // column read below.
        product.setId(c.getLong(c.getColumnIndex(ProductColumn._id.name())));
        product.setName(c.getString(c.getColumnIndex(ProductColumn.name.name())));
        product.setBrand(c.getString(c.getColumnIndex(ProductColumn.brand.name())));
        product.setBarcode(c.getString(c.getColumnIndex(ProductColumn.barcode.name())));
        product.setBarcodeType(c.getString(c.getColumnIndex(ProductColumn.barcode_type.name())));
        // getLong on a NULL column returns 0, so a missing category id reads as 0.
        product.setCategoryId(c.getLong(c.getColumnIndex(ProductColumn.category_id.name())));
        product.setBackupId(c.getString(c.getColumnIndex(ProductColumn.backup_id.name())));
        product.setDateModified(c.getLong(c.getColumnIndex(ProductColumn.date_modified.name())));
        return product;
    }

    /**
     * A null String, such as a missing brand or barcode, is put as SQL NULL.
     */
    public static ContentValues toContentValues(Product product) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ProductColumn.name.name(), product.getName());
        contentValues.put(ProductColumn.brand.name(), product.getBrand());
        contentValues.put(ProductColumn.barcode.name(), product.getBarcode());
        contentValues.put(ProductColumn.barcode_type.name(), product.getBarcodeType());
        contentValues.put(ProductColumn.category_id.name(), product.getCategoryId());
        contentValues.put(ProductColumn.backup_id.name(), product.getBackupId());
        // date_modified is copied from the Product as is; nothing here stamps the current time.
        contentValues.put(ProductColumn.date_modified.name(), product.getDateModified());
        return contentValues;
    }

}
