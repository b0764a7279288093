/*
 * Backs up product prices in three passes: deletions recorded as PRICE alerts, then prices already
 * backed up and modified after lastSynchTime, then prices never backed up. Each request carries
 * the account, and every price is filed under its product's backup id. Products must therefore be
 * backed up before their prices. The shop map is loaded once in the constructor and used to send
 * shop names. A null post result reports the payload and throws. Delete records are removed, and
 * new price backup ids stored, only after a successful post.
 */
package abid.pricereminder.synch;

import abid.pricereminder.data.database.BackupDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.data.LinkDao;
import abid.pricereminder.data.StoreQuery;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.model.PriceAlert;
import abid.pricereminder.model.Category;
import abid.pricereminder.model.Product;
import abid.pricereminder.common.api.backup.product.BackupPriceRequest;
import abid.pricereminder.common.api.backup.product.BackupPriceResponse;
import abid.pricereminder.common.model.Account;
import abid.pricereminder.common.model.JsonPrice;
import abid.pricereminder.purchase.DefaultHttpService;
import abid.pricereminder.purchase.HttpClient;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

public class BackupPriceService extends AbstractBackupService {

   private final Gson gson = new Gson();

   public BackupPriceService(Context context, Account account,
         long lastSynchTime) {
      super(context);
      this.account = account;
      this.lastSynchTime = lastSynchTime;
      backupDao = new BackupDao(context);
      httpService = new DefaultHttpService(context);
      productDao = new ProductStore(context);
      // Shops are loaded once here, so a shop missing from this map yields null, and toJsonPrice
      // then throws a NullPointerException on getName.
      this.shops = productDao.getShops();
   }

   private static final String TAG = "BackupPriceService";
   private static final String URL_DELETE = "/backup/price/delete";
   private static final String URL_UPDATE = "/backup/price/update";
   private static final String URL_ADD = "/backup/price/add";

   private final Account account;
   private final long lastSynchTime;

   private final LongSparseArray<Category> shops;

   private final LinkDao backupDao;
   private final AppDao productDao;
   private final HttpClient httpService;

   /**
    * Runs delete, update, then add. A failed post throws and stops the later passes.
    */
   public void backup() {
      executeDelete();
      executeUpdate();
      executeAdd();
   }

   private void executeDelete() {
      Log.d(TAG, "Deleting prices");
      BackupPriceRequest request = new BackupPriceRequest();
      request.setAccount(account);
      // Deleted prices are PriceAlert records of type PRICE that hold both the product backup id
      // and the price backup id.
      List<PriceAlert> deleteList = backupDao.getDeletedByType(PriceAlert.AlertType.PRICE);
      Log.d(TAG, "Size:" + deleteList.size());
      if (deleteList.size() == 0) {
         return;
      }
      for (PriceAlert item : deleteList) {
         // Both backup ids must parse as longs.
         long productBackupId = Long.valueOf(item.getProductBackupId());
         long backupId = Long.valueOf(item.getPriceBackupId());
         JsonPrice price = new JsonPrice();
         price.setBackupId(backupId);
         request.addPrice(productBackupId, price);
      }
      String data = gson.toJson(request);
      String result = httpService.post(URL_DELETE, data);
      // On failure the payload is reported and the delete records are kept.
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
      Log.d(TAG, "Updating prices");
      BackupPriceRequest request = new BackupPriceRequest();
      request.setAccount(account);
      StoreQuery itemQuery = new StoreQuery();
      itemQuery.setBackedUp(true);
      // Only backed-up prices modified after lastSynchTime are sent.
      itemQuery.setModifiedAfter(lastSynchTime);
      List<ShoppingItem> updateList = backupDao.getPricesToBackup(itemQuery);
      Log.d(TAG, "Size:" + updateList.size());
      if (updateList.size() == 0) {
         return;
      }
      for (ShoppingItem item : updateList) {
         // Prices are keyed by their product's backup id. The product must have been backed up
         // already, or the parse fails.
         Product product = productDao.getProduct(item.getProductId());
         // Null if the shop id is not in the cached map.
         Category shop = shops.get(item.getShopId());
         JsonPrice jPrice = toJsonPrice(item, shop);
         request.addPrice(Long.valueOf(product.getBackupId()), jPrice);
      }
      String data = gson.toJson(request);
      String result = httpService.post(URL_UPDATE, data);
      if (result == null) {
         reportException(data);
         throw new RuntimeException("Failed to backup");
      }
   }

   private void executeAdd() {
      Log.d(TAG, "Adding prices");
      BackupPriceRequest request = new BackupPriceRequest();
      request.setAccount(account);
      StoreQuery itemQuery = new StoreQuery();
      // backedUp false selects prices that have not yet been backed up.
      itemQuery.setBackedUp(false);
      List<ShoppingItem> addList = backupDao.getPricesToBackup(itemQuery);
      Log.d(TAG, "Size:" + addList.size());
      if (addList.size() == 0) {
         return;
      }
      for (ShoppingItem item : addList) {
         Product product = productDao.getProduct(item.getProductId());
         Category shop = shops.get(item.getShopId());
         JsonPrice jPrice = toJsonPrice(item, shop);
         // This uses the same product key lookup as the update pass. A product without a numeric
         // backup id throws here, before the add request is posted.
         request.addPrice(Long.valueOf(product.getBackupId()), jPrice);
      }
      String data = gson.toJson(request);
      String result = httpService.post(URL_ADD, data);
      // A failed add leaves every listed price without a backup id.
      if (result == null) {
         reportException(data);
         throw new RuntimeException("Failed to backup");
      }
      // The response pairs each local price id with its server backup id. For example, price 5
      // with backup 900 stores 900 on price 5.
      BackupPriceResponse response = gson.fromJson(result,
            BackupPriceResponse.class);
      for (BackupPriceResponse.BackupInfo info : response.getInfo()) {
         long priceId = info.getPriceId();
         long backupId = info.getBackupId();
         backupDao.updatePriceBackupId(priceId, backupId);
      }

   }

   /**
    * Weight value, unit and measurement mode are set only when the item has a weight; otherwise
    * they are left unset.
    */
   private JsonPrice toJsonPrice(ShoppingItem item, Category shop) {
      JsonPrice result = new JsonPrice();
      result.setId(item.getId());
      result.setPrice(item.getPrice());
      result.setShop(shop.getName());
      result.setQuantity(item.getQuantity());
      result.setNotes(item.getNotes());
      result.setSpecialOffer(item.isSpecialOffer());
      result.setDateCreated(item.getDateCreated());
      result.setDateModified(item.getDateModified());
      if (item.hasWeight()) {
         result.setUnitValue(item.getWeight());
         result.setUnitType(item.getWeightUnit());
         result.setWeightType(item.getMeasurementMode());
      }
      // A null backup id means it has never been uploaded.
      if (item.getBackupId() != null) {
         result.setBackupId(Long.valueOf(item.getBackupId()));
      }
      return result;
   }
}
