/*
 * Reads and writes products, prices, shops and categories in the app's SQLite tables through the
 * dbHelper inherited from BaseDao, converting between model objects and rows with the per-table
 * mappers. Each save method picks update or insert by whether the object already has an id, and an
 * insert writes the new row id back onto the object so a second save of it updates instead of
 * inserting again. List queries build a SELECT whose WHERE clause and bound arguments both come
 * from one list of QueryCondition filters; every cursor row is then mapped, and the cursor is
 * closed in a finally block. Deleting a product, shop or category also deletes or reassigns rows
 * that point at it.
 */
package abid.pricereminder.data.database;

import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.HistoryQuery;
import abid.pricereminder.data.NamedRef;
import abid.pricereminder.database.mapper.CategoryMapper;
import abid.pricereminder.database.mapper.PriceMapper;
import abid.pricereminder.database.mapper.ProductMapper;
import abid.pricereminder.database.mapper.ShopMapper;
import abid.pricereminder.model.Category;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.model.Store;
import abid.pricereminder.utils.QueryCondition;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * No fields are declared here; each method asks dbHelper for a database on every call.
 */
public class ProductStore extends BaseDao implements AppDao {

    /**
     * The context goes to BaseDao, which provides the dbHelper that every method below uses.
     */
    public ProductStore(Context context) {
        super(context);
    }

    /**
     * Saves a product to the database; an existing product is stamped with the current time first.
     */
    @Override
    public void saveProduct(Product product) {
        // Only a product that already has an id gets a fresh modified time; a new product keeps
        // whatever time it came with.
        if (product.getId() != null) {
            // The time is stamped before mapping so that it ends up in the ContentValues written
            // below.
            product.setDateModified(System.currentTimeMillis());
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = ProductMapper.toContentValues(product);
        if (product.getId() != null) {
            // The update matches on _id and its returned row count is ignored, so an id with no
            // matching row changes nothing and inserts nothing.
            db.update("Product", values, ProductMapper.ProductColumn._id.name() + " = ?",
                    new String[]{String.valueOf(product.getId())});
        } else {
            // insert returns the new row id, or -1 when the row cannot be added, and that value
            // becomes the product's id.
            long id = db.insert("Product", null, values);
            product.setId(id);
        }
    }

    /**
     * Inserts or updates a price in the database.
     */
    @Override
    public void savePrice(ShoppingItem price) {
        // Same insert-or-update rule as saveProduct, but no modified time is stamped here.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = PriceMapper.toContentValues(price);
        if (price.getId() != null) {
            db.update("Price", values, PriceMapper.PriceColumn._id.name() + " = ?",
                    new String[]{String.valueOf(price.getId())});
        } else {
            // The new id is copied onto the price so that saving the same object again updates
            // this row.
            long id = db.insert("Price", null, values);
            price.setId(id);
        }
    }

    /**
     * Inserts or updates a shop in the database.
     */
    @Override
    public void saveShop(Category shop) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = ShopMapper.toContentValues(shop);
        // Shops go through ShopMapper into the Shop table, while categories use
        // CategoryMapper and the Category table.
        if (shop.getId() != null) {
            db.update("Shop", values, ShopMapper.ShopColumn._id.name() + " = ?",
                    new String[]{String.valueOf(shop.getId())});
        } else {
            long id = db.insert("Shop", null, values);
            // Writing the id back makes a later save of this shop take the update branch.
            shop.setId(id);
        }
    }

