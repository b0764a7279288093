/*
 * Exercises the data layer on Robolectric's application context, writing through the stores and
 * reading back through the backup DAOs and recorders. The first test covers products, prices and
 * the picture queue, the second covers bills and their payments, and the third covers how a
 * reminder's next occurrence follows its repeat type. The private helpers build a model, save it
 * and return it, and the tests rely on that save giving the object its id.
 */
package abid.pricereminder.data;

import abid.pricereminder.data.database.BackupDao;
import abid.pricereminder.data.database.BillDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.data.database.SqliteBackupDao;
import abid.pricereminder.data.service.BillRecorderImpl;
import abid.pricereminder.data.service.ChangeRecorderImpl;
import abid.pricereminder.model.Category;
import abid.pricereminder.model.ItemChange;
import abid.pricereminder.model.PriceAlert;
import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.model.RepeatType;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.model.ShoppingList;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data layer's own rules on the real SQLite helper: the recorders, the backup queries, the next due date. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

  /**
   * Every store, DAO and recorder in a test is built on this one context, and the assertions rely
   * on rows written through one of them being read through another.
   */
  private final Context ctx = RuntimeEnvironment.getApplication();

  @Test
  public void deletingProductOrPriceLogsItAndSyncFindsWhatToBackUp() throws Exception {
    AppDao store = new ProductStore(ctx);
    LinkDao backup = new BackupDao(ctx);
    Category shop = shop(store, "Corner Shop");
    Product saved = product(store, "Tea", null, null);
    saved.setBackupId("70");
    store.saveProduct(saved); // an edit: backed up as 70 and stamped now
    Product fresh = product(store, "Coffee", null, null);
    // The first price gets backup id 90 and is saved again, while the second never gets one, so
    // only the second counts as not backed up.
    ShoppingItem savedPrice = price(store, saved, shop, "2.00", 1000L, true);
    savedPrice.setBackupId("90");
    store.savePrice(savedPrice);
    ShoppingItem freshPrice = price(store, saved, shop, "2.10", 2000L, true);

    // What the backup services ask for.
    StoreQuery notBackedUp = new StoreQuery();
    notBackedUp.setBackedUp(false);
    // Coffee and the second price are the only rows without a backup id, so each is the first row
    // of its list; get(0) throws if the list is empty.
    assertEquals(fresh.getId(), backup.getProductsToBackup(notBackedUp).get(0).getId());
    assertEquals(freshPrice.getId(), backup.getPricesToBackup(notBackedUp).get(0).getId());
    StoreQuery modified = new StoreQuery();
    modified.setBackedUp(true);
    // Tea was saved a moment ago, so a cut-off one minute back includes it and one a minute ahead
    // excludes it; Coffee has no backup id, so backedUp true leaves it out.
    modified.setModifiedAfter(System.currentTimeMillis() - 60000);
    assertEquals(saved.getId(), backup.getProductsToBackup(modified).get(0).getId());
    modified.setModifiedAfter(System.currentTimeMillis() + 60000);
    assertEquals(0, backup.getProductsToBackup(modified).size());
    StoreQuery byBackupId = new StoreQuery();
    byBackupId.setBackupId(70L);
    assertEquals(saved.getId(), backup.getProductsToBackup(byBackupId).get(0).getId());
    // Once Coffee gets 71 and the second price gets 91, no unbacked row is left.
    backup.updateProductBackupId(fresh.getId(), 71);
    backup.updatePriceBackupId(freshPrice.getId(), 91);
    assertEquals(0, backup.getProductsToBackup(notBackedUp).size());
    assertEquals(0, backup.getPricesToBackup(notBackedUp).size());

    // The picture queue.
    ItemChange picture = new ItemChange();
    picture.setProductId(saved.getId());
    picture.setChangeType(ItemChange.ChangeType.ADDED);
    backup.saveBackupPicture(picture);
    PriceLink added = new PriceLink();
    added.setChangeType(ItemChange.ChangeType.ADDED);
    assertEquals(saved.getId(), backup.getBackupPictures(added).get(0).getProductId());
    PriceLink ofFresh = new PriceLink();
    ofFresh.setProductId(fresh.getId());
    assertEquals(0, backup.getBackupPictures(ofFresh).size());

    // Deleting logs the backup ids and removes the rows, the picture file and queued picture.
    ChangeRecorderImpl recorder = new ChangeRecorderImpl(ctx);
    // Deleting the price logs a PRICE entry carrying both its product's backup id (70) and its own
    // (90).
    recorder.recordPrice(savedPrice);
    PriceAlert price = backup.getDeletedByType(PriceAlert.AlertType.PRICE).get(0);
    assertEquals("70", price.getProductBackupId());
    assertEquals("90", price.getPriceBackupId());
    HistoryQuery one = new HistoryQuery();
    one.setId(savedPrice.getId());
    assertEquals(0, store.getPrices(one).size());
    // An empty file named after Tea's id stands for its picture; assertTrue confirms it did not
    // already exist, so its later absence proves the deletion removed it.
    File file = new File(ctx.getFilesDir(), String.valueOf(saved.getId()));
    assertTrue(file.createNewFile());
    // Deleting Tea also removes its remaining price, the file and the queued picture, and logs 70
    // as a PRODUCT entry.
    recorder.recordProduct(saved);
    assertEquals("70", backup.getDeletedByType(PriceAlert.AlertType.PRODUCT).get(0).getProductBackupId());
    assertNull(store.getProduct(saved.getId()));
    assertEquals(0, store.getPrices(new HistoryQuery()).size());
    assertFalse(file.exists());
    assertEquals(0, backup.getBackupPictures(added).size());
    // Passing back the logged entry clears it, which leaves the PRICE log empty.
    backup.deleteBackupDeleted(price);
    assertEquals(0, backup.getDeletedByType(PriceAlert.AlertType.PRICE).size());
  }

  @Test
  public void deletingBillOrEntryDeletesItAndLogsItsBackupIds() {
    PriceDao bills = new BillDao(ctx);
    ProductDao backup = new SqliteBackupDao(ctx);
    // Rent is backed up as 21 and Water is not; Rent's paid entry is backed up as 22 and the
    // unsent one is not.
    Reminder rent = bill(bills, "Rent", "21");
    Reminder fresh = bill(bills, "Water", null);
    PriceEntry paid = entry(bills, rent, "10.00", "22");
    PriceEntry unsent = entry(bills, rent, "11.00", null);

    ProductQuery notBackedUp = new ProductQuery();
    notBackedUp.setBackedUp(false);
    assertEquals(fresh.getId(), backup.listBills(notBackedUp).get(0).getId());
    assertEquals(unsent.getId(), backup.listBillHistories(notBackedUp).get(0).getId());
    backup.setBillBackupId(fresh.getId(), 23);
    assertEquals(0, backup.listBills(notBackedUp).size());

    BillRecorderImpl recorder = new BillRecorderImpl(ctx);
    // Deleting the paid entry logs a BILL_HISTORY entry with the bill's id 21 and its own id 22,
    // then removes the row.
    recorder.recordBillHistory(paid);
    ShoppingList history = backup.listBillBackups(ShoppingList.ListType.BILL_HISTORY).get(0);
    assertEquals("21", history.getBillBackupId());
    assertEquals("22", history.getHistoryBackupId());
    DateRange ofPaid = new DateRange();
    ofPaid.setHistoryId(paid.getId());
    assertNull(bills.getBillHistory(ofPaid));

    // Deleting Rent logs exactly one BILL entry, carrying 21.
    recorder.recordBill(rent);
    List<ShoppingList> deleted = backup.listBillBackups(ShoppingList.ListType.BILL);
    assertEquals(1, deleted.size());
    assertEquals("21", deleted.get(0).getBillBackupId());
    assertNull(bills.loadBill(rent.getId()));
    backup.deleteBillBackup(history);
    assertEquals(0, backup.listBillBackups(ShoppingList.ListType.BILL_HISTORY).size());
  }

  @Test
  public void nextOccurrenceOfMonthlyYearlyAndOneOffBills() {
    long soon = System.currentTimeMillis() + 3600000L;
    long past = System.currentTimeMillis() - 3600000L;
    // Monthly, due 4 years ago: later this month (or next, across the new year).
    assertEquals(soon, occurrence(RepeatType.MONTHLY, soon, Calendar.MONTH, -48));
    // Midnight on the first of this month, moved back 25 months, is already past, so the next
    // occurrence is the first of next month; on 15 March that is 1 April.
    Calendar firstOfMonth = Calendar.getInstance();
    firstOfMonth.set(firstOfMonth.get(Calendar.YEAR), firstOfMonth.get(Calendar.MONTH), 1, 0, 0, 0);
    firstOfMonth.set(Calendar.MILLISECOND, 0);
    // The clone is needed because add mutates the Calendar, and firstOfMonth must keep its value
    // for the call below.
    Calendar nextFirst = (Calendar) firstOfMonth.clone();
    nextFirst.add(Calendar.MONTH, 1);
    assertEquals(nextFirst.getTimeInMillis(),
        occurrence(RepeatType.MONTHLY, firstOfMonth.getTimeInMillis(), Calendar.MONTH, -25));
    // Yearly: this year if still ahead, else next year.
    assertEquals(soon, occurrence(RepeatType.YEARLY, soon, Calendar.YEAR, -4));
    // Four years back from an hour ago, this year's date has already gone by, so the next
    // occurrence falls one year after that hour ago.
    Calendar nextYear = Calendar.getInstance();
    nextYear.setTimeInMillis(past);
    nextYear.add(Calendar.YEAR, 1);
    assertEquals(nextYear.getTimeInMillis(), occurrence(RepeatType.YEARLY, past, Calendar.YEAR, -4));
    // None: a past due date stays.
    assertEquals(past, occurrence(RepeatType.NONE, past, Calendar.YEAR, 0));
  }

  /**
   * Moves time by amount units of field, then asks a reminder with that repeat and due date for
   * its next occurrence in millis. For example, soon with MONTH and -48 gives a due date four
   * years earlier at the same day and hour.
   */
  private static long occurrence(RepeatType repeat, long time, int field, int amount) {
    Calendar due = Calendar.getInstance();
    due.setTimeInMillis(time);
    due.add(field, amount);
    Reminder reminder = new Reminder();
    reminder.setRepeat(repeat);
    reminder.setDueDate(due.getTimeInMillis());
    return reminder.getNextOccurrence().getTimeInMillis();
  }

  private static Category shop(AppDao store, String name) {
    Category shop = new Category();
    shop.setName(name);
    store.saveShop(shop);
    return shop;
  }

  /**
   * Barcode and category may be null; the first test passes null for both.
   */
  private static Product product(AppDao store, String name, String barcode, Long categoryId) {
    Product product = new Product();
    product.setName(name);
    product.setBarcode(barcode);
    product.setCategoryId(categoryId);
    store.saveProduct(product);
    return product;
  }

  /**
   * Creation time and sync flag are set before saving so the stored row carries them. The value
   * goes through BigDecimal, so "2.00" keeps its two decimals.
   */
  private static ShoppingItem price(AppDao store, Product product, Category shop, String value,
      long created, boolean synched) {
    ShoppingItem price = new ShoppingItem();
    price.setProductId(product.getId());
    price.setShopId(shop.getId());
    price.setPrice(new BigDecimal(value));
    price.setDateCreated(created);
    price.setSynched(synched);
    store.savePrice(price);
    return price;
  }

  /**
   * Every bill here repeats monthly. A null backupId leaves the bill not backed up, which is what
   * the notBackedUp queries look for.
   */
  private static Reminder bill(PriceDao bills, String title, String backupId) {
    Reminder bill = new Reminder();
    bill.setName(title);
    bill.setRepeat(RepeatType.MONTHLY);
    bill.setBackupId(backupId);
    bills.saveBill(bill);
    return bill;
  }

  /**
   * The entry is tied to its bill by id, so the bill must be saved first.
   */
  private static PriceEntry entry(PriceDao bills, Reminder bill, String amount, String backupId) {
    PriceEntry entry = new PriceEntry();
    entry.setBillId(bill.getId());
    entry.setAmount(new BigDecimal(amount));
    entry.setBackupId(backupId);
    bills.saveBillHistory(entry);
    return entry;
  }
}
