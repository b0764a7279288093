/*
 * Maps between ShoppingItem objects and rows of a price table, with one column per PriceColumn
 * constant whose name is the SQL column name. Price and weight are kept as exact decimal text and
 * flags as 0/1 integers. The weight's unit and mode are read back only when a weight is present.
 * toContentValues leaves out _id, so the same values serve an insert or an update.
 */
package abid.pricereminder.database.mapper;

import abid.pricereminder.model.ShoppingItem;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;

public class PriceMapper {

    /**
     * Constructor arguments are SQL type, primary-key flag and nullable flag; every column here,
     * _id included, is flagged nullable.
     */
    public enum PriceColumn implements Column{
        _id("INTEGER", true, true),
        product_id("INTEGER", false, true),
        shop_id("INTEGER", false, true),
        price("TEXT", false, true),
        unit_value("TEXT", false, true),
        unit_type("TEXT", false, true),
        weight_type("TEXT", false, true),
        quantity("INTEGER", false, true),
        synched("INTEGER", false, true),
        special_offer("INTEGER", false, true),
        notes("TEXT", false, true),
        backup_id("TEXT", false, true),
        date_created("INTEGER", false, true),
        date_modified("INTEGER", false, true);

        private final boolean primaryKey;
        private final boolean nullable;
        private final String type;

        PriceColumn(String type, boolean primaryKey, boolean nullable) {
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

    public static ShoppingItem fromCursor(Cursor c) {
        ShoppingItem price = new ShoppingItem();
        price.setId(c.getLong(c.getColumnIndex(PriceColumn._id.name())));
        price.setProductId(c.getLong(c.getColumnIndex(PriceColumn.product_id.name())));
        price.setShopId(c.getLong(c.getColumnIndex(PriceColumn.shop_id.name())));
        // new BigDecimal on the stored text gives back the exact value written, scale included:
        // "2.50" reads as 2.50, not 2.5. A NULL price throws NullPointerException.
        price.setPrice(new BigDecimal(c.getString(c.getColumnIndex(PriceColumn.price.name()))));
        String unitValue = c.getString(c.getColumnIndex(PriceColumn.unit_value.name()));
        // Without a stored weight, unit and mode keep ShoppingItem's defaults even if their
        // columns hold values.
        if (unitValue != null) {
            price.setWeight(new BigDecimal(unitValue));
            price.setWeightUnit(c.getString(c.getColumnIndex(PriceColumn.unit_type.name())));
            String weightMode = c.getString(c.getColumnIndex(PriceColumn.weight_type.name()));
            // A NULL mode keeps the item's default measurement mode instead of setting null.
            if (weightMode != null) {
                price.setMeasurementMode(weightMode);
            }
        }
        price.setQuantity(c.getInt(c.getColumnIndex(PriceColumn.quantity.name())));
        // ContentValues stores true as 1, so only a stored 1 reads as true; any other value reads
        // as false.
        price.setSynched(c.getInt(c.getColumnIndex(PriceColumn.synched.name())) == 1);
        price.setSpecialOffer(c.getInt(c.getColumnIndex(PriceColumn.special_offer.name())) == 1);
        price.setNotes(c.getString(c.getColumnIndex(PriceColumn.notes.name())));
        price.setBackupId(c.getString(c.getColumnIndex(PriceColumn.backup_id.name())));
        price.setDateCreated(c.getLong(c.getColumnIndex(PriceColumn.date_created.name())));
        price.setDateModified(c.getLong(c.getColumnIndex(PriceColumn.date_modified.name())));

        return price;
    }

    public static ContentValues toContentValues(ShoppingItem price) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PriceColumn.product_id.name(), price.getProductId());
        contentValues.put(PriceColumn.shop_id.name(), price.getShopId());
        // toPlainString never uses exponent notation, so a value of 1E+2 is stored as "100";
        // getPrice() must not be null.
        contentValues.put(PriceColumn.price.name(), price.getPrice().toPlainString());
        // A missing weight is written as NULL, which fromCursor uses to skip the unit and mode.
        contentValues.put(PriceColumn.unit_value.name(), price.getWeight()!=null?price.getWeight().toPlainString():null);
        contentValues.put(PriceColumn.unit_type.name(), price.getWeightUnit());
        contentValues.put(PriceColumn.weight_type.name(), price.getMeasurementMode());
        contentValues.put(PriceColumn.quantity.name(), price.getQuantity());
        contentValues.put(PriceColumn.synched.name(), price.isSynched());
        contentValues.put(PriceColumn.special_offer.name(), price.isSpecialOffer());
        contentValues.put(PriceColumn.notes.name(), price.getNotes());
        contentValues.put(PriceColumn.backup_id.name(), price.getBackupId());
        contentValues.put(PriceColumn.date_created.name(), price.getDateCreated());
        contentValues.put(PriceColumn.date_modified.name(), price.getDateModified());
        return contentValues;
    }

}
