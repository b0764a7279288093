/*
 * Uploads product pictures in two steps. First it lists pending picture changes of type ADDED,
 * sends the backup ids of their products to the save endpoint, and receives an upload URL for each
 * product key. Then, for each URL, it finds the local product by that backup id, reads the image
 * file named after the product id in the app's files directory, and posts it as multipart data. A
 * pending picture entry is deleted only when the upload handler reports success. A failed save
 * post throws without reporting the payload, while a failed image upload only skips that product.
 */
package abid.pricereminder.synch;

import abid.pricereminder.data.database.BackupDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.data.PriceLink;
import abid.pricereminder.data.LinkDao;
import abid.pricereminder.data.StoreQuery;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.model.ItemChange;
import abid.pricereminder.model.Product;
import abid.pricereminder.common.api.backup.product.BackupPictureHandlerResponse;
import abid.pricereminder.common.api.backup.product.BackupPictureUploadRequest;
import abid.pricereminder.common.api.backup.product.BackupPictureUploadResponse;
import abid.pricereminder.common.model.Account;
import abid.pricereminder.common.model.ProductImage;
import abid.pricereminder.purchase.DefaultHttpService;
import abid.pricereminder.purchase.HttpClient;
import abid.pricereminder.utils.FormatUtils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BackupPictureService extends AbstractBackupService {

   private final Gson gson = new Gson();

   public BackupPictureService(Context context, Account account) {
      super(context);
      this.account = account;
      backupDao = new BackupDao(context);
      productDao = new ProductStore(context);
      httpService = new DefaultHttpService(context);
   }

   private static final String TAG = "BackupPictureService";
   private static final String URL_SAVE = "/backup/picture/save";

   /**
    * Attached to every save request.
    */
   private final Account account;

   private final LinkDao backupDao;
   private final AppDao productDao;
   private final HttpClient httpService;

   public void backup() {
      executeSave();
   }

   private void executeSave() {
      Log.d(TAG, "Saving pictures");
      BackupPictureUploadRequest request = new BackupPictureUploadRequest();
      request.setAccount(account);
      PriceLink pictureQuery = new PriceLink();
      pictureQuery.setChangeType(ItemChange.ChangeType.ADDED);
      List<ItemChange> saveList = backupDao.getBackupPictures(pictureQuery);
      Log.d(TAG, "Size:" + saveList.size());
      // With no pending pictures, the method returns without any network call.
      if (saveList.size() == 0) {
         return;
      }
      for (ItemChange picture : saveList) {
         Product product = productDao.getProduct(picture.getProductId());
         // Products without a backup id are skipped, because the server
         // cannot match them.
         if (FormatUtils.isNotBlank(product.getBackupId())) {
            request.addProductKey(Long.valueOf(product.getBackupId()));
         }
      }
      String data = gson.toJson(request);
      String result = httpService.post(URL_SAVE, data);
      // A null result throws at once. Unlike the other services it does not call reportException,
      // and all pending entries are kept.
      if (result == null) {
         throw new RuntimeException("Failed to backup");
      }

      BackupPictureUploadResponse response = gson.fromJson(result,
            BackupPictureUploadResponse.class);
      for (ProductImage info : response.getProductImages()) {
         String cloudLocation = info.getUrl();
         long productKey = info.getProductKey();

         StoreQuery productQuery = new StoreQuery();
         productQuery.setBackupId(productKey);
         // Finds the local product by the backup id the server returned. If nothing matches, no
         // image is sent for that key.
         List<Product> products = backupDao.getProductsToBackup(productQuery);
         if (products.size() == 0) {
            continue;
         }
         Product product = products.get(0);
         // Image files are stored under the product's local id; for example, product 42 is read
         // from the file named 42 in the files directory.
         File file = new File(context.getFilesDir(), String.valueOf(product
               .getId()));
         String responseBody = postImage(cloudLocation,
               product.getBackupId(), file);
         // A null body from postImage keeps the pending entry and moves on to the next product.
         if (responseBody == null) {
            continue;
         }
         BackupPictureHandlerResponse pictureResponse = gson.fromJson(
               responseBody, BackupPictureHandlerResponse.class);
         // Only a successful handler response clears the pending picture.
         if (pictureResponse.isSuccess()) {
            backupDao.deleteBackupPicture(product.getId());
         }
      }

   }

   /**
    * Posts two parts to the URL given by the server: the product key as text and the file as an
    * octet stream named file.png. The URL must be a full URL, since the request builder throws on
    * anything else. Any exception, including a bad URL or a request failure, is logged and yields
    * null.
    */
   public String postImage(String url, String productKey, File file) {
      String result = null;
      try {
         RequestBody requestBody = new MultipartBody.Builder()
               .addPart(
                     Headers.of("Content-Disposition",
                           "form-data; name=\"productKey\""),
                     RequestBody.create(null, productKey))
               .addPart(
                     Headers.of("Content-Disposition",
                           "form-data; name=\"image\"; filename=\"file.png\""),
                     RequestBody.create(
                           MediaType.parse("application/octet-stream"), file))
               .build();
         Request request = new Request.Builder().url(url)
               .post(requestBody).build();
         result = httpService.execute(request);
      } catch (Exception e) {
         Log.e(TAG, "Failed to execute request", e);
      }
      return result;
   }

}
