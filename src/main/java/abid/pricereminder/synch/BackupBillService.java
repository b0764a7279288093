/*
 * Uploads local bill changes to the backup server in three ordered passes: deletions recorded as
 * BILL backup entries, then bills already backed up and modified after lastSync, then bills never
 * backed up. Each pass builds one JSON request with Gson and posts it through the HTTP client. On
 * a null result the pass reports the payload and throws, which also skips the passes after it.
 * Local state changes only after a successful post: the delete pass removes its entries, and the
 * add pass stores the backup ids the server assigned.
 */
package abid.pricereminder.synch;

import abid.pricereminder.data.ProductDao;
import abid.pricereminder.data.ProductQuery;
import abid.pricereminder.data.database.SqliteBackupDao;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.model.ShoppingList;
import abid.pricereminder.common.api.backup.bill.BillUploadRequest;
import abid.pricereminder.common.api.backup.bill.BillUploadResponse;
import abid.pricereminder.common.model.JsonBill;
import abid.pricereminder.purchase.DefaultHttpService;
import abid.pricereminder.purchase.HttpClient;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

public class BackupBillService extends AbstractBackupService {

   /**
    * One Gson instance serialises every request and parses the add response.
    */
   private final Gson gson = new Gson();

   public BackupBillService(Context context, long lastSync) {
      super(context);
      this.lastSync = lastSync;
      backupDao = new SqliteBackupDao(context);
      httpService = new DefaultHttpService(context);
   }

   private static final String TAG = "BackupBillService";
   private static final String URL_BASE = "/api/backup/bill";
   private static final String URL_DELETE = URL_BASE + "/delete";
   private static final String URL_UPDATE = URL_BASE + "/update";
   private static final String URL_ADD = URL_BASE + "/add";

   /**
    * Cut-off time for the update pass; only backed-up bills modified after it are sent.
    */
   private final long lastSync;

   private final ProductDao backupDao;
   private final HttpClient httpService;

   /**
    * Runs delete, update, then add. A failed post throws a RuntimeException out of backup, so the
    * later passes do not run for that call.
    */
   public void backup() {
      executeDelete();
      executeUpdate();
      executeAdd();
   }

   private void executeDelete() {
      Log.d(TAG, "Deleting bills");
      BillUploadRequest request = new BillUploadRequest();

      List<ShoppingList> deleteList = backupDao.listBillBackups(ShoppingList.ListType.BILL);
      Log.d(TAG, "Size:" + deleteList.size());
      // With no delete entries, the pass returns without any network call.
      if (deleteList.size() == 0) {
         return;
      }
      for (ShoppingList item : deleteList) {
         // A non-numeric backup id throws NumberFormatException before anything is sent.
         long id = Long.valueOf(item.getBillBackupId());
         JsonBill bill = new JsonBill();
         bill.setBackupId(id);
         request.addBill(bill);
      }
      String data = gson.toJson(request);
      String result = httpService.post(URL_DELETE, data);
      // A null response counts as failure. The local delete entries are kept, because the removal
      // loop below is not reached.
      if (result == null) {
         reportException(data);
         throw new RuntimeException("Failed to backup");
      }
      // Entries are removed only after the server has accepted the request.
      for (ShoppingList item : deleteList) {
         backupDao.deleteBillBackup(item);
      }

   }

   private void executeUpdate() {
      Log.d(TAG, "Updating bills");
      BillUploadRequest request = new BillUploadRequest();

      ProductQuery query = new ProductQuery();
      query.setBackedUp(true);
      query.setModifiedAfter(lastSync);
      List<Reminder> updateList = backupDao.listBills(query);
      Log.d(TAG, "Size:" + updateList.size());
      if (updateList.size() == 0) {
         return;
      }
      for (Reminder item : updateList) {
         JsonBill bill = toJsonBill(item);
         request.addBill(bill);
      }
      String data = gson.toJson(request);
      String result = httpService.post(URL_UPDATE, data);
      // Update failures throw the same way; no local state is changed in this pass.
      if (result == null) {
         reportException(data);
         throw new RuntimeException("Failed to backup");
      }
   }

   private void executeAdd() {
      Log.d(TAG, "Adding Bills");
      BillUploadRequest request = new BillUploadRequest();
      ProductQuery query = new ProductQuery();
      // backedUp false selects bills not yet backed up. The response maps each to its new
      // backup id.
      query.setBackedUp(false);
      List<Reminder> addList = backupDao.listBills(query);
      Log.d(TAG, "Size:" + addList.size());
      if (addList.size() == 0) {
         return;
      }
      for (Reminder item : addList) {
         JsonBill bill = toJsonBill(item);
         request.addBill(bill);
      }
      String data = gson.toJson(request);
      String result = httpService.post(URL_ADD, data);
      if (result == null) {
         reportException(data);
         throw new RuntimeException("Failed to backup");
      }
      // The response pairs each local bill id with its server backup id. For example, info with
      // bill 12 and backup 340 stores 340 on bill 12.
      BillUploadResponse response = gson.fromJson(result,
            BillUploadResponse.class);
      for (BillUploadResponse.BackupInfo info : response.getInfo()) {
         long billId = info.getBillId();
         long backupId = info.getBackupId();
         backupDao.setBillBackupId(billId, backupId);
      }

   }

   /**
    * Copies the fields the server stores. Repeat is sent as its enum constant name, so a null
    * repeat throws a NullPointerException.
    */
   private JsonBill toJsonBill(Reminder target) {
      JsonBill result = new JsonBill();
      result.setId(target.getId());
      result.setTitle(target.getName());
      result.setRepeatingType(target.getRepeat().name());
      result.setDueDate(target.getDueDate());
      result.setModifiedDate(target.getDateModified());
      // A null backup id means the bill has never been backed up, so no id is sent.
      if (target.getBackupId() != null) {
         result.setBackupId(Long.valueOf(target.getBackupId()));
      }
      return result;
   }
}
