/*
 * Keeps bills in the Bill table and their history entries in BillHistory. The save methods first
 * stamp an already saved object with the current time and update its row by _id; a new object is
 * inserted and gets the new row id back. Reads build a SELECT through two private query builders,
 * always sorted by ascending _id, and map each row; single-item loads return the first mapped row
 * or null. Deleting a bill also removes its history rows.
 */
package abid.pricereminder.data.database;

import abid.pricereminder.data.DateRange;
import abid.pricereminder.data.PriceDao;
import abid.pricereminder.database.mapper.BillMapper;
import abid.pricereminder.database.mapper.ReminderMapper;
import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.utils.QueryCondition;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BillDao extends BaseDao implements PriceDao {

    public BillDao(final Context context) {
        super(context);
    }

    @Override
    public void saveBill(final Reminder reminder) {
        // Only a bill that was saved before gets its modified time set to now, and this happens
        // before mapping so that the new time is part of the update.
        if (reminder.getId() != null) {
            reminder.setDateModified(System.currentTimeMillis());
        }
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        final ContentValues values = ReminderMapper.toValues(reminder);
        if (reminder.getId() != null) {
            database.update("Bill", values, ReminderMapper.ReminderColumns._id.name() + " = ?",
                    new String[]{String.valueOf(reminder.getId())});
        } else {
            // insert returns the new row id, or -1 on failure, and that value becomes the bill's
            // id.
            reminder.setId(database.insert("Bill", null, values));
        }
    }

    @Override
    public Reminder loadBill(final long billId) {
        // With a bill id, at most the matching row is read; rows come sorted by ascending _id.
        final Cursor cursor = queryBills(billId);
        List<Reminder> results = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    results.add(ReminderMapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        // No matching row gives null rather than an exception.
        return (!results.isEmpty()) ? results.get(0) : null;
    }

    @Override
    public List<Reminder> getAllBills() {
        // Passing null leaves out the id condition, so every bill is read in ascending _id order.
        final Cursor cursor = queryBills(null);
        List<Reminder> results = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    results.add(ReminderMapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return results;
    }

    @Override
    public void deleteBill(final Reminder reminder) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        // History rows are removed by bill_id before the bill itself, so no history entry is left
        // pointing at a bill that no longer exists.
        database.delete("BillHistory",
                BillMapper.BillColumns.bill_id.name() + " = ?",
                new String[]{String.valueOf(reminder.getId())});

        database.delete("Bill", ReminderMapper.ReminderColumns._id.name() + " = ?",
                new String[]{String.valueOf(reminder.getId())});
    }

    @Override
    public void saveBillHistory(final PriceEntry priceEntry) {
        if (priceEntry.getId() != null) {
            // As with bills, only an existing entry gets its modified time set to now; a new entry
            // keeps the value it came with.
            priceEntry.setDateModified(System.currentTimeMillis());
        }
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        final ContentValues values = BillMapper.toValues(priceEntry);
        if (priceEntry.getId() != null) {
            database.update("BillHistory", values, BillMapper.BillColumns._id.name() + " = ?",
                    new String[]{String.valueOf(priceEntry.getId())});
        }
        else {
            // The new row id becomes the entry's id, so the next save of this object takes the
            // update branch.
            priceEntry.setId(database.insert("BillHistory", null, values));
        }
    }

    @Override
    public List<PriceEntry> getBillHistories(final DateRange dateRange) {
        // Both history reads share queryBillHistory; this one keeps every matching row in
        // ascending _id order.
        final Cursor cursor = queryBillHistory(dateRange);
        List<PriceEntry> results = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    results.add(BillMapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return results;
    }

    @Override
    public PriceEntry getBillHistory(final DateRange dateRange) {
        final Cursor cursor = queryBillHistory(dateRange);
        List<PriceEntry> results = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    results.add(BillMapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        // Because the query sorts by ascending _id, this is the matching entry with the lowest id,
        // or null when none match.
        return (!results.isEmpty()) ? results.get(0) : null;
    }

    @Override
    public void deleteBillHistory(final PriceEntry priceEntry) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Only the one entry with this id is removed; the bill and its other history rows stay.
        database.delete("BillHistory", BillMapper.BillColumns._id.name() + " = ?",
                new String[]{String.valueOf(priceEntry.getId())});
    }

    @Override
    public int countBills() {
        // Counting is handed to the inherited countRows with the Bill table name.
        return countRows("Bill");
    }

    private Cursor queryBillHistory(final DateRange dateRange) {
        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        final List<QueryCondition> filters = new ArrayList<>();
        // A DateRange holds the history row id and the bill id, not a time span.
        filters.add(equalsFilter(BillMapper.BillColumns._id.name(), dateRange.getHistoryId()));
        // appendWhereClause and toSelectionArgs both read this same filter list, so the values
        // line up with the clause's placeholders in order.
        filters.add(equalsFilter(BillMapper.BillColumns.bill_id.name(), dateRange.getBillId()));

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append("BillHistory");
        appendWhereClause(sb, filters);
        // Sorting by ascending _id is what makes the first row the one with the lowest id for
        // getBillHistory.
        sb.append(" ORDER BY ").append(BillMapper.BillColumns._id.name()).append(" ASC");
        return database.rawQuery(sb.toString(), toSelectionArgs(filters));
    }

    private Cursor queryBills(final Long billId) {
        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        final List<QueryCondition> filters = new ArrayList<>();
        // A null billId adds no condition, which is how getAllBills reads the whole table.
        if (billId != null) {
            filters.add(equalsFilter(ReminderMapper.ReminderColumns._id.name(), billId));
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append("Bill");
        appendWhereClause(sb, filters);
        sb.append(" ORDER BY ").append(ReminderMapper.ReminderColumns._id.name()).append(" ASC");
        return database.rawQuery(sb.toString(), toSelectionArgs(filters));
    }
}
