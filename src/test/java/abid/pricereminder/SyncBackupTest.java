/*
 * Checks backup, price sharing and price retrieval by running the app's sync adapter against a
 * local BackendServer. sync() binds SyncService and starts a run through its ISyncAdapter binder,
 * then waits for the run to report back. The server starts before each test and stops after it.
 * Each test stores local rows through ProductStore and BillDao, syncs, then compares the server's
 * rows with the local backup ids, sync flags and last backup time. signInAndPay() creates the
 * account, logs in and stores a backup subscription. Tests that skip it or stop the server check
 * that a run leaves everything unchanged. The product and price totals include the app's starting
 * data.
 */
package abid.pricereminder;

import abid.pricereminder.billing.Purchase;
import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.DateRange;
import abid.pricereminder.data.HistoryQuery;
import abid.pricereminder.data.database.BillDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.data.service.BillRecorderImpl;
import abid.pricereminder.data.service.BinaryWriterImpl;
import abid.pricereminder.data.service.ChangeRecorderImpl;
import abid.pricereminder.model.Category;
import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.purchase.DefaultAccountService;
import abid.pricereminder.purchase.DefaultHttpService;
import abid.pricereminder.purchase.ProductSku;
import abid.pricereminder.store.local.PurchaseStoreFactory;
import abid.pricereminder.store.local.SyncPreferences;
import abid.pricereminder.synch.AuthenticatorService;
import abid.pricereminder.synch.SyncManager;
import abid.pricereminder.synch.SyncService;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.support.design.widget.NavigationView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncBackupTest {

  /**
   * The account every backup is stored under on the server and counted by.
   */
  private static final String USER = "sync@mail.test";
  /**
   * The intent action under which the sync adapter service is bound and found in the manifest.
   */
  private static final String SYNC_ACTION = "android.content.SyncAdapter";

  private final Context ctx = RuntimeEnvironment.getApplication();
  private ProductStore productStore;
  private final SyncPreferences prefs = new SyncPreferences(ctx);
  private BackendServer server;

  @Before
  public void startServer() throws Exception {
    // The store is created for each test against that test's application.
    productStore = new ProductStore(ctx);
    server = AppTestSupport.startServer();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  @Test
  public void backupSendsEverythingThenOnlyChanges() throws Exception {
    AppTestSupport.startApp();
    signInAndPay();
    // Sharing is turned off so this run exercises the backup alone.
    prefs.setShareDataEnabled(false);
    Product tea = product("Tea", "5000");
    ShoppingItem price = price(tea, "2.50");
    // Pictures are stored for Tea and for Cheese from the starting data, giving the two picture
    // rows expected below.
    new BinaryWriterImpl(ctx).writeFile(tea, new byte[] {1, 2, 3});
    Product cheese = find("Cheese");
    new BinaryWriterImpl(ctx).writeFile(cheese, new byte[] {4});
    BillDao bills = new BillDao(ctx);
    // Each bill gets one payment, giving two bill rows and two history rows.
    PriceEntry paid = billWithPayment(bills, "Rent", "Landlord", "500");
    PriceEntry fee = billWithPayment(bills, "Gym", "Gym Club", "30");

    sync(new Bundle());

    // The starting data holds six products, as the forced backup test counts, so Tea makes seven;
    // Tea's one price is added to the starting prices.
    assertEquals(7, server.count(USER, "product"));
    assertEquals(10, server.count(USER, "price"));
    assertEquals(2, server.count(USER, "picture"));
    assertEquals(2, server.count(USER, "bill"));
    assertEquals(2, server.count(USER, "history"));
    // After the run, each local row carries the backupId the server gave the row sent with its
    // local id.
    assertEquals(backupId("product", tea.getId()), productStore.getProduct(tea.getId()).getBackupId());
    assertEquals(backupId("price", price.getId()), priceById(price.getId()).getBackupId());
    assertEquals(backupId("bill", paid.getBillId()), bills.loadBill(paid.getBillId()).getBackupId());
    DateRange rentHistory = new DateRange();
    rentHistory.setBillId(paid.getBillId());
    PriceEntry stored = bills.getBillHistories(rentHistory).get(0);
    assertEquals(backupId("history", paid.getId()), stored.getBackupId());
    // A successful run records a positive time; it stays -1 when a run fails or backs up nothing.
    assertTrue(prefs.getBackupLastTime() > 0);

    // Second run: a renamed product, a deleted product with its price and picture, a deleted bill
    // payment and a deleted bill with its payment: the server then holds the app's rows.
    tea = productStore.getProduct(tea.getId());
    tea.setName("Green Tea");
    productStore.saveProduct(tea);
    // These recorder calls mark Cheese, Rent's payment and the Gym bill as changes the second run
    // must send.
    new ChangeRecorderImpl(ctx).recordProduct(productStore.getProduct(cheese.getId()));
    new BillRecorderImpl(ctx).recordBillHistory(stored);
    new BillRecorderImpl(ctx).recordBill(bills.loadBill(fee.getBillId()));
    sync(new Bundle());

    // Cheese is gone, leaving six products, and the server's price count must equal the local one.
    assertEquals(6, server.count(USER, "product"));
    assertEquals(productStore.getPrices(new HistoryQuery()).size(), server.count(USER, "price"));
    assertEquals(1, server.count(USER, "picture"));
    // Rent's payment and the Gym bill with its payment are removed, leaving Rent as the one bill
    // and no history rows.
    assertEquals(0, server.count(USER, "history"));
    assertEquals(1, server.count(USER, "bill"));
    assertEquals("Green Tea", row("product", tea.getId()).get("name").getAsString());
    // row() returns null when the server has no row with Cheese's local id.
    assertNull(row("product", cheese.getId()));
  }

  @Test
  public void sharingUploadsBarcodedPricesAndMarksThemSent() throws Exception {
    AppTestSupport.startApp();
    // Sharing is on by default after start.
    assertTrue(prefs.isShareDataEnabled());
    Product tea = product("Tea", "5000");
    ShoppingItem price = price(tea, "2.50");
    // Another install's price for the same barcode, at a different shop, is uploaded directly, so
    // the run's download has a price to bring back.
    new DefaultHttpService(ctx).post("/product/upload", "{\"countryCode\":\"US\",\"products\":[{\"barcode\":"
        + "\"5000\",\"prices\":[{\"price\":2.65,\"shop\":\"Harbour Market\",\"quantity\":1,\"dateCreated\":1000}]}]}");

    sync(new Bundle());

    JsonObject shared = server.sharedProduct("5000");
    assertEquals("Tea", shared.get("name").getAsString());
    // The shared product's second price is the one this install sent, carrying the shop's name
    // rather than its id.
    assertEquals(2.5, shared.getAsJsonArray("prices").get(1).getAsJsonObject().get("price").getAsDouble(), 0);
    assertEquals("Market", shared.getAsJsonArray("prices").get(1).getAsJsonObject().get("shop").getAsString());
    assertTrue(priceById(price.getId()).isSynched());
    // The download brings the other install's price once and the user's own not a second time.
    HistoryQuery query = new HistoryQuery();
    query.setProductId(tea.getId());
    List<ShoppingItem> prices = productStore.getPrices(query);
    assertEquals(2, prices.size());
    // The differing shop ids show that the downloaded price was stored under a shop of its own.
    assertNotEquals(prices.get(0).getShopId(), prices.get(1).getShopId());
  }

  @Test
  public void retrievingSavesPricesOthersSharedWithTheirShops() throws Exception {
    AppTestSupport.startApp();
    // Retrieving other users' prices is on by default.
    assertTrue(prefs.isPriceEnabled());
    Product tea = product("Tea", "5000");
    new DefaultHttpService(ctx).post("/product/upload", "{\"countryCode\":\"US\",\"products\":[{\"barcode\":"
        + "\"5000\",\"prices\":[{\"price\":3.10,\"shop\":\"Fresh Mart\",\"quantity\":2,\"dateCreated\":1000}]}]}");

    sync(new Bundle());

    // The unknown shop name from the upload is created as a local shop.
    Category shop = productStore.getShopByName("Fresh Mart");
    assertNotNull(shop);
    HistoryQuery query = new HistoryQuery();
    query.setProductId(tea.getId());
    List<ShoppingItem> prices = productStore.getPrices(query);
    assertEquals(1, prices.size());
    // compareTo ignores scale, so 3.10 matches however the stored decimal is scaled.
    assertEquals(0, new BigDecimal("3.10").compareTo(prices.get(0).getPrice()));
    assertEquals(shop.getId(), prices.get(0).getShopId());
    assertEquals(Integer.valueOf(2), prices.get(0).getQuantity());
    // Downloaded prices are stored already flagged as synched.
    assertTrue(prices.get(0).isSynched());
  }

  @Test
  public void backupScreenWithoutAccountOrPurchaseLeadsToSetup() {
    BackupActivity backup = openBackupScreen(AppTestSupport.startApp());
    assertEquals(backup.getString(R.string.backup_status_unavailable), text(backup, R.id.backup_status));
    AppTestSupport.click(backup.getWindow().getDecorView(), R.id.backup_now);
    AppTestSupport.follow(backup, SetupActivity.class);
    // Back up now led to setup without requesting a sync, so the shadow content resolver records
    // no sync request.
    assertEquals(0, ShadowContentResolver.getStatus(SyncManager.getAccount(ctx), SyncManager.SYNC_AUTHORITY).syncRequests);
  }

  @Test
  public void backupScreenSwitchesAutomaticBackupAndForcesBackupNow() throws Exception {
    MainActivity main = AppTestSupport.startApp();
    signInAndPay();
    BackupActivity backup = openBackupScreen(main);
    assertEquals(backup.getString(R.string.backup_status_available), text(backup, R.id.backup_status));
    assertEquals(backup.getString(R.string.backup_last_time, backup.getString(R.string.backup_never)),
        text(backup, R.id.backup_last_time));
    CompoundButton automatic = backup.findViewById(R.id.backup_enabled);
    // Automatic backup starts on; one click turns it off in SyncPreferences.
    assertTrue(automatic.isChecked());
    automatic.performClick();
    assertFalse(prefs.isBackupEnabled());

    // An automatic sync now backs up nothing; "back up now" asks for a forced one.
    sync(new Bundle());
    assertEquals(0, server.count(USER, "product"));
    AppTestSupport.click(backup.getWindow().getDecorView(), R.id.backup_now);
    // The shadow content resolver keeps the extras of the last sync requested for the account and
    // authority; they carry SYNC_EXTRAS_MANUAL, and running with them backs up the six starting
    // products.
    Bundle extras = ShadowContentResolver.getStatus(SyncManager.getAccount(ctx), SyncManager.SYNC_AUTHORITY).syncExtras;
    assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
    sync(extras);
    assertEquals(6, server.count(USER, "product"));

    // Reopening the screen reads the last backup time again, which is no longer shown as never.
    backup = openBackupScreen(main);
    assertFalse(text(backup, R.id.backup_last_time).contains(backup.getString(R.string.backup_never)));
  }

  @Test
  public void appStartAddsTheSyncAccountOfItsAuthenticatorAndSyncsAutomatically() throws Exception {
    AppTestSupport.startApp();
    // App start adds exactly one account of the sync type, with automatic sync turned on for the
    // authority.
    Account[] accounts = AccountManager.get(ctx).getAccountsByType(SyncManager.SYNC_ACCOUNT_TYPE);
    assertEquals(1, accounts.length);
    assertTrue(ContentResolver.getSyncAutomatically(accounts[0], SyncManager.SYNC_AUTHORITY));

    // Android finds the authenticator and the sync adapter of that account type by their intent
    // actions and metadata, as the account and sync managers do.
    ServiceInfo authenticator = service("android.accounts.AccountAuthenticator");
    assertEquals(AuthenticatorService.class.getName(), authenticator.name);
    assertEquals(SyncManager.SYNC_ACCOUNT_TYPE, metaAttribute(authenticator, "android.accounts.AccountAuthenticator", "accountType"));
    // Binding the authenticator with its action must return a binder.
    assertNotNull(bind(AuthenticatorService.class, "android.accounts.AccountAuthenticator"));
    ServiceInfo adapter = service(SYNC_ACTION);
    assertEquals(SyncService.class.getName(), adapter.name);
    assertEquals(SyncManager.SYNC_ACCOUNT_TYPE, metaAttribute(adapter, SYNC_ACTION, "accountType"));
    assertEquals(SyncManager.SYNC_AUTHORITY, metaAttribute(adapter, SYNC_ACTION, "contentAuthority"));
  }

  @Test
  public void failedRunsKeepTheBackupTimeAndLeavePricesUnsent() throws Exception {
    AppTestSupport.startApp();
    signInAndPay();
    Product tea = product("Tea", "5000");
    ShoppingItem price = price(tea, "2.50");
    // With the server stopped, every request of the run fails.
    server.stop();

    sync(new Bundle());

    // -1 is the value before any successful backup, and no backup id or synched flag is set.
    assertEquals(-1, prefs.getBackupLastTime());
    assertNull(productStore.getProduct(tea.getId()).getBackupId());
    assertFalse(priceById(price.getId()).isSynched());
  }

  @Test
  public void backupNeedsAPurchase() throws Exception {
    AppTestSupport.startApp();
    // Signed in but without a subscription, the run must store nothing on the server.
    new DefaultAccountService(ctx).createAccount(USER, "secret1");
    new DefaultAccountService(ctx).login(USER, "secret1");
    sync(new Bundle());
    assertEquals(0, server.count(USER, "product"));
    assertEquals(-1, prefs.getBackupLastTime());
  }

  private void signInAndPay() {
    // Each account result is compared by its enum constant's name.
    assertEquals("SUCCESS", new DefaultAccountService(ctx).createAccount(USER, "secret1").name());
    assertEquals("SUCCESS", new DefaultAccountService(ctx).login(USER, "secret1").name());
    PurchaseStoreFactory.create(ctx).savePurchase(ProductSku.BACKUP_SUBSCRIPTION,
        new Purchase(0));
  }

  /**
   * The host's part: binds SyncService as Android does and starts a sync through its binder. Like
   * the sync manager, it tries again while the adapter still holds the previous run.
   */
  private void sync(Bundle extras) throws Exception {
    // The service is bound once; each attempt starts a fresh run on the same binder.
    IBinder binder = bind(SyncService.class, SYNC_ACTION);
    // The calling uid is set to the system's, as it is when the sync manager calls the adapter.
    ShadowBinder.setCallingUid(Process.SYSTEM_UID);
    // Up to 100 attempts 50 ms apart, roughly five seconds in all, for an earlier run to release
    // the adapter.
    for (int attempt = 0; attempt < 100; attempt++) {
      // Each attempt gets its own latch and result slot; the one-element array lets the anonymous
      // callback store the result.
      final CountDownLatch finished = new CountDownLatch(1);
      final SyncResult[] outcome = new SyncResult[1];
      ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
        @Override
        public void sendHeartbeat() {
        }

        @Override
        public void onFinished(SyncResult result) {
          outcome[0] = result;
          finished.countDown();
        }
      }, SyncManager.SYNC_AUTHORITY, SyncManager.getAccount(ctx), extras);
      // A run that does not call onFinished within 30 seconds fails the test.
      assertTrue("sync did not finish", finished.await(30, TimeUnit.SECONDS));
      // syncAlreadyInProgress means the adapter refused this start because an earlier run still
      // holds it; any other result ends the loop.
      if (!outcome[0].syncAlreadyInProgress) {
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("the previous sync never let go");
  }

  private IBinder bind(Class<? extends Service> type, String action) {
    // An explicit component plus the action form the intent; onBind is called directly on a
    // service that Robolectric built and created.
    Intent intent = new Intent(action).setClassName(ctx, type.getName());
    return Robolectric.buildService(type, intent).create().get().onBind(intent);
  }

  private ServiceInfo service(String action) {
    // Takes the first service in this package that handles the action, with its meta-data loaded;
    // it throws if none matches.
    return ctx.getPackageManager().queryIntentServices(new Intent(action).setPackage(ctx.getPackageName()),
        PackageManager.GET_META_DATA).get(0).serviceInfo;
  }

  private String metaAttribute(ServiceInfo info, String metaName, String attribute) throws Exception {
    // The meta-data holds an XML resource id; the parser moves to the first start tag, whose
    // attributes are the ones read.
    XmlResourceParser xml = ctx.getResources().getXml(info.metaData.getInt(metaName));
    while (xml.getEventType() != XmlResourceParser.START_TAG) {
      xml.next();
    }
    // Attributes are looked up in the Android namespace; a missing one gives null.
    return xml.getAttributeValue("http://schemas.android.com/apk/res/android", attribute);
  }

  private BackupActivity openBackupScreen(MainActivity main) {
    NavigationView drawer = main.findViewById(R.id.main_activity_drawer);
    drawer.getMenu().performIdentifierAction(R.id.main_drawer_backup, 0);
    return AppTestSupport.follow(main, BackupActivity.class);
  }

  private static String text(BackupActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private Product product(String name, String barcode) {
    Product product = new Product();
    product.setName(name);
    product.setBarcode(barcode);
    product.setBarcodeType("EAN_13");
    // The save gives the product the id the tests read afterwards.
    productStore.saveProduct(product);
    return product;
  }

  private ShoppingItem price(Product product, String value) {
    ShoppingItem price = new ShoppingItem();
    price.setProductId(product.getId());
    // Every price is placed at the starting shop named Market, which must exist.
    price.setShopId(productStore.getShopByName("Market").getId());
    price.setPrice(new BigDecimal(value));
    price.setQuantity(1);
    price.setDateCreated(System.currentTimeMillis());
    productStore.savePrice(price);
    return price;
  }

  private static PriceEntry billWithPayment(BillDao bills, String name, String company, String amount) {
    Reminder bill = new Reminder();
    bill.setName(name);
    // A fixed due date; the payment carries only the bill id, company and amount.
    bill.setDueDate(1000L);
    bills.saveBill(bill);
    PriceEntry payment = new PriceEntry();
    payment.setBillId(bill.getId());
    payment.setCompany(company);
    payment.setAmount(new BigDecimal(amount));
    bills.saveBillHistory(payment);
    return payment;
  }

  private ShoppingItem priceById(long id) {
    HistoryQuery query = new HistoryQuery();
    query.setId(id);
    // The id query must return at least one price, or get(0) throws.
    return productStore.getPrices(query).get(0);
  }

  private Product find(String name) {
    for (Product product : productStore.getProducts(new AlertRecord())) {
      if (product.getName().equals(name)) {
        return product;
      }
    }
    throw new AssertionError(name);
  }

  /** The server's row of a kind that the app sent for its local id, or null. */
  private JsonObject row(String kind, long localId) {
    for (JsonObject row : server.rows(USER, kind)) {
      // Matches each server row's id field against the local id the app sent.
      if (row.get("id").getAsLong() == localId) {
        return row;
      }
    }
    return null;
  }

  private String backupId(String kind, long localId) {
    // If the server has no row for that id, row() returns null and this call throws a
    // NullPointerException.
    return row(kind, localId).get("backupId").getAsString();
  }
}
