/*
 * Converts PriceEntry objects to and from bill rows. toValues flattens an entry into ContentValues
 * without its _id, and fromCursor rebuilds an entry from the cursor's current row. The amount is
 * stored as text, written with toPlainString and parsed back with the BigDecimal string
 * constructor, so its digits and scale survive the round trip: 2.50 is stored as "2.50" and read
 * back with scale 2. BillColumns gives each column's SQL type and flags.
 */
package abid.pricereminder.database.mapper;

import abid.pricereminder.model.PriceEntry;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;

/**
 * Maps PriceEntry objects to and from bill history rows.
 */
public class BillMapper {

    public static PriceEntry fromCursor(Cursor cursor) {
        PriceEntry priceEntry = new PriceEntry();
        priceEntry.setId(cursor.getLong(cursor.getColumnIndex(BillColumns._id.name())));
        priceEntry.setBillId(cursor.getLong(cursor.getColumnIndex(BillColumns.bill_id.name())));
        priceEntry.setCompany(cursor.getString(cursor.getColumnIndex(BillColumns.company.name())));
        // If the amount text is null or not numeric, the BigDecimal constructor throws instead of
        // returning an entry.
        priceEntry.setAmount(new BigDecimal(cursor.getString(cursor.getColumnIndex(BillColumns.amount.name()))));
        priceEntry.setNotes(cursor.getString(cursor.getColumnIndex(BillColumns.notes.name())));
        priceEntry.setBackupId(cursor.getString(cursor.getColumnIndex(BillColumns.backup_id.name())));
        priceEntry.setDateCreated(cursor.getLong(cursor.getColumnIndex(BillColumns.date_created.name())));
        priceEntry.setDateModified(cursor.getLong(cursor.getColumnIndex(BillColumns.date_modified.name())));
        return priceEntry;
    }

    public static ContentValues toValues(PriceEntry priceEntry) {
        ContentValues values = new ContentValues();
        values.put(BillColumns.bill_id.name(), priceEntry.getBillId());
        values.put(BillColumns.company.name(), priceEntry.getCompany());
        // toPlainString avoids exponent notation, so an amount of 1E+3 is stored as "1000", which
        // the reader parses back without trouble.
        values.put(BillColumns.amount.name(), priceEntry.getAmount().toPlainString());
        values.put(BillColumns.notes.name(), priceEntry.getNotes());
        values.put(BillColumns.backup_id.name(), priceEntry.getBackupId());
        values.put(BillColumns.date_created.name(), priceEntry.getDateCreated());
        values.put(BillColumns.date_modified.name(), priceEntry.getDateModified());
        return values;
    }

    /**
     * Column definitions as (SQL type, primary key, nullable).
     */
    public enum BillColumns implements Column {
        _id("INTEGER", true, true),
        bill_id("INTEGER", false, true),
        company("TEXT", false, true),
        /**
         * TEXT keeps the amount exactly as toPlainString wrote it, with no conversion to a
         * floating-point number.
         */
        amount("TEXT", false, true),
        notes("TEXT", false, true),
        backup_id("TEXT", false, true),
        date_created("INTEGER", false, true),
        date_modified("INTEGER", false, true);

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

        BillColumns(String sqlType, boolean primaryKey, boolean nullable) {
            this.sqlType = sqlType;
            this.primaryKey = primaryKey;
            this.nullable = nullable;
        }
    }

}
