/*
 * Backs up products in three passes, each request carrying the account: deletions recorded as
 * PRODUCT alerts, then products already backed up and modified after lastSync, then products never
 * backed up. The backup id that the add pass stores is the product key the price and picture
 * services send. Categories are loaded once in the constructor and sent by name. A null post
 * result reports the payload and throws, ending the run. Delete records are cleared, and new
 * backup ids stored, only after a successful post.
 */
package abid.pricereminder.synch;

import abid.pricereminder.data.database.BackupDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.data.LinkDao;
import abid.pricereminder.data.StoreQuery;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.model.Store;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.PriceAlert;
import abid.pricereminder.common.api.backup.product.BackupProductRequest;
import abid.pricereminder.common.api.backup.product.BackupProductResponse;
import abid.pricereminder.common.model.Account;
import abid.pricereminder.common.model.JsonProduct;
import abid.pricereminder.purchase.DefaultHttpService;
import abid.pricereminder.purchase.HttpClient;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

public class BackupProductService extends AbstractBackupService {

   private final Gson gson = new Gson();

   public BackupProductService(Context context, Account account, long lastSync) {
      super(context);
      this.account = account;
      this.lastSync = lastSync;
      backupDao = new BackupDao(context);
      productDao = new ProductStore(context);
      httpService = new DefaultHttpService(context);
      // Categories are cached once per service, so a missing category id results in a null category
      // name.
      categories = productDao.getCategories();
   }

   private static final String TAG = "BackupProductService";
   private static final String URL_DELETE = "/backup/product/delete";
   private static final String URL_UPDATE = "/backup/product/update";
   private static final String URL_ADD = "/backup/product/add";

   private final Account account;
   private final long lastSync;

   /**
    * Keyed by category id; the name of each Store value is what is sent as the category.
    */
   private final LongSparseArray<Store> categories;

   private final LinkDao backupDao;
   private final AppDao productDao;
   private final HttpClient httpService;

   /**
    * Runs delete, update, then add. A failed post throws and skips the passes after it.
    */
   public void backup() {
      executeDelete();
      executeUpdate();
      executeAdd();
   }

   private void executeDelete() {
      Log.d(TAG, "Deleting products");
      BackupProductRequest request = new BackupProductRequest();
      request.setAccount(account);
      // Deleted products are PriceAlert records of type PRODUCT; only their product backup id is
      // sent.
      List<PriceAlert> deleteList = backupDao.getDeletedByType(PriceAlert.AlertType.PRODUCT);
      Log.d(TAG, "Size:" + deleteList.size());
      if (deleteList.size() == 0) {
         return;
      }
      for (PriceAlert item : deleteList) {
         // A null or non-numeric product backup id throws here, before any request is sent.
         long id = Long.valueOf(item.getProductBackupId());
         JsonProduct product = new JsonProduct();
         product.setBackupId(id);
         request.addProduct(product);
      }
      String data = gson.toJson(request);
      String result = httpService.post(URL_DELETE, data);
      // On failure the payload is reported and the delete records stay.
      if (result == null) {
         reportException(data);
         throw new RuntimeException("Failed to backup");
      }
      // Records are cleared only after the server has accepted the deletions.
      for (PriceAlert item : deleteList) {
         backupDao.deleteBackupDeleted(item);
      }

   }

   private void executeUpdate() {
      Log.d(TAG, "Updating products");
      BackupProductRequest request = new BackupProductRequest();
      request.setAccount(account);
      StoreQuery itemQuery = new StoreQuery();
      itemQuery.setBackedUp(true);
      // Only backed-up products modified after lastSync are selected.
      itemQuery.setModifiedAfter(lastSync);
      List<Product> updateList = backupDao.getProductsToBackup(itemQuery);
      Log.d(TAG, "Size:" + updateList.size());
      if (updateList.size() == 0) {
         return;
      }
      for (Product item : updateList) {
         Store cat = categories.get(item.getCategoryId());
         JsonProduct jProduct = toJsonProduct(item, cat);
         request.addProduct(jProduct);
      }
      String data = gson.toJson(request);
      String result = httpService.post(URL_UPDATE, data);
      if (result == null) {
         reportException(data);
         throw new RuntimeException("Failed to backup");
      }
   }

   private void executeAdd() {
      Log.d(TAG, "Adding products");
      BackupProductRequest request = new BackupProductRequest();
      request.setAccount(account);
      StoreQuery itemQuery = new StoreQuery();
      // backedUp false selects products without a backup id yet. The response assigns them one.
      itemQuery.setBackedUp(false);
      List<Product> addList = backupDao.getProductsToBackup(itemQuery);
      Log.d(TAG, "Size:" + addList.size());
      if (addList.size() == 0) {
         return;
      }
      for (Product item : addList) {
         Store cat = categories.get(item.getCategoryId());
         JsonProduct jProduct = toJsonProduct(item, cat);
         request.addProduct(jProduct);
      }
      String data = gson.toJson(request);
      String result = httpService.post(URL_ADD, data);
      // A failed add leaves the listed products without backup ids, so their prices and pictures
      // cannot be keyed yet.
      if (result == null) {
         reportException(data);
         throw new RuntimeException("Failed to backup");
      }
      // The response pairs each local product id with its server backup id. For example, product 3
      // with backup 77 stores 77 on product 3.
      BackupProductResponse response = gson.fromJson(result,
            BackupProductResponse.class);
      for (BackupProductResponse.BackupInfo info : response.getInfo()) {
         long productId = info.getProductId();
         long backupId = info.getBackupId();
         // Prices and pictures are sent under this backup id.
         backupDao.updateProductBackupId(productId, backupId);
      }

   }

   /**
    * Copies name, brand, barcode with its type, and modified date, together with the local id.
    */
   private JsonProduct toJsonProduct(Product target, Store category) {
      JsonProduct result = new JsonProduct();
      result.setId(target.getId());
      result.setName(target.getName());
      result.setBrand(target.getBrand());
      result.setCategory(category == null ? null : category.getName());
      result.setBarcode(target.getBarcode());
      result.setBarcodeType(target.getBarcodeType());
      result.setDateModified(target.getDateModified());
      // A null backup id means it has never been uploaded.
      if (target.getBackupId() != null) {
         result.setBackupId(Long.valueOf(target.getBackupId()));
      }
      return result;

   }
}
