/*
 * Drives the settings screen, the encouragement dialog at start and the drawer items through
 * Robolectric shadows. Tests set state directly in the default shared preferences, the purchase
 * store and the account preferences, then check what the screens show or save. Each step in a test
 * depends on what the earlier steps stored. drawer() fires a drawer menu item and idles. The tests
 * then read started intents, toasts and dialogs from the shadows, and AsyncTasks run inline so
 * their results arrive within that idle.
 */
package abid.pricereminder;

import abid.pricereminder.billing.Purchase;
import abid.pricereminder.data.database.BillDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.model.RepeatType;
import abid.pricereminder.purchase.ProductSku;
import abid.pricereminder.store.local.AccountPreferences;
import abid.pricereminder.store.local.PurchaseStoreFactory;
import abid.pricereminder.store.local.SyncPreferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.BackendServer;

import static abid.pricereminder.AppTestSupport.click;
import static abid.pricereminder.AppTestSupport.follow;
import static abid.pricereminder.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the encouragement dialog at start and the drawer's help,
 * feedback, rate, share and privacy items.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {

  /**
   * Expected delay in milliseconds between choosing Later and the next encouragement; the test
   * allows one minute of slack around it.
   */
  private static final long SNOOZE = 15768000000L;

  private final Context app = RuntimeEnvironment.getApplication();

  /**
   * Holds the saved country under locale.country, the next encouragement time and the help-overlay
   * flags read by these tests.
   */
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

  @Before
  public void runTasksInline() {
    // The country list and the feedback are sent in AsyncTasks; run them at once so idle() delivers
    // their results.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  @Test
  public void settingsShowsAccountTogglesAndCountriesAndSavingACountryNeedsAPurchase() {
    MainActivity main = AppTestSupport.startApp();
    drawer(main, R.id.main_drawer_settings);
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
    // Robolectric only records started activities, so the settings screen is built by hand from
    // the captured intent and kept in a controller for later pause and resume.
    ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent)
        .setup();
    SettingsActivity settings = controller.get();
    // Idling lets the inline country-list task deliver its result to the spinner before it is
    // checked.
    AppTestSupport.idle();
    // With no purchase, the subscription overlay covers the screen and no account is signed in.
    View overlay = settings.findViewById(R.id.settings_subscription_overlay);
    assertEquals(View.VISIBLE, overlay.getVisibility());
    assertEquals(app.getString(R.string.settings_not_signed_in), text(settings, R.id.settings_account_name));
    assertEquals(View.GONE, settings.findViewById(R.id.settings_logout).getVisibility());

    // One click on each toggle must leave both sharing and price retrieval off in SyncPreferences.
    click(root(settings), R.id.settings_retrieve_data);
    click(root(settings), R.id.settings_share_data);
    assertFalse(new SyncPreferences(app).isPriceEnabled());
    assertFalse(new SyncPreferences(app).isShareDataEnabled());

    // The country list, with the device's country selected.
    Spinner countries = settings.findViewById(R.id.settings_locale);
    assertTrue(countries.getCount() > 100);
    // The default selection follows the device's country, which is the United States under
    // Robolectric's default locale; labels read as country name plus currency code.
    assertEquals("United States (USD)", countries.getSelectedItem().toString());
    // The loop checks every row and selects the one labelled Germany (EUR).
    for (int i = 0; i < countries.getCount(); i++) {
      if (countries.getItemAtPosition(i).toString().equals("Germany (EUR)")) {
        countries.setSelection(i);
      }
    }
    AppTestSupport.drawFrames(settings);

    // Without a purchase, saving and the overlay both open setup, and nothing is saved.
    click(root(settings), R.id.settings_locale_update);
    // assertStarted pops the next started activity, so the second call checks a separate, second
    // start of setup.
    assertStarted(settings, SetupActivity.class);
    overlay.performClick();
    assertStarted(settings, SetupActivity.class);
    // locale.country stays unset, so the DE checked later can only come from the save made after
    // purchase.
    assertNull(prefs.getString("locale.country", null));

    // A stored backup subscription plus stored credentials make the screen treat the user as paid
    // and signed in once it resumes.
    PurchaseStoreFactory.create(app).savePurchase(ProductSku.BACKUP_SUBSCRIPTION,
        new Purchase(0));
    new AccountPreferences(app).showMessage("ann@mail.test", "secret1");
    // Pause and resume give the activity a fresh onResume after the purchase and account were
    // stored, which is when the overlay and account name are checked again.
    controller.pause().resume();
    AppTestSupport.idle();
    assertEquals(View.GONE, overlay.getVisibility());
    assertEquals("ann@mail.test", text(settings, R.id.settings_account_name));
    assertEquals(View.GONE, settings.findViewById(R.id.settings_start).getVisibility());
    click(root(settings), R.id.settings_locale_update);
    // The save now stores Germany's two-letter code under locale.country.
    assertEquals("DE", prefs.getString("locale.country", null));

    click(root(settings), R.id.settings_logout);
    assertNull(new AccountPreferences(app).getAccount());
    // controller.get() is the same activity, so the label is read again after logout to see it
    // change in place.
    assertEquals(app.getString(R.string.settings_not_signed_in),
        text(controller.get(), R.id.settings_account_name));
  }

  @Test
  public void encouragementAtStartWithFiveBillsAndBuyOpensSetup() {
    // Five saved bills make the encouragement dialog appear at start, its text filled with the
    // current product count and the bill count.
    addBills(5);
    MainActivity main = AppTestSupport.startApp();
    AlertDialog dialog = AppTestSupport.dialog();
    assertTrue(dialog.isShowing());
    assertEquals(app.getString(R.string.encouragement_both_text, new ProductStore(app).countProducts(), 5),
        ((TextView) dialog.findViewById(R.id.view_encourage_text)).getText().toString());
    // The positive button is Buy, which must lead to SetupActivity.
    AppTestSupport.clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
    follow(main, SetupActivity.class);
  }

  @Test
  public void laterPutsTheEncouragementOffAndAPurchaseEndsIt() {
    addBills(5);
    AppTestSupport.startApp();
    AlertDialog dialog = AppTestSupport.dialog();
    // Later, the negative button, stores the next showing time under dialog.next_encouragement.
    AppTestSupport.clickDialog(dialog, AlertDialog.BUTTON_NEGATIVE);
    long next = prefs.getLong("dialog.next_encouragement", -1);
    // The time must be now plus SNOOZE within one minute; the -1 default would fail this check.
    assertTrue(Math.abs(next - SNOOZE - System.currentTimeMillis()) < 60000);
    AppTestSupport.startApp();
    // Restarting before that time shows nothing new: the latest dialog is still the one dismissed
    // above.
    assertSame(dialog, AppTestSupport.dialog());

    // Once the time has passed it shows again, unless the user has bought.
    prefs.edit().putLong("dialog.next_encouragement", System.currentTimeMillis() - 1).commit();
    AppTestSupport.startApp();
    AlertDialog again = AppTestSupport.dialog();
    assertTrue(again != dialog && again.isShowing());
    again.dismiss();
    // With a subscription stored, the next start shows no dialog even though the snooze has ended.
    PurchaseStoreFactory.create(app).savePurchase(ProductSku.BACKUP_SUBSCRIPTION,
        new Purchase(0));
    AppTestSupport.startApp();
    assertSame(again, AppTestSupport.dialog());
  }

  @Test
  public void drawerHelpShowsOverlaysAgainAndFeedbackIsSentWhenConnected() throws Exception {
    // Feedback is posted to this local server, which keeps it for server.feedback().
    BackendServer server = AppTestSupport.startServer();
    try {
      MainActivity main = AppTestSupport.startApp();
      // The main overlay is dismissed by a click first; Help must then set every overlay flag back
      // to true, and a fresh start shows the main overlay again.
      mainOverlay(main).performClick();
      drawer(main, R.id.main_drawer_help);
      for (String key : new String[] {"overlay_basket", "overlay_main", "overlay_product_detail",
          "overlay_bill_detail", "overlay_product_category"}) {
        assertTrue(key, prefs.getBoolean(key, false));
      }
      assertEquals(View.VISIBLE, mainOverlay(AppTestSupport.startApp()).getVisibility());

      // Offline: a message instead of the dialog.
      ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
      // The active network is saved, removed so the app sees no connection, and restored before
      // the next step.
      NetworkInfo network = connectivity.getActiveNetworkInfo();
      shadowOf(connectivity).setActiveNetworkInfo(null);
      drawer(main, R.id.main_drawer_feedback);
      assertEquals(app.getString(R.string.app_no_internet), ShadowToast.getTextOfLatestToast());
      // No dialog has been shown in this test so far, so the offline path opened none.
      assertNull(ShadowAlertDialog.getLatestDialog());

      shadowOf(connectivity).setActiveNetworkInfo(network);
      drawer(main, R.id.main_drawer_feedback);
      AlertDialog dialog = AppTestSupport.dialog();
      type(dialog.getWindow().getDecorView(), R.id.feedback_email, "bob@mail.test");
      // The comment is typed with surrounding spaces; the server's record shows it trimmed, while
      // the email is kept as typed.
      type(dialog.getWindow().getDecorView(), R.id.feedback_comment, " Great app ");
      AppTestSupport.clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
      assertEquals(Collections.singletonList("Email=[bob@mail.test] Comment=[Great app]"), server.feedback());
      assertEquals(app.getString(R.string.feedback_dialog_sent_message), ShadowToast.getTextOfLatestToast());
    } finally {
      server.stop();
    }
  }

  @Test
  public void drawerRateShareAndPrivacyStartTheirIntents() {
    MainActivity main = AppTestSupport.startApp();
    // Rate targets the market details URI for this package.
    Uri market = Uri.parse("market://details?id=" + app.getPackageName());
    // With no store app, rate starts nothing.
    drawer(main, R.id.main_drawer_rate);
    assertNull(shadowOf(main).getNextStartedActivity());

    ResolveInfo store = new ResolveInfo();
    store.activityInfo = new ActivityInfo();
    store.activityInfo.packageName = "store.example";
    store.activityInfo.name = "store.example.Details";
    // A resolver entry registered for exactly this ACTION_VIEW intent makes the market URI
    // resolvable, so the next rate tap starts it.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
    drawer(main, R.id.main_drawer_rate);
    Intent rate = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, rate.getAction());
    assertEquals(market, rate.getData());

    drawer(main, R.id.main_drawer_share);
    // Share starts an ACTION_SEND intent that carries the app's share text as EXTRA_TEXT.
    Intent share = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals(app.getString(R.string.app_share_text), share.getStringExtra(Intent.EXTRA_TEXT));

    drawer(main, R.id.main_drawer_privacy);
    Intent privacy = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, privacy.getAction());
    assertEquals(Uri.parse("https://www.shoplist.example/privacy"), privacy.getData());
  }

  /**
   * Fires the item through the drawer's menu without opening the drawer, then idles before the
   * caller inspects the outcome.
   */
  private static void drawer(MainActivity main, int item) {
    NavigationView navigation = main.findViewById(R.id.main_activity_drawer);
    navigation.getMenu().performIdentifierAction(item, 0);
    AppTestSupport.idle();
  }

  /** The help overlay: the last child of the OverlayView that holds the drawer layout. */
  private static View mainOverlay(MainActivity main) {
    // The drawer layout's parent is the OverlayView; a ViewGroup draws its last child on top,
    // which is the help overlay.
    ViewGroup overlayView = (ViewGroup) main.findViewById(R.id.drawer_layout).getParent();
    return overlayView.getChildAt(overlayView.getChildCount() - 1);
  }

  /**
   * Saves count monthly bills due now, named Bill 0 up to Bill count-1.
   */
  private void addBills(int count) {
    BillDao bills = new BillDao(app);
    for (int i = 0; i < count; i++) {
      Reminder bill = new Reminder();
      bill.setName("Bill " + i);
      bill.setDueDate(System.currentTimeMillis());
      bill.setRepeat(RepeatType.MONTHLY);
      bills.saveBill(bill);
    }
  }

  /**
   * Takes the next started activity off the shadow queue, so consecutive calls check consecutive
   * starts; if nothing was started it throws a NullPointerException.
   */
  private static void assertStarted(Activity from, Class<?> expected) {
    assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * The window's decor view, passed as the root in which click() looks up a view id.
   */
  private static View root(Activity activity) {
    return activity.getWindow().getDecorView();
  }
}
