package abid.pricereminder.data;

import abid.pricereminder.data.database.BackupDao;
import abid.pricereminder.data.database.BillDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.data.database.ShoppingStore;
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
import abid.pricereminder.model.SelectionKey;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.model.ShoppingList;
import abid.pricereminder.model.Store;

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

/** The DAOs as the screens and the sync call them, on the real SQLite helper. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

  private final Context ctx = RuntimeEnvironment.getApplication();

  @Test
  public void productsPricesShopsAndCategories() {
    AppDao store = new ProductStore(ctx);
    assertEquals(0, store.countProducts());
    Store dairy = category(store, "Dairy");
    Category shop = shop(store, "Corner Shop");
    Category market = shop(store, "Market");
    Product milk = product(store, "Milk", "5012345", dairy.getId());
    Product bread = product(store, "Bread", null, null);
    ShoppingItem old = price(store, milk, shop, "1.10", 1000L, true);
    ShoppingItem newer = price(store, milk, shop, "1.20", 2000L, false);
    ShoppingItem loaf = price(store, bread, market, "0.90", 3000L, false);

    // The filters the callers set.
    assertEquals("Milk", store.getProduct(milk.getId()).getName());
    AlertRecord byCategory = new AlertRecord();
    byCategory.setCategoryId(dairy.getId());
    assertEquals(1, store.getProducts(byCategory).size());
    AlertRecord byBarcode = new AlertRecord();
    byBarcode.setBarcode("5012345");
    assertEquals(milk.getId(), store.getProducts(byBarcode).get(0).getId());
    AlertRecord barcoded = new AlertRecord();
    barcoded.setBarcoded(true);
    assertEquals(1, store.getProducts(barcoded).size());
    assertEquals("Bread", store.getProducts(new AlertRecord()).get(0).getName());
    HistoryQuery byId = new HistoryQuery();
    byId.setId(old.getId());
    assertEquals(old.getId(), store.getPrices(byId).get(0).getId());
    HistoryQuery byProduct = new HistoryQuery();
    byProduct.setProductId(milk.getId());
    List<ShoppingItem> history = store.getPrices(byProduct);
    assertEquals(2, history.size());
    assertEquals(newer.getId(), history.get(0).getId());
    HistoryQuery unsynched = new HistoryQuery();
    unsynched.setChecked(false);
    assertEquals(2, store.getPrices(unsynched).size());
    assertEquals(shop.getId(), store.getShopByName("corner shop").getId());
    assertNull(store.getShopByName("Elsewhere"));
    NamedRef ref = new NamedRef();
    ref.setName("Dairy");
    assertEquals(dairy.getId(), store.getCategory(ref).getId());

    // Changes update the same rows; an edited product is stamped.
    milk.setName("Whole milk");
    store.saveProduct(milk);
    assertEquals("Whole milk", store.getProduct(milk.getId()).getName());
    assertTrue(store.getProduct(milk.getId()).getListId() > 0);
    newer.setChecked(true);
    store.savePrice(newer);
    assertEquals(1, store.getPrices(unsynched).size());
    shop.setName("Big Shop");
    store.saveShop(shop);
    assertEquals(shop.getId(), store.getShopByName("Big Shop").getId());
    dairy.setName("Milk things");
    store.saveCategory(dairy);
    assertEquals("Milk things", store.getCategories().get(dairy.getId()).getName());

    // A shop goes with its prices; a category's products fall back to category 0.
    store.deleteShop(shop);
    assertEquals(0, store.getPrices(byProduct).size());
    assertEquals(1, store.getShops().size());
    store.deleteCategory(dairy);
    assertEquals(0, store.getCategories().size());
    assertEquals(Long.valueOf(0), store.getProduct(milk.getId()).getGroupId());
    store.deletePrice(loaf);
    assertEquals(0, store.getPrices(new HistoryQuery()).size());
    store.deleteProduct(bread);
    assertNull(store.getProduct(bread.getId()));
    assertEquals(1, store.countProducts());
  }

  @Test
  public void basketLines() {
    AlertDao basket = new ShoppingStore(ctx);
    SelectionKey line = new SelectionKey();
    line.setParentId(7L);
    basket.saveItem(line);
    SelectionKey other = new SelectionKey();
    other.setParentId(8L);
    basket.saveItem(other);
    assertTrue(basket.containsProduct(7L));
    assertEquals(2, basket.countItems());

    line.setQuantity(3);
    line.setSelected(true);
    basket.saveItem(line);
    SelectionKey read = basket.getItems(new AlertQuery()).get(0);
    assertEquals(Long.valueOf(7), read.getParentId());
    assertEquals(3, read.getQuantity());
    assertTrue(read.isSelected());

    basket.deleteByProduct(7L);
    assertFalse(basket.containsProduct(7L));
    assertEquals(1, basket.countItems());
    basket.clearItems();
    assertEquals(0, basket.getItems(new AlertQuery()).size());
  }

  @Test
  public void billsAndHistory() {
    PriceDao bills = new BillDao(ctx);
    Reminder rent = bill(bills, "Rent", null);
    Reminder power = bill(bills, "Power", null);
    PriceEntry first = entry(bills, rent, "10.00", null);
    PriceEntry second = entry(bills, rent, "12.50", null);
    entry(bills, power, "40.00", null);

    assertEquals("Rent", bills.loadBill(rent.getId()).getName());
    assertEquals(RepeatType.MONTHLY, bills.loadBill(rent.getId()).getRepeat());
    assertEquals(2, bills.getAllBills().size());
    DateRange ofBill = new DateRange();
    ofBill.setStart(rent.getId());
    assertEquals(2, bills.getBillHistories(ofBill).size());
    DateRange ofEntry = new DateRange();
    ofEntry.setEnd(second.getId());
    assertEquals(new BigDecimal("12.50"), bills.getBillHistory(ofEntry).getPrice());

    rent.setName("Flat rent");
    bills.saveBill(rent);
    assertEquals("Flat rent", bills.loadBill(rent.getId()).getName());
    assertTrue(bills.loadBill(rent.getId()).getReminderTime() > 0);
    first.setShopName("Landlord Ltd");
    bills.saveBillHistory(first);
    DateRange ofFirst = new DateRange();
    ofFirst.setEnd(first.getId());
    assertEquals("Landlord Ltd", bills.getBillHistory(ofFirst).getShopName());

    bills.deleteBillHistory(first);
    assertNull(bills.getBillHistory(ofFirst));
    bills.deleteBill(rent);
    assertNull(bills.loadBill(rent.getId()));
    assertEquals(0, bills.getBillHistories(ofBill).size());
    assertEquals(1, bills.countBills());
  }

  @Test
  public void deletingProductOrPriceLogsItAndSyncFindsWhatToBackUp() throws Exception {
    AppDao store = new ProductStore(ctx);
    LinkDao backup = new BackupDao(ctx);
    Category shop = shop(store, "Corner Shop");
    Product saved = product(store, "Tea", null, null);
    saved.setDescription("70");
    store.saveProduct(saved); // an edit: backed up as 70 and stamped now
    Product fresh = product(store, "Coffee", null, null);
    ShoppingItem savedPrice = price(store, saved, shop, "2.00", 1000L, true);
    savedPrice.setNotes("90");
    store.savePrice(savedPrice);
    ShoppingItem freshPrice = price(store, saved, shop, "2.10", 2000L, true);

    // What the backup services ask for.
    StoreQuery notBackedUp = new StoreQuery();
    notBackedUp.setEnabled(false);
    assertEquals(fresh.getId(), backup.getProductsToBackup(notBackedUp).get(0).getId());
    assertEquals(freshPrice.getId(), backup.getPricesToBackup(notBackedUp).get(0).getId());
    StoreQuery modified = new StoreQuery();
    modified.setEnabled(true);
    modified.setFromId(System.currentTimeMillis() - 60000);
    assertEquals(saved.getId(), backup.getProductsToBackup(modified).get(0).getId());
    modified.setFromId(System.currentTimeMillis() + 60000);
    assertEquals(0, backup.getProductsToBackup(modified).size());
    StoreQuery byBackupId = new StoreQuery();
    byBackupId.setProductKey(70L);
    assertEquals(saved.getId(), backup.getProductsToBackup(byBackupId).get(0).getId());
    backup.updateProductBackupId(fresh.getId(), 71);
    backup.updatePriceBackupId(freshPrice.getId(), 91);
    assertEquals(0, backup.getProductsToBackup(notBackedUp).size());
    assertEquals(0, backup.getPricesToBackup(notBackedUp).size());

    // The picture queue.
    ItemChange picture = new ItemChange();
    picture.setItemId(saved.getId());
    picture.setChangeType(ItemChange.ChangeType.ADDED);
    backup.saveBackupPicture(picture);
    PriceLink added = new PriceLink();
    added.setChangeType(ItemChange.ChangeType.ADDED);
    assertEquals(saved.getId(), backup.getBackupPictures(added).get(0).getItemId());
    PriceLink ofFresh = new PriceLink();
    ofFresh.setItemId(fresh.getId());
    assertEquals(0, backup.getBackupPictures(ofFresh).size());

    // Deleting logs the backup ids and removes the rows, the picture file and queued picture.
    ChangeRecorderImpl recorder = new ChangeRecorderImpl(ctx);
    recorder.recordPrice(savedPrice);
    PriceAlert price = backup.getDeletedByType(PriceAlert.AlertType.PRICE).get(0);
    assertEquals("70", price.getName());
    assertEquals("90", price.getNote());
    HistoryQuery one = new HistoryQuery();
    one.setId(savedPrice.getId());
    assertEquals(0, store.getPrices(one).size());
    File file = new File(ctx.getFilesDir(), String.valueOf(saved.getId()));
    assertTrue(file.createNewFile());
    recorder.recordProduct(saved);
    assertEquals("70", backup.getDeletedByType(PriceAlert.AlertType.PRODUCT).get(0).getName());
    assertNull(store.getProduct(saved.getId()));
    assertEquals(0, store.getPrices(new HistoryQuery()).size());
    assertFalse(file.exists());
    assertEquals(0, backup.getBackupPictures(added).size());
    backup.deleteBackupDeleted(price);
    assertEquals(0, backup.getDeletedByType(PriceAlert.AlertType.PRICE).size());
  }

  @Test
  public void deletingBillOrEntryDeletesItAndLogsItsBackupIds() {
    PriceDao bills = new BillDao(ctx);
    ProductDao backup = new SqliteBackupDao(ctx);
    Reminder rent = bill(bills, "Rent", "21");
    Reminder fresh = bill(bills, "Water", null);
    PriceEntry paid = entry(bills, rent, "10.00", "22");
    PriceEntry unsent = entry(bills, rent, "11.00", null);

    ProductQuery notBackedUp = new ProductQuery();
    notBackedUp.setEnabled(false);
    assertEquals(fresh.getId(), backup.listBills(notBackedUp).get(0).getId());
    assertEquals(unsent.getId(), backup.listBillHistories(notBackedUp).get(0).getId());
    backup.setBillBackupId(fresh.getId(), 23);
    assertEquals(0, backup.listBills(notBackedUp).size());

    BillRecorderImpl recorder = new BillRecorderImpl(ctx);
    recorder.recordBillHistory(paid);
    ShoppingList history = backup.listBillBackups(ShoppingList.ListType.BILL_HISTORY).get(0);
    assertEquals("21", history.getName());
    assertEquals("22", history.getNote());
    DateRange ofPaid = new DateRange();
    ofPaid.setEnd(paid.getId());
    assertNull(bills.getBillHistory(ofPaid));

    recorder.recordBill(rent);
    List<ShoppingList> deleted = backup.listBillBackups(ShoppingList.ListType.BILL);
    assertEquals(1, deleted.size());
    assertEquals("21", deleted.get(0).getName());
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
    Calendar firstOfMonth = Calendar.getInstance();
    firstOfMonth.set(firstOfMonth.get(Calendar.YEAR), firstOfMonth.get(Calendar.MONTH), 1, 0, 0, 0);
    firstOfMonth.set(Calendar.MILLISECOND, 0);
    Calendar nextFirst = (Calendar) firstOfMonth.clone();
    nextFirst.add(Calendar.MONTH, 1);
    assertEquals(nextFirst.getTimeInMillis(),
        occurrence(RepeatType.MONTHLY, firstOfMonth.getTimeInMillis(), Calendar.MONTH, -25));
    // Yearly: this year if still ahead, else next year.
    assertEquals(soon, occurrence(RepeatType.YEARLY, soon, Calendar.YEAR, -4));
    Calendar nextYear = Calendar.getInstance();
    nextYear.setTimeInMillis(past);
    nextYear.add(Calendar.YEAR, 1);
    assertEquals(nextYear.getTimeInMillis(), occurrence(RepeatType.YEARLY, past, Calendar.YEAR, -4));
    // None: a past due date stays.
    assertEquals(past, occurrence(RepeatType.NONE, past, Calendar.YEAR, 0));
  }

  private static long occurrence(RepeatType repeat, long time, int field, int amount) {
    Calendar due = Calendar.getInstance();
    due.setTimeInMillis(time);
    due.add(field, amount);
    Reminder reminder = new Reminder();
    reminder.setRepeat(repeat);
    reminder.setDueDate(due.getTimeInMillis());
    return reminder.getNextOccurrence().getTimeInMillis();
  }

  private static Store category(AppDao store, String name) {
    Store category = new Store();
    category.setName(name);
    store.saveCategory(category);
    return category;
  }

  private static Category shop(AppDao store, String name) {
    Category shop = new Category();
    shop.setName(name);
    store.saveShop(shop);
    return shop;
  }

  private static Product product(AppDao store, String name, String barcode, Long categoryId) {
    Product product = new Product();
    product.setName(name);
    product.setBarcode(barcode);
    product.setGroupId(categoryId);
    store.saveProduct(product);
    return product;
  }

  private static ShoppingItem price(AppDao store, Product product, Category shop, String value,
      long created, boolean synched) {
    ShoppingItem price = new ShoppingItem();
    price.setListId(product.getId());
    price.setShopId(shop.getId());
    price.setPrice(new BigDecimal(value));
    price.setSortOrder(created);
    price.setChecked(synched);
    store.savePrice(price);
    return price;
  }

  private static Reminder bill(PriceDao bills, String title, String backupId) {
    Reminder bill = new Reminder();
    bill.setName(title);
    bill.setRepeat(RepeatType.MONTHLY);
    bill.setNotes(backupId);
    bills.saveBill(bill);
    return bill;
  }

  private static PriceEntry entry(PriceDao bills, Reminder bill, String amount, String backupId) {
    PriceEntry entry = new PriceEntry();
    entry.setItemId(bill.getId());
    entry.setPrice(new BigDecimal(amount));
    entry.setCurrency(backupId);
    bills.saveBillHistory(entry);
    return entry;
  }
}
