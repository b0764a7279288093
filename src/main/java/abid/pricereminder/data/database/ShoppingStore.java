/*
 * Keeps shopping-list entries in the Shopping table and maps SelectionKey objects to and from rows
 * with ShoppingItemMapper. saveItem updates by id or inserts and writes the new row id back;
 * getItems filters on the done flag through queryItems, which builds the SELECT from
 * QueryCondition objects and binds their values. The other methods delete by product, clear the
 * table, test whether a product is already listed, or count rows through BaseDao.
 */
package abid.pricereminder.data.database;

import abid.pricereminder.data.AlertDao;
import abid.pricereminder.data.AlertQuery;
import abid.pricereminder.database.mapper.ShoppingItemMapper;
import abid.pricereminder.model.SelectionKey;
import abid.pricereminder.utils.QueryCondition;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShoppingStore extends BaseDao implements AlertDao {

    public ShoppingStore(Context context) {
        super(context);
    }

    /**
     * Inserts or updates a shopping item in the database.
     */
    @Override
    public void saveItem(SelectionKey item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = ShoppingItemMapper.toContentValues(item);
        if (item.getId() != null) {
            db.update("Shopping", values, ShoppingItemMapper.ShoppingItemColumn._id.name() + " = ?",
                    new String[]{String.valueOf(item.getId())});
        } else {
            // The generated id is set on the item so that the next save updates this row instead
            // of adding a duplicate.
            long id = db.insert("Shopping", null, values);
            item.setId(id);
        }
    }

    /**
     * Filters items only on the done column, using the query's done flag; returns an empty list
     * when none match.
     */
    @Override
    public List<SelectionKey> getItems(AlertQuery query) {
        List<QueryCondition> conditions = new CopyOnWriteArrayList<>();
        conditions.add(equalsFilter(ShoppingItemMapper.ShoppingItemColumn.done.name(), query.isDone()));
        // queryItems returns an open cursor, which this method closes in finally.
        Cursor cursor = queryItems(conditions);
        List<SelectionKey> items = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    SelectionKey item = ShoppingItemMapper.fromCursor(cursor);
                    items.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * The condition values are passed as selection arguments for the placeholders.
     */
    private Cursor queryItems(List<QueryCondition> conditions) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append("Shopping");
        appendWhereClause(query, conditions);
        // The same conditions list produces the clause and its arguments, so placeholders and
        // values line up.
        return db.rawQuery(query.toString(), toSelectionArgs(conditions));
    }


    @Override
    public void deleteByProduct(long productId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every Shopping row for the product, however many there are; when nothing
        // matches, nothing is deleted.
        db.delete("Shopping", ShoppingItemMapper.ShoppingItemColumn.product_id.name() + " = ?",
                new String[]{String.valueOf(productId)});
    }

    @Override
    public void clearItems() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete("Shopping", null, null);
    }

    @Override
    public boolean containsProduct(long productId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "SELECT * FROM Shopping"
                + " WHERE " + ShoppingItemMapper.ShoppingItemColumn.product_id.name() + " = " + productId;
        Cursor cursor = db.rawQuery(query, null);
        try {
            // True as soon as at least one row exists for the product; the row's columns are never
            // read.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the total number of shopping items in the database.
     */
    @Override
    public int countItems() {
        return countRows("Shopping");
    }
}