    /**
     * Inserts or updates a category in the database.
     */
    @Override
    public void saveCategory(Store category) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the name is mapped, so an update rewrites just the name and an insert leaves _id
        // for SQLite to assign.
        ContentValues values = CategoryMapper.toValues(category);
        if (category.getId() != null) {
            db.update("Category", values, CategoryMapper.CategoryColumns._id.name() + " = ?",
                    new String[]{String.valueOf(category.getId())});
        } else {
            long id = db.insert("Category", null, values);
            category.setId(id);
        }
    }

    /**
     * Maps every row of queryProducts in the query's order, by name ascending; when nothing
     * matches, moveToFirst is false and an empty list is returned. The finally block closes the
     * cursor even if mapping a row throws.
     */
    @Override
    public List<Product> getProducts(AlertRecord query) {
        Cursor cursor = queryProducts(query);
        List<Product> products = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Product product = ProductMapper.fromCursor(cursor);
                    products.add(product);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return products;
    }

    /**
     * Same read loop as getProducts, run over queryPrices, so the list holds the newest
     * date_created first.
     */
    @Override
    public List<ShoppingItem> getPrices(HistoryQuery historyQuery) {
        Cursor cursor = queryPrices(historyQuery);
        List<ShoppingItem> prices = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    ShoppingItem price = PriceMapper.fromCursor(cursor);
                    prices.add(price);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return prices;
    }

    /**
     * Each filter value that is set narrows the query on id, product and synched; the values are
     * passed as bound arguments.
     */
    private Cursor queryPrices(HistoryQuery query) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<QueryCondition> conditions = new ArrayList<>();
        // The WHERE clause and the selection arguments are both built from this one list, so
        // clause and arguments stay in step.
        conditions.add(equalsFilter(PriceMapper.PriceColumn._id.name(), query.getId()));
        conditions.add(equalsFilter(PriceMapper.PriceColumn.product_id.name(), query.getProductId()));
        conditions.add(equalsFilter(PriceMapper.PriceColumn.synched.name(), query.getSynched()));

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT * FROM ").append("Price");
        appendWhereClause(queryBuilder, conditions);
        queryBuilder.append(" ORDER BY ").append(PriceMapper.PriceColumn.date_created.name()).append(" DESC");

        // Returns an open cursor; getPrices, its caller, closes it.
        return db.rawQuery(queryBuilder.toString(), toSelectionArgs(conditions));
    }

    /**
     * Queries with only the id set and returns a product only when exactly one row comes back;
     * zero rows, or more than one, give null.
     */
    @Override
    public Product getProduct(Long id) {
        AlertRecord query = new AlertRecord();
        query.setId(id);
        List<Product> products = getProducts(query);
        if (products.size() == 1) {
            return products.get(0);
        } else {
            return null;
        }
    }

    @Override
    public void deleteProduct(Product product) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The product row is deleted first, then every Price row whose product_id matches, so no
        // price is left for a product that no longer exists.
        db.delete("Product", ProductMapper.ProductColumn._id.name() + " = ?",
                new String[]{String.valueOf(product.getId())});
        db.delete("Price", PriceMapper.PriceColumn.product_id.name() + " = ?",
                new String[]{String.valueOf(product.getId())});
    }

    @Override
    public void deletePrice(ShoppingItem price) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("Price", PriceMapper.PriceColumn._id.name() + " = ?",
                new String[]{String.valueOf(price.getId())});
    }

    /**
     * The prices recorded against this shop are deleted by shop_id before the shop row itself is
     * deleted.
     */
    @Override
    public void deleteShop(Category shop) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("Price", PriceMapper.PriceColumn.shop_id.name() + " = ?",
                new String[]{String.valueOf(shop.getId())});
        db.delete("Shop", PriceMapper.PriceColumn._id.name() + " = ?",
                new String[]{String.valueOf(shop.getId())});
    }

    @Override
    public void deleteCategory(Store category) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("Category", CategoryMapper.CategoryColumns._id.name() + " = ?",
                new String[]{String.valueOf(category.getId())});
        // Products of the deleted category fall back to category 0
        ContentValues values = new ContentValues();
        values.put(ProductMapper.ProductColumn.category_id.name(), 0);
        // The match is on the deleted category's id, so products in other categories are
        // untouched; for example, deleting category 5 sets category_id to 0 on every product that
        // had 5.
        db.update("Product", values, ProductMapper.ProductColumn.category_id.name() + " = ?",
                new String[]{String.valueOf(category.getId())});
    }

    /**
     * The record's fields act as product filters on id, barcode and category id.
     */
    private Cursor queryProducts(AlertRecord query) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<QueryCondition> conditions = new ArrayList<>();
        // id, barcode and category id are exact-match filters; the optional barcoded flag below
        // can add a fourth condition.
        conditions.add(equalsFilter(ProductMapper.ProductColumn._id.name(), query.getId()));
        conditions.add(equalsFilter(ProductMapper.ProductColumn.barcode.name(), query.getBarcode()));
        conditions.add(equalsFilter(ProductMapper.ProductColumn.category_id.name(), query.getCategoryId()));

        // Filter on whether the product has a non-empty barcode
        if (query.getBarcoded() != null) {
            // Barcoded true keeps products whose barcode is not empty, false keeps those whose
            // barcode is empty, and null applies no barcode filter.
            conditions.add(newFilter(ProductMapper.ProductColumn.barcode.name(), "",
                    query.getBarcoded() ? QueryCondition.Operator.NOT_EQUALS : QueryCondition.Operator.EQUALS,
                    false));
        }

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT * FROM ").append("Product");
        appendWhereClause(queryBuilder, conditions);
        queryBuilder.append(" ORDER BY ").append(ProductMapper.ProductColumn.name.name()).append(" ASC");

        // Returns an open cursor; getProducts, its caller, closes it.
        return db.rawQuery(queryBuilder.toString(), toSelectionArgs(conditions));
    }

    /**
     * Rows come back ordered by name but are stored in a LongSparseArray keyed by id, which keeps
     * its keys in ascending order, so iterating it by index gives id order rather than name order.
     * A repeated id would replace the earlier entry.
     */
    @Override
    public LongSparseArray<Store> getCategories() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM Category ORDER BY " + CategoryMapper.CategoryColumns.name.name();
        Cursor cursor = db.rawQuery(sql, null);
        LongSparseArray<Store> categories = new LongSparseArray<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Store category = CategoryMapper.fromCursor(cursor);
                    categories.put(category.getId(), category);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return categories;
    }

    /**
     * Builds the shop map the same way as getCategories, keyed by id, so iterating it by index
     * also gives id order.
     */
    @Override
    public LongSparseArray<Category> getShops() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM Shop ORDER BY " + ShopMapper.ShopColumn.name.name();
        Cursor cursor = db.rawQuery(sql, null);
        LongSparseArray<Category> shops = new LongSparseArray<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Category shop = ShopMapper.fromCursor(cursor);
                    shops.put(shop.getId(), shop);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return shops;
    }

    /**
     * COLLATE NOCASE makes "Market" match a stored "market"; SQLite folds only ASCII letters this
     * way. When several rows match, only the first row the cursor returns is mapped, and no match
     * gives null.
     */
    @Override
    public Category getShopByName(String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM Shop WHERE " + ShopMapper.ShopColumn.name.name()
                + " = ? COLLATE NOCASE";
        Cursor cursor = db.rawQuery(sql, new String[]{name});
        try {
            if (cursor.moveToFirst()) {
                return ShopMapper.fromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns the first matching category, or null when no row matches; the cursor is closed
     * before either result is returned.
     */
    @Override
    public Store getCategory(NamedRef filter) {
        List<QueryCondition> conditions = new ArrayList<>();
        conditions.add(equalsFilterFlagged(CategoryMapper.CategoryColumns._id.name(), filter.getId(), true));
        conditions.add(equalsFilterFlagged(CategoryMapper.CategoryColumns.name.name(), filter.getName(), true));

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT * FROM ").append("Category");
        appendWhereClause(queryBuilder, conditions);
        queryBuilder.append(" COLLATE NOCASE");

        Cursor cursor = db.rawQuery(queryBuilder.toString(), toSelectionArgs(conditions));
        try {
            if (cursor.moveToFirst()) {
                return CategoryMapper.fromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * @return the total number of products in the database.
     */
    @Override
    public int countProducts() {
        return countRows("Product");
    }
}
