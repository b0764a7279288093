/*
 * Runs the app's background sync in three independent stages. The first backs up products, prices,
 * pictures, bills and history for a stored account that has a purchase. The second uploads the
 * user's unsynched barcoded prices when sharing is on. The third, at most once every three days,
 * downloads other prices for the user's barcoded products. The constructor builds the stores,
 * preferences and HTTP client, and the two setters can replace the client and product store. Each
 * stage has its own try block, so a failure is logged and tracked and the later stages still run.
 */
package abid.pricereminder.synch;

import abid.pricereminder.data.AccountView;
import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.BillingStore;
import abid.pricereminder.data.HistoryQuery;
import abid.pricereminder.data.LocaleStore;
import abid.pricereminder.data.Preferences;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Category;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.purchase.DefaultHttpService;
import abid.pricereminder.purchase.HttpClient;
import abid.pricereminder.store.local.AccountPreferences;
import abid.pricereminder.store.local.LocalePreferences;
import abid.pricereminder.store.local.PurchaseStoreFactory;
import abid.pricereminder.store.local.SyncPreferences;
import abid.pricereminder.utils.AnalyticsTracker;
import abid.pricereminder.utils.FormatUtils;
import abid.pricereminder.common.api.product.ProductUpdateRequest;
import abid.pricereminder.common.api.product.ProductUpdateResponse;
import abid.pricereminder.common.api.product.ProductUploadRequest;
import abid.pricereminder.common.api.product.ProductUploadResponse;
import abid.pricereminder.common.model.JsonPrice;
import abid.pricereminder.common.model.JsonProduct;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "SyncAdapter";

    /**
     * One Gson instance serialises every request and parses every response.
     */
    private final Gson gson = new Gson();

    /**
     * 259,200,000 ms is 3 × 24 × 60 × 60 × 1000, the shortest allowed gap between two price
     * downloads.
     */
    private static final int SYNC_TIME_DELAY = 259200000; // 3 days

    /**
     * These paths are passed to the HTTP client's post. The upload path sends the user's own
     * prices and the update path fetches prices for the user's barcodes.
     */
    private static final String URL_UPLOAD = "/product/upload";
    private static final String URL_UPDATE = "/product/update";

    private AppDao productDao;
    private Preferences syncDao;
    private LocaleStore localeDao;
    private HttpClient httpService;
    private AccountManager accountManager;
    private BillingStore subscriptionDao;
    private AccountView accountDao;

    private Context context;

    /**
     * Every collaborator is built from the given context. setHttpService and setProductDao can
     * swap two of them afterwards.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;

        accountManager = AccountManager.get(context);
        productDao = new ProductStore(context);
        localeDao = new LocalePreferences(context);
        httpService = new DefaultHttpService(context);
        syncDao = new SyncPreferences(context);
        accountDao = new AccountPreferences(context);
        subscriptionDao = PurchaseStoreFactory.create(context);
    }

    public void setHttpService(HttpClient httpService) {
        this.httpService = httpService;
    }

    public void setProductDao(AppDao productDao) {
        this.productDao = productDao;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Log.d(TAG, "Synching account [" + account.name + "]");

        // The backup time is read before either backup step starts. It is advanced to the time
        // captured here only when both steps finish without throwing, so a failed run keeps the
        // old mark.
        if (canBackup(extras)) {
            try {
                long currentTime = System.currentTimeMillis();
                long lastBackupTime = syncDao.getBackupLastTime();
                backupProduct(lastBackupTime);
                backupBill(lastBackupTime);
                syncDao.setBackupLastTime(currentTime);
            } catch (Exception e) {
                Log.e(TAG, "Error occurred whilst backing up", e);
                AnalyticsTracker.trackException(context, e);
            }
        }

        // This runs whether or not the backup failed; only the share setting gates it.
        if (syncDao.isShareDataEnabled()) {
            try {
                uploadBarcodedPrices();
            } catch (Exception e) {
                Log.e(TAG, "Error occurred whilst uploading data", e);
                AnalyticsTracker.trackException(context, e);
            }
        }

        if (syncDao.isPriceEnabled()) {
            try {
                long currentTime = System.currentTimeMillis();
                long lastPriceTime = syncDao.getPriceLastTime();
                // Example: with the last download at T, the next one runs only once the clock
                // passes T + 259,200,000 ms. The new mark is written after updateProductPrices
                // returns, so a throwing download keeps the old mark and is tried again on the
                // next sync.
                if (currentTime > lastPriceTime + SYNC_TIME_DELAY) {
                    updateProductPrices(lastPriceTime);
                    syncDao.setPriceLastTime(System.currentTimeMillis());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error occurred whilst retrieving data", e);
                AnalyticsTracker.trackException(context, e);
            }
        }

        Log.d(TAG, "Finished synching account.");
    }

    /**
     * Backup needs all three: either the "force" extra set by an on-demand sync or the backup
     * setting, plus a stored account, plus a purchase reported by the billing store.
     */
    private boolean canBackup(Bundle extras) {
        return (extras.getBoolean("force", false) || syncDao.isBackupEnabled())
                && accountDao.getAccount() != null
                && subscriptionDao.hasAnyPurchase();
    }

    /**
     * Products go first, then prices, then pictures. The picture service is the only one not given
     * the last backup time.
     */
    private void backupProduct(long lastBackupTime) {
        Log.d(TAG, "Executing backupProduct");
        new BackupProductService(context, accountDao.getAccount(), lastBackupTime).backup();
        new BackupPriceService(context, accountDao.getAccount(), lastBackupTime).backup();
        new BackupPictureService(context, accountDao.getAccount()).backup();
    }

    private void backupBill(long lastBackupTime) {
        Log.d(TAG, "Executing backupBill");
        new BackupBillService(context, lastBackupTime).backup();
        new BackupHistoryService(context, lastBackupTime).backup();
    }

    /**
     * Sends every barcoded product with the last sync time, then stores each price the server
     * returns against the local product with that barcode, unless that product already holds it.
     */
    private void updateProductPrices(long lastSyncTime) {
        Log.i(TAG, "Update product prices");

        AlertRecord query = new AlertRecord();
        query.setBarcoded(true);
        // The query selects barcoded products. Their barcode and barcode type are all the request
        // carries about them, besides the country and last sync time.
        List<Product> products = productDao.getProducts(query);
        AnalyticsTracker.trackEventWithValue(context, TAG, "updateProductPrices", "barcodes", products
                .size());
        // With no barcoded products no request is made, but onPerformSync still advances the price
        // time.
        if (products.size() > 0) {
            ProductUpdateRequest request = new ProductUpdateRequest();
            request.setCountryCode(localeDao.getLocale().getCountry());
            request.setLastSynchTime(lastSyncTime);
            for (Product product : products) {
                request.addProduct(product.getBarcode(), product.getBarcodeType());
            }
            String response = httpService.post(URL_UPDATE, gson.toJson(request));
            // A null result is tracked by processResult and then skipped, so local prices stay
            // unchanged.
            ProductUpdateResponse result = gson.fromJson(response, ProductUpdateResponse.class);
            processResult(result, response);

            if (result != null && result.getProducts() != null) {
                for (JsonProduct jsonProduct : result.getProducts()) {
                    String barcode = jsonProduct.getBarcode();

                    AlertRecord queryItem = new AlertRecord();
                    queryItem.setBarcode(barcode);
                    List<Product> items = productDao.getProducts(queryItem);
                    // When several local products share the barcode, only the first is updated.
                    // When none has it, the server's prices for that barcode are dropped.
                    if (items.size() > 0) {
                        Product match = items.get(0);
                        HistoryQuery heldQuery = new HistoryQuery();
                        heldQuery.setProductId(match.getId());
                        // Held prices are read once per product, before any of the downloaded
                        // prices are saved.
                        List<ShoppingItem> heldPrices = productDao.getPrices(heldQuery);
                        List<JsonPrice> jsonPrices = jsonProduct.getPrices();
                        for (JsonPrice jsonPrice : jsonPrices) {
                            ShoppingItem price = new ShoppingItem();
                            price.setProductId(match.getId());
                            price.setDateCreated(jsonPrice.getDateCreated());
                            price.setPrice(jsonPrice.getPrice());
                            price.setQuantity(jsonPrice.getQuantity());
                            price.setSpecialOffer(jsonPrice.isSpecialOffer());
                            // Weight fields are copied only when a unit value is present. A blank
                            // weight type leaves the measurement mode untouched by this code.
                            if (jsonPrice.getUnitValue() != null) {
                                price.setWeight(jsonPrice.getUnitValue());
                                price.setWeightUnit(jsonPrice.getUnitType());
                                if (FormatUtils.isNotBlank(jsonPrice.getWeightType())) {
                                    price.setMeasurementMode(jsonPrice.getWeightType());
                                }
                            }
                            // Downloaded prices are stored already synched, so
                            // uploadBarcodedPrices never sends them back to the server.
                            price.setSynched(true);

                            // Shops are matched by name. An unknown name becomes a new shop, which
                            // is saved before its id is read for the price.
                            Category shop = productDao.getShopByName(jsonPrice.getShop());
                            if (shop == null) {
                                shop = new Category();
                                shop.setName(jsonPrice.getShop());
                                productDao.saveShop(shop);
                            }
                            price.setShopId(shop.getId());

                            // Same shop, date and price: held already, as the user's own shared ones are.
                            boolean held = false;
                            // The loop keeps checking after a match because held can only turn
                            // true. Prices are compared with compareTo rather than equals.
                            for (ShoppingItem heldPrice : heldPrices) {
                                held |= heldPrice.getShopId().equals(price.getShopId())
                                        && heldPrice.getDateCreated() == price.getDateCreated()
                                        && heldPrice.getPrice().compareTo(price.getPrice()) == 0;
                            }
                            if (!held) {
                                productDao.savePrice(price);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads every unsynched price of a barcoded product, grouped by product id. It marks all the
     * queried prices synched only when the server reports success, or when there is nothing to
     * send.
     */
    public void uploadBarcodedPrices() {
        boolean success = false;
        Log.i(TAG, "Uploading new barcoded products");

        LongSparseArray<JsonProduct> jsonProducts = new LongSparseArray<>();
        HistoryQuery query = new HistoryQuery();
        query.setSynched(false);
        // Every unsynched price is queried, with or without a barcode. This same list is the one
        // marked synched on success.
        List<ShoppingItem> items = productDao.getPrices(query);
        // All shops are loaded once and looked up by id to get each price's shop name.
        LongSparseArray<Category> shopCache = productDao.getShops();
        for (ShoppingItem item : items) {
            long productId = item.getProductId();
            Product product = productDao.getProduct(productId);
            // Prices of products without a barcode are not sent. They are still marked synched on
            // success, so they are never queried again.
            if (FormatUtils.isNotBlank(product.getBarcode())) {
                // Prices are grouped by product id. For example, two unsynched prices for product
                // 5 and one for product 9 give two JsonProducts, and product 5's carries both
                // prices.
                JsonProduct jsonProduct = jsonProducts.get(productId);
                if (jsonProduct == null) {
                    jsonProduct = toJsonProduct(product);
                    jsonProducts.put(productId, jsonProduct);
                }
                jsonProduct.addPrice(toJsonPrice(item, shopCache.get(item.getShopId()).getName()));
            }
        }

        // Nothing to upload counts as success, so the queried prices are still marked synched.
        if (jsonProducts.size() == 0) {
            success = true;
        } else {
            ProductUploadRequest request = new ProductUploadRequest();
            request.setCountryCode(localeDao.getLocale().getCountry());
            for (int idx = 0; idx < jsonProducts.size(); idx++) {
                request.addProduct(jsonProducts.valueAt(idx));
            }
            String response = httpService.post(URL_UPLOAD, gson.toJson(request));
            ProductUploadResponse result = gson.fromJson(response, ProductUploadResponse.class);
            processResult(result, response);

            // A null result leaves success false, so every queried price stays unsynched and is
            // sent again on the next sync.
            if (result != null) {
                success = result.isSuccess();
            }
        }

        // Each item is saved again with its synched flag set.
        if (success) {
            for (ShoppingItem item : items) {
                item.setSynched(true);
                productDao.savePrice(item);
            }
        }
    }

    /**
     * Null means Gson produced no object from the response, and the raw response text becomes the
     * tracked exception's message. A non-null result is not inspected here.
     */
    private void processResult(Object result, String response) {
        if (result == null) {
            AnalyticsTracker.trackException(context, new IllegalStateException(response));
        }
    }

    /**
     * Only identifying fields are set: name, brand, barcode and barcode type. The caller adds the
     * prices.
     */
    private JsonProduct toJsonProduct(Product product) {
        JsonProduct jsonProduct = new JsonProduct();
        jsonProduct.setName(product.getName());
        jsonProduct.setBrand(product.getBrand());
        jsonProduct.setBarcode(product.getBarcode());
        jsonProduct.setBarcodeType(product.getBarcodeType());
        return jsonProduct;
    }

    private JsonPrice toJsonPrice(ShoppingItem price, String shop) {
        JsonPrice jsonPrice = new JsonPrice();
        jsonPrice.setPrice(price.getPrice());
        jsonPrice.setShop(shop);
        jsonPrice.setSpecialOffer(price.isSpecialOffer());
        jsonPrice.setQuantity(price.getQuantity());
        jsonPrice.setDateCreated(price.getDateCreated());
        // Unit type, unit value and weight type are sent only for prices that have a weight.
        if (price.hasWeight()) {
            jsonPrice.setUnitType(price.getWeightUnit());
            jsonPrice.setUnitValue(price.getWeight());
            jsonPrice.setWeightType(price.getMeasurementMode());
        }
        return jsonPrice;
    }
}
