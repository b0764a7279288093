/*
 * Backs up bill history entries in the same three passes as bills: deletions, then entries already
 * backed up and changed after lastSynchTime, then entries never backed up. Each entry is sent
 * under its parent bill's backup id, which is loaded through BillDao. That parent bill must
 * therefore already carry a numeric backup id. A null post result reports the JSON payload and
 * throws, ending the run. Local delete entries are removed, and new history backup ids are stored,
 * only after a successful post.
 */
package abid.pricereminder.synch;

import abid.pricereminder.data.ProductDao;
import abid.pricereminder.data.PriceDao;
import abid.pricereminder.data.ProductQuery;
import abid.pricereminder.data.database.SqliteBackupDao;
import abid.pricereminder.data.database.BillDao;
import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.model.ShoppingList;
import abid.pricereminder.common.api.backup.bill.BillHistoryUploadRequest;
import abid.pricereminder.common.api.backup.bill.BillHistoryUploadResponse;
import abid.pricereminder.common.model.JsonBillHistory;
import abid.pricereminder.purchase.DefaultHttpService;
import abid.pricereminder.purchase.HttpClient;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

public class BackupHistoryService extends AbstractBackupService {

   private final Gson gson = new Gson();

   /**
    * Builds its own DAOs and HTTP client from the context. billDao is used only to load parent
    * bills for their backup ids.
    */
   public BackupHistoryService(Context context, long lastSynchTime) {
      super(context);
      this.lastSynchTime = lastSynchTime;
      billDao = new BillDao(context);
      backupDao = new SqliteBackupDao(context);
      httpService = new DefaultHttpService(context);
   }

   private static final String TAG = "BackupHistoryService";
   private static final String URL_BASE = "/api/backup/bill/history";
   private static final String URL_DELETE = URL_BASE + "/delete";
   private static final String URL_UPDATE = URL_BASE + "/update";
   private static final String URL_ADD = URL_BASE + "/add";

   private final long lastSynchTime;

   private final PriceDao billDao;
   private final ProductDao backupDao;
   private final HttpClient httpService;

   /**
    * Runs delete, update, then add. Any failed post throws, so the remaining passes are skipped.
    */
   public void backup() {
      executeDelete();
      executeUpdate();
      executeAdd();
   }

   private void executeDelete() {
      Log.d(TAG, "Deleting bill history");
      BillHistoryUploadRequest request = new BillHistoryUploadRequest();

      // Delete entries are ShoppingList rows of type BILL_HISTORY that carry both the bill backup
      // id and the history backup id.
      List<ShoppingList> deleteList = backupDao
            .listBillBackups(ShoppingList.ListType.BILL_HISTORY);
      Log.d(TAG, "Size:" + deleteList.size());
      if (deleteList.size() == 0) {
         return;
      }
      for (ShoppingList item : deleteList) {
         // Both backup ids must parse as longs.
         long billBackupId = Long.valueOf(item.getBillBackupId());
         long backupId = Long.valueOf(item.getHistoryBackupId());
         JsonBillHistory history = new JsonBillHistory();
         history.setBackupId(backupId);
         request.addHistory(billBackupId, history);
      }
      String data = gson.toJson(request);
      String result = httpService.post(URL_DELETE, data);
      // A null response reports the payload and throws, leaving the delete entries in place.
      if (result == null) {
         reportException(data);
         throw new RuntimeException("Failed to backup");
      }
      // Entries are removed only after the server has accepted the deletions.
      for (ShoppingList item : deleteList) {
         backupDao.deleteBillBackup(item);
      }

   }

   private void executeUpdate() {
      Log.d(TAG, "Updating bill history");
      BillHistoryUploadRequest request = new BillHistoryUploadRequest();

      ProductQuery query = new ProductQuery();
      query.setBackedUp(true);
      // Only backed-up entries modified after lastSynchTime are selected.
      query.setModifiedAfter(lastSynchTime);

      List<PriceEntry> updateList = backupDao.listBillHistories(query);
      Log.d(TAG, "Size:" + updateList.size());
      if (updateList.size() == 0) {
         return;
      }
      for (PriceEntry item : updateList) {
         // Each entry is grouped under its parent bill's backup id.
         // The bill must have been backed up first or the parse fails.
         Reminder bill = billDao.loadBill(item.getBillId());
         JsonBillHistory history = toJsonBillHistory(item);
         request.addHistory(Long.valueOf(bill.getBackupId()), history);
      }
      String data = gson.toJson(request);
      String result = httpService.post(URL_UPDATE, data);
      if (result == null) {
         reportException(data);
         throw new RuntimeException("Failed to backup");
      }
   }

   private void executeAdd() {
      Log.d(TAG, "Adding bill history");
      BillHistoryUploadRequest request = new BillHistoryUploadRequest();
      ProductQuery query = new ProductQuery();
      // backedUp false selects history not yet backed up. Running after the bill backup lets
      // parent bills already carry a backup id.
      query.setBackedUp(false);
      List<PriceEntry> addList = backupDao.listBillHistories(query);
      Log.d(TAG, "Size:" + addList.size());
      if (addList.size() == 0) {
         return;
      }
      for (PriceEntry item : addList) {
         // This uses the same parent lookup as the update pass. A parent bill without a numeric
         // backup id makes Long.valueOf throw, ending the pass before anything is posted.
         Reminder bill = billDao.loadBill(item.getBillId());
         JsonBillHistory history = toJsonBillHistory(item);
         request.addHistory(Long.valueOf(bill.getBackupId()), history);
      }
      String data = gson.toJson(request);
      String result = httpService.post(URL_ADD, data);
      // Failure here leaves every listed entry without a backup id.
      if (result == null) {
         reportException(data);
         throw new RuntimeException("Failed to backup");
      }
      // The response pairs each local history id with its server backup id. For example, history 8
      // with backup 510 stores 510 on entry 8.
      BillHistoryUploadResponse response = gson.fromJson(result,
            BillHistoryUploadResponse.class);
      for (BillHistoryUploadResponse.BackupInfo info : response.getInfo()) {
         long historyId = info.getHistoryId();
         long backupId = info.getBackupId();
         backupDao.setBillHistoryBackupId(historyId, backupId);
      }

   }

   /**
    * The parent bill is not part of the JSON entry; it is the key passed to addHistory instead.
    */
   private JsonBillHistory toJsonBillHistory(PriceEntry source) {
      JsonBillHistory result = new JsonBillHistory();
      result.setId(source.getId());
      result.setModifiedDate(source.getDateModified());
      result.setAmount(source.getAmount());
      result.setCompany(source.getCompany());
      result.setCreatedDate(source.getDateCreated());
      result.setNotes(source.getNotes());
      // A null backup id means the entry has never been uploaded.
      if (source.getBackupId() != null) {
         result.setBackupId(Long.valueOf(source.getBackupId()));
      }
      return result;

   }
}
