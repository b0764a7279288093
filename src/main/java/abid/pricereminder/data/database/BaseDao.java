/*
 * Base for SQLite data access objects: it holds the database helper and builds SELECT queries from
 * lists of QueryCondition. appendWhereClause writes the WHERE text, and toSelectionArgs collects
 * the values to bind. Both skip the same conditions, so each "?" lines up with one argument in
 * order. The filter factories return null for a null value, and the two builders then ignore it,
 * so callers can add optional filters without checking them first.
 */
package abid.pricereminder.data.database;

import abid.pricereminder.utils.QueryCondition;
import abid.pricereminder.utils.QueryCondition.Operator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao {
    /**
     * Obtained in the constructor from PriceReminderDbHelper.getInstance; every query below opens
     * its database through this helper.
     */
    protected final PriceReminderDbHelper dbHelper;

    public BaseDao(Context context) {
        dbHelper = PriceReminderDbHelper.getInstance(context);
    }

    protected int countRows(String table) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // count(*) always yields exactly one row, so moveToFirst needs no check; the table name is
        // concatenated into the SQL, not bound.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + table, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            // Closed in finally so the cursor is released even if reading the count throws.
            cursor.close();
        }
    }

    protected Cursor queryWithFilters(SQLiteDatabase db, String table, List<QueryCondition> conditions) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        appendWhereClause(sql, conditions);
        // An empty or all-null condition list adds no WHERE clause, so every row is selected; the
        // caller owns the returned cursor and must close it.
        return db.rawQuery(sql.toString(), toSelectionArgs(conditions));
    }

    // Null conditions are skipped; values are bound as "?"
    protected void appendWhereClause(StringBuilder sql, List<QueryCondition> conditions) {
        boolean started = false;
        // Example: [null, condition on a, condition on b] gives " WHERE a <op> AND b <op>", and a
        // " ?" follows each column whose operator takes a value.
        for(QueryCondition condition: conditions){
            if(condition == null) {
                continue;
            }
            if(!started) {
                started = true;
                sql.append(" WHERE ");
            } else {
                sql.append(" AND ");
            }
            Operator operator = condition.getOperator();
            sql.append(condition.getColumn());
            sql.append(" ");
            // The operator is written through its string form.
            sql.append(operator);

            // Operators that take no value get no placeholder, and toSelectionArgs skips them as
            // well, keeping placeholders and arguments in step.
            if(!operator.isTakesValue()) {
                continue;
            }

            sql.append(" ?");
        }
    }

    protected String[] toSelectionArgs(List<QueryCondition> conditions) {
        List<String> filterValues = new ArrayList<>();
        for(QueryCondition condition: conditions){
            if(condition == null || !condition.getOperator().isTakesValue()) {
                continue;
            }
            // Every value is bound as a string; a Boolean was already turned into 1 or 0 by
            // newFilter, so true binds as "1".
            filterValues.add(String.valueOf(condition.getValue()));
        }
        return filterValues.toArray(new String[filterValues.size()]);
    }

    protected QueryCondition isNullFilter(String column) {
        // The empty value only keeps newFilter from returning null, so the condition stays in the
        // list.
        return newFilter(column, "", Operator.IS_NULL, false);
    }

    protected QueryCondition equalsFilter(String column, Object searchValue) {
        return newFilter(column, searchValue, Operator.EQUALS, false);
    }

    protected QueryCondition equalsFilterFlagged(String column, Object searchValue, boolean numericFlag) {
        return newFilter(column, searchValue, Operator.EQUALS, numericFlag);
    }

    // Returns null for a null value, so the condition is left out of the query
    protected QueryCondition newFilter(String column, Object searchValue, Operator operator, boolean numericFlag) {
        if(searchValue == null) {
            return null;
        } else if(searchValue instanceof Boolean) {
            // Booleans are turned into integers, so true becomes 1 and false becomes 0 before
            // binding.
            return new QueryCondition(column, boolToInt((Boolean)searchValue), operator, numericFlag);
        } else {
            return new QueryCondition(column, searchValue, operator, numericFlag);
        }
    }

    private int boolToInt(boolean searchValue) {
        return searchValue ? 1 : 0;
    }
}
