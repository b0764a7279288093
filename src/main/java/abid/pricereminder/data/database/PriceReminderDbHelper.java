/*
 * Opens the app's SQLite database file and builds or migrates its schema. onCreate makes all ten
 * tables at once from the column enums of the mappers. onUpgrade brings an older file forward one
 * guarded step at a time, each step tied to the version that introduced it. Every table is created
 * through createTable, which turns a column array into a CREATE TABLE statement, and getInstance
 * hands out one shared helper per process.
 */
package abid.pricereminder.data.database;

import abid.pricereminder.database.mapper.BackupDeletedMapper;
import abid.pricereminder.database.mapper.BackupMapper;
import abid.pricereminder.database.mapper.BillMapper;
import abid.pricereminder.database.mapper.CategoryMapper;
import abid.pricereminder.database.mapper.Column;
import abid.pricereminder.database.mapper.PriceMapper;
import abid.pricereminder.database.mapper.ProductMapper;
import abid.pricereminder.database.mapper.ReminderMapper;
import abid.pricereminder.database.mapper.ShopMapper;
import abid.pricereminder.database.mapper.ShoppingItemMapper;
import abid.pricereminder.database.mapper.StatusMapper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PriceReminderDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "price_reminder.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files; a schema change
     * needs a new guarded step there and the same change in onCreate, because fresh installs run
     * only onCreate.
     */
    private static final int SCHEMA_VERSION = 8;

    /**
     * synchronized so that two threads calling at once cannot both see null and build two helpers.
     */
    public static synchronized PriceReminderDbHelper getInstance(final Context context) {

        if (instance == null) {
            // The application context is kept instead of the caller's, so the long-lived helper
            // does not hold on to a short-lived context such as an activity.
            instance = new PriceReminderDbHelper(context.getApplicationContext());
        }

        return instance;
    }

    private static PriceReminderDbHelper instance;

    public PriceReminderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // A fresh install runs only this method, so the list must already hold every table of the
        // latest schema version.
        createTable(db, "Product", ProductMapper.ProductColumn.values());
        createTable(db, "Price", PriceMapper.PriceColumn.values());
        createTable(db, "Shopping", ShoppingItemMapper.ShoppingItemColumn.values());
        createTable(db, "Shop", ShopMapper.ShopColumn.values());
        createTable(db, "Category", CategoryMapper.CategoryColumns.values());
        createTable(db, "BackupDeletedTable", BackupDeletedMapper.BackupColumn.values());
        createTable(db, "BackupPictureTable", StatusMapper.StatusColumns.values());
        createTable(db, "Bill", ReminderMapper.ReminderColumns.values());
        createTable(db, "BillHistory", BillMapper.BillColumns.values());
        createTable(db, "BillBackupDeletedTable", BackupMapper.BackupColumns.values());
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        Log.d("DatabaseHandler", "onUpgrade oldversion [" + oldVersion + "] newVerison [" + newVersion + "]");

        // The guards are separate ifs, not else-ifs, so an old file runs every later step in turn:
        // for example oldVersion 5 runs the blocks for below 6, 7 and 8, adding
        // BackupPictureTable, the weight_type column and the three bill tables.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE Product ADD COLUMN " + ProductMapper.ProductColumn.brand + " TEXT");
        }

        if (oldVersion < 3) {
            // createTable issues a plain CREATE TABLE, so each table is created in exactly one
            // upgrade step, the one for the version that introduced it.
            createTable(db, "Category", CategoryMapper.CategoryColumns.values());
            db.execSQL("ALTER TABLE Product ADD COLUMN "
                    + ProductMapper.ProductColumn.category_id + " INTEGER");
        }

        if (oldVersion < 4) {
            createTable(db, "BackupDeletedTable", BackupDeletedMapper.BackupColumn.values());
            db.execSQL("ALTER TABLE Product ADD COLUMN " + ProductMapper.ProductColumn.backup_id + " TEXT");
            db.execSQL("ALTER TABLE Product ADD COLUMN " + ProductMapper.ProductColumn.date_modified + " INTEGER");
            db.execSQL("ALTER TABLE Price ADD COLUMN " + PriceMapper.PriceColumn.backup_id + " TEXT");
            db.execSQL("ALTER TABLE Price ADD COLUMN " + PriceMapper.PriceColumn.date_modified + " INTEGER");
        }

        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE Price ADD COLUMN " + PriceMapper.PriceColumn.notes + " TEXT");
            db.execSQL("ALTER TABLE Price ADD COLUMN "
                    + PriceMapper.PriceColumn.special_offer + " INTEGER");
        }

        if (oldVersion < 6) {
            createTable(db, "BackupPictureTable", StatusMapper.StatusColumns.values());
        }

        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE Price ADD COLUMN "
                    + PriceMapper.PriceColumn.weight_type + " TEXT");
        }

        if (oldVersion < 8) {
            createTable(db, "Bill", ReminderMapper.ReminderColumns.values());
            createTable(db, "BillHistory", BillMapper.BillColumns.values());
            createTable(db, "BillBackupDeletedTable", BackupMapper.BackupColumns.values());
        }
    }

    private void createTable(final SQLiteDatabase db, final String tableName, final Column[] columns) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(tableName).append(" (");
        // Example: a primary-key column _id that is not nullable and a nullable column name give
        // CREATE TABLE T (_id followed by its type, primary key autoincrement not null, then name
        // followed by its type), with the types coming from getType.
        int colIndex = 0;
        for (Column column : columns) {
            colIndex++;
            sb.append(column.name()).append(" ").append(column.getType());
            sb.append((column.isPrimaryKey()) ? " primary key autoincrement" : "");
            // Every column that is not nullable gets not null.
            sb.append((column.isNullable()) ? "" : " not null");
            // colIndex equals the array length only after the last column, so commas go between
            // columns and none comes before the closing parenthesis.
            if (columns.length != colIndex) {
                sb.append(", ");
            }
        }
        sb.append(")");
        db.execSQL(sb.toString());
    }
}
