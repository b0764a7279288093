/*
 * Robolectric tests that drive the register, login and setup screens as a user would. Each screen
 * is reached from MainActivity through the drawer's Settings entry and its start button. Tests
 * that talk to the backend start a BackendServer through AppTestSupport.startServer, which points
 * the app at its URL, and stop it in finally. Every click, screen change and dialog lookup goes
 * through AppTestSupport, which idles the main looper, so results are already on screen when the
 * assertions run.
 */
package abid.pricereminder;

import abid.pricereminder.billing.Purchase;
import abid.pricereminder.data.BillingStore;
import abid.pricereminder.purchase.DefaultAccountService;
import abid.pricereminder.purchase.ProductSku;
import abid.pricereminder.store.local.AccountPreferences;
import abid.pricereminder.store.local.PurchaseStoreFactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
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

import server.BackendServer;

import static abid.pricereminder.AppTestSupport.click;
import static abid.pricereminder.AppTestSupport.follow;
import static abid.pricereminder.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register, log in and the setup steps, each reached from the app's start
 * through Settings' start button.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSetupTest {

  /**
   * The application context used to read the expected strings and to open the account and purchase
   * stores that the tests inspect.
   */
  private final Context app = RuntimeEnvironment.getApplication();

  /**
   * Runs before every test, so each one gets the inline executor.
   */
  @Before
  public void runTasksInline() {
    // Register and login run in a ProgressDialogTask; run it at once so idle() delivers its result.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  @Test
  public void registerCreatesTheAccountThenReportsExistingAndError() throws Exception {
    // Started first, so the register request reaches this server through the stored URL.
    BackendServer server = AppTestSupport.startServer();
    try {
      ActivityController<SetupActivity> setup = openSetup();
      RegisterActivity register = openRegister(setup.get());
      // A new email with a matching password of enough length is accepted; after OK is pressed,
      // the register screen finishes.
      assertEquals(app.getString(R.string.registration_successful),
          submitRegister(register, "ann@mail.test", "secret1", "secret1"));
      assertTrue(server.hasAccount("ann@mail.test"));
      assertTrue(register.isFinishing());

      // A second register screen for the same email gets the "account exists" answer from the
      // server.
      RegisterActivity again = openRegister(setup.get());
      assertEquals(app.getString(R.string.registration_account_exists),
          submitRegister(again, "ann@mail.test", "secret2", "secret2"));
      // With the server stopped, the next request fails, so the error message shows and the screen
      // stays open.
      server.stop();
      assertEquals(app.getString(R.string.registration_error),
          submitRegister(again, "bob@mail.test", "secret1", "secret1"));
      assertFalse(again.isFinishing());
    } finally {
      // Runs even when an assertion fails, so no server outlives the test.
      server.stop();
    }
  }

  @Test
  public void registerFormRefusesEmptyBadEmailShortPasswordAndMismatch() {
    RegisterActivity register = openRegister(openSetup().get());
    // Each call types the three fields, submits and checks each field's error text; 0 means that
    // field must show no error.
    assertErrors(register, "", "", "", R.string.field_required, R.string.field_required, 0);
    // "ann@" fails the email check, and "12345" is too short while the seven-letter "secret1"
    // passes elsewhere.
    assertErrors(register, "ann@", "12345", "12345", R.string.field_email_invalid,
        R.string.field_password_min_length, 0);
    // The password is sent trimmed, so spaces do not count towards its length.
    assertErrors(register, "ann@mail.test", "  abcd  ", "  abcd  ", 0,
        R.string.field_password_min_length, 0);
    // Both passwords are valid on their own, so only the confirm field reports the mismatch.
    assertErrors(register, "ann@mail.test", "secret1", "secret2", 0, 0,
        R.string.field_password_mismatch);
    // No request was started: neither a progress nor a result dialog was shown.
    assertNull(ShadowAlertDialog.getLatestDialog());
  }

  @Test
  public void loginStoresTheAccountAndMarksTheAccountStepDone() throws Exception {
    BackendServer server = AppTestSupport.startServer();
    try {
      // The account is created before any screen opens, so only the login flow is under test.
      new DefaultAccountService(app).createAccount("ann@mail.test", "secret1");
      ActivityController<SetupActivity> setup = openSetup();
      click(root(setup.get()), R.id.setup_login);
      LoginActivity login = follow(setup.get(), LoginActivity.class);

      type(root(login), R.id.login_email, "ann@mail.test");
      // A wrong password brings the invalid-credentials dialog; after OK, nothing is stored and
      // the login screen stays open.
      type(root(login), R.id.login_password, "wrong12");
      click(root(login), R.id.login_submit);
      AlertDialog dialog = AppTestSupport.dialog();
      assertEquals(app.getString(R.string.login_invalid_credentials),
          shadowOf(dialog).getMessage().toString());
      AppTestSupport.clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
      assertNull(new AccountPreferences(app).getAccount());
      assertFalse(login.isFinishing());

      // Only the password is retyped; the email field keeps its text from the failed attempt.
      type(root(login), R.id.login_password, "secret1");
      click(root(login), R.id.login_submit);
      assertTrue(login.isFinishing());
      assertEquals("ann@mail.test", new AccountPreferences(app).getAccount().getUsername());

      // Pausing and resuming makes setup read its state again: the login step is hidden, the
      // subscription step still shows, so setup stays open.
      setup.pause().resume();
      AppTestSupport.idle();
      assertFalse(shown(setup.get(), R.id.setup_login));
      assertTrue(shown(setup.get(), R.id.backup_subscription));
      assertFalse(setup.get().isFinishing());
    } finally {
      server.stop();
    }
  }

  @Test
  public void setupMarksEachStepDoneAndClosesWhenBothAreMet() {
    // On a fresh start, neither step is met and both show.
    ActivityController<SetupActivity> setup = openSetup();
    assertTrue(shown(setup.get(), R.id.setup_login));
    assertTrue(shown(setup.get(), R.id.backup_subscription));

    // The billing stand-in answers unpaid: nothing changes.
    click(root(setup.get()), R.id.backup_subscription);
    // A store opened after the click still holds no purchase.
    BillingStore store = PurchaseStoreFactory.create(app);
    assertFalse(store.hasAnyPurchase());
    assertTrue(shown(setup.get(), R.id.backup_subscription));

    // Saving the subscription purchase directly, then pausing and resuming, marks the subscription
    // step done while the login step remains.
    store.savePurchase(ProductSku.BACKUP_SUBSCRIPTION, new Purchase(0));
    setup.pause().resume();
    AppTestSupport.idle();
    assertFalse(shown(setup.get(), R.id.backup_subscription));
    assertTrue(shown(setup.get(), R.id.setup_login));
    assertFalse(setup.get().isFinishing());

    // After this call and a resume, setup has nothing left to show and finishes.
    new AccountPreferences(app).showMessage("ann@mail.test", "secret1");
    setup.pause().resume();
    AppTestSupport.idle();
    assertTrue(setup.get().isFinishing());
  }

  /** From the app's start: drawer Settings, then its start button. */
  private ActivityController<SetupActivity> openSetup() {
    // The app is started fresh for every setup screen, so each test goes through the same path.
    MainActivity main = AppTestSupport.startApp();
    NavigationView drawer = main.findViewById(R.id.main_activity_drawer);
    drawer.getMenu().performIdentifierAction(R.id.main_drawer_settings, 0);
    AppTestSupport.idle();
    SettingsActivity settings = follow(main, SettingsActivity.class);
    click(root(settings), R.id.settings_start);
    // Checks that the start button asked for SetupActivity before building that activity from the
    // same intent.
    Intent intent = shadowOf(settings).getNextStartedActivity();
    assertEquals(SetupActivity.class.getName(), intent.getComponent().getClassName());
    ActivityController<SetupActivity> setup = Robolectric.buildActivity(SetupActivity.class, intent).setup();
    AppTestSupport.idle();
    return setup;
  }

  private RegisterActivity openRegister(SetupActivity setup) {
    // setup_register starts RegisterActivity, which follow then builds and returns.
    click(root(setup), R.id.setup_register);
    return follow(setup, RegisterActivity.class);
  }

  /** Fills and submits the form, waits for the result dialog, presses OK and returns its message. */
  private String submitRegister(RegisterActivity register, String email, String password, String confirm) {
    type(root(register), R.id.register_email, email);
    type(root(register), R.id.register_password, password);
    type(root(register), R.id.register_confirm, confirm);
    click(root(register), R.id.register_submit);
    // dialog() idles first; with the inline executor, the task's result dialog is then the latest
    // one shown.
    AlertDialog dialog = AppTestSupport.dialog();
    String message = shadowOf(dialog).getMessage().toString();
    AppTestSupport.clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
    return message;
  }

  /**
   * Submitting a form that fails its checks only sets errors on the fields; the assertions read
   * those errors.
   */
  private void assertErrors(RegisterActivity register, String email, String password, String confirm,
      int emailError, int passwordError, int confirmError) {
    type(root(register), R.id.register_email, email);
    type(root(register), R.id.register_password, password);
    type(root(register), R.id.register_confirm, confirm);
    click(root(register), R.id.register_submit);
    assertError(register, R.id.register_email, emailError);
    assertError(register, R.id.register_password, passwordError);
    assertError(register, R.id.register_confirm, confirmError);
  }

  private void assertError(Activity activity, int id, int error) {
    CharSequence shown = ((TextView) activity.findViewById(id)).getError();
    // An expected 0 becomes null, and the shown error is turned into a String, so the text is
    // compared and not the CharSequence type.
    assertEquals(error == 0 ? null : activity.getString(error), shown == null ? null : shown.toString());
  }

  private static View root(Activity activity) {
    // The decor view is the window's root, so findViewById under it reaches every view of the
    // screen.
    return activity.getWindow().getDecorView();
  }

  private static boolean shown(Activity activity, int id) {
    View view = activity.findViewById(id);
    // An absent view counts as not shown; isShown is also false when the view or any of its
    // ancestors is not visible.
    return view != null && view.isShown();
  }
}
