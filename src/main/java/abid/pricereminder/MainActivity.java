/*
 * Serves as the home screen: a two-tab pager of product and bill lists under a toolbar whose menu
 * depends on the selected tab, plus a navigation drawer for rating, sharing, settings, backup,
 * help, feedback and privacy. onCreate builds the data stores and starts automatic sync. It then
 * loads sample data when the first-run check allows and the product store is empty, wires the
 * toolbar, pager and drawer, and may show a purchase encouragement dialog. Preference flags and a
 * local refresh broadcast tie the help item to the overlays shown on several screens. Each drawer
 * and toolbar item records an event through trackEvent.
 */
package abid.pricereminder;

import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.BillingStore;
import abid.pricereminder.data.Checkable;
import abid.pricereminder.data.PriceDao;
import abid.pricereminder.data.SampleDataLoader;
import abid.pricereminder.data.database.BillDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.store.local.FirstRunPreferences;
import abid.pricereminder.store.local.PurchaseStoreFactory;
import abid.pricereminder.fragments.BillListFragment;
import abid.pricereminder.fragments.ProductListFragment;
import abid.pricereminder.purchase.ClientService;
import abid.pricereminder.purchase.DefaultClientService;
import abid.pricereminder.synch.SyncManager;
import abid.pricereminder.utils.NetworkUtils;
import abid.pricereminder.views.OverlayView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends RefreshableActivity
    implements Toolbar.OnMenuItemClickListener
{

  private AppDao productRepository;

  private PriceDao billRepository;

  private BillingStore licenseManager;

  private SampleDataLoader sampleDataLoader;

  /**
   * Read only by loadSampleDataOnFirstRun, where its checked state decides whether sample data may
   * be loaded.
   */
  private Checkable onboardingState;

  private ClientService feedbackService;

  /**
   * Wraps activity_main with overlay_main under the key overlay_main; the help drawer item
   * dismisses it, and resetOverlays sets that key back to true.
   */
  private OverlayView overlayView;

  private DrawerLayout drawerLayout;

  private ActionBarDrawerToggle drawerToggle;

  private ViewPager viewPager;

  /**
   * onCreateOptionsMenu reads this together with viewPager to pick the tab menu, so both must be
   * set before the menu is first built.
   */
  private MainPagerAdapter pagerAdapter;

  private NavigationView navigationView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    overlayView = new OverlayView(this, "overlay_main", R.layout.activity_main,
        R.layout.overlay_main);
    setContentView(overlayView);

    feedbackService = new DefaultClientService(this);
    productRepository = new ProductStore(this);
    licenseManager = PurchaseStoreFactory.create(this);
    billRepository = new BillDao(this);
    sampleDataLoader = new SampleDataLoader(this);
    onboardingState = new FirstRunPreferences(this);

    SyncManager.startAutomaticSync(this);

    // Runs before showEncouragementDialog, so the counts checked there already include any sample
    // products just loaded.
    loadSampleDataOnFirstRun();
    setupToolbar();
    setupViewPager();
    setupDrawer();
    showEncouragementDialog();
    // Invalidates the options menu so it is rebuilt for the current tab.
    onResetInterface(null);
  }

  /**
   * Sample data is populated only when onboardingState reports checked and the product store holds
   * zero products; if any product exists, nothing is loaded.
   */
  private void loadSampleDataOnFirstRun() {
    if (onboardingState.isChecked() && productRepository.countProducts() == 0) {
      sampleDataLoader.populate();
    }
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // Toolbar item clicks are routed to onMenuItemClick; the home button is handled separately in
    // onOptionsItemSelected.
    toolbar.setOnMenuItemClickListener(this);
    // The home affordance reports its click as android.R.id.home, which onOptionsItemSelected
    // turns into opening the drawer.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.title_home);
  }

  private void setupViewPager() {
    pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
    viewPager = (ViewPager) findViewById(R.id.viewpager);
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Rebuilding the menu on every page change makes onCreateOptionsMenu choose the menu for
        // the newly selected tab; for example, switching to BILLS inflates bills_tab_menu.
        supportInvalidateOptionsMenu();
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
    // Tab labels come from pagerAdapter.getPageTitle, so the tabs read SHOPPING and BILLS.
    tabLayout.setupWithViewPager(viewPager);
  }

  private void setupDrawer() {
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open,
        R.string.drawer_close);
    // Registered as a drawer listener so the toggle follows drawer slides and open/close events to
    // update its indicator.
    drawerLayout.addDrawerListener(drawerToggle);
    navigationView = (NavigationView) findViewById(R.id.main_activity_drawer);
    navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

      @Override
      public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The item is unchecked so no drawer entry stays highlighted, and the drawer closes before
        // the chosen action starts.
        menuItem.setChecked(false);
        drawerLayout.closeDrawers();

        switch (menuItem.getItemId()) {
          case R.id.main_drawer_rate:
            Uri uri = Uri.parse("market://details?id=" + getPackageName());

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The store listing opens only if some activity can handle the market URI, because
            // startActivity would otherwise throw; the event is tracked either way.
            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
              startActivity(intent);
            }

            trackEvent("menu", "rate");

            break;
          case R.id.main_drawer_share:
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.app_share_text));
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
            trackEvent("menu", "share");

            break;
          case R.id.main_drawer_settings:
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            trackEvent("menu", "settings");

            break;
          case R.id.main_drawer_backup:
            startActivity(new Intent(MainActivity.this, BackupActivity.class));
            trackEvent("menu", "backup");

            break;
          case R.id.main_drawer_help:
            // Help dismisses the overlay on this screen, then resetOverlays sets all overlay flags
            // to true and broadcasts a refresh.
            overlayView.dismissOverlay();
            resetOverlays();
            trackEvent("menu", "help");

            break;
          case R.id.main_drawer_feedback:
            // Without a connection only a toast appears and no dialog opens; the feedback event is
            // still tracked.
            if (!NetworkUtils.isConnected(MainActivity.this)) {
              Toast.makeText(MainActivity.this, getString(R.string.app_no_internet),
                  Toast.LENGTH_SHORT).show();
            } else {
              showFeedbackDialog();
            }

            trackEvent("menu", "feedback");
            break;
          case R.id.main_drawer_privacy:
            overlayView.dismissOverlay();

            Uri privacyUri = Uri.parse("https://www.shoplist.example/privacy");
            Intent privacyIntent = new Intent(Intent.ACTION_VIEW, privacyUri);
            startActivity(privacyIntent);
            trackEvent("menu", "privacy");

            break;
        }

        // Returns true for every item, including ids not listed in the switch.
        return true;
      }
    });
  }

  @Override
  public void onResetInterface(Intent intent) {
    supportInvalidateOptionsMenu();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncing after state restore makes the drawer indicator match whether the drawer is open.
    drawerToggle.syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Forwarded so the toggle can update itself for the new configuration.
    drawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onResume() {
    super.onResume();
    onResetInterface(null);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();

    // The menu is chosen by title: position 0 yields SHOPPING and gets shopping_tab_menu, while
    // any other title, here only BILLS, gets bills_tab_menu.
    String title = (String) pagerAdapter.getPageTitle(viewPager.getCurrentItem());
    if (("SHOPPING").equals(title)) {
      inflater.inflate(R.menu.shopping_tab_menu, menu);
    } else {
      inflater.inflate(R.menu.bills_tab_menu, menu);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    switch (item.getItemId()) {
      // The home button opens the drawer from the start edge; other ids return whatever the
      // superclass returns.
      case android.R.id.home:
        drawerLayout.openDrawer(GravityCompat.START);
        handled = true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);

    }

    return handled;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    boolean handled = true;

    switch (item.getItemId()) {
      case R.id.menu_search:
        startActivity(new Intent(MainActivity.this, SearchActivity.class));
        trackEvent("MainActivity", "search");
        break;
      case R.id.menu_basket:
        startActivity(new Intent(MainActivity.this, ShoppingDetailActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.no_anim);
        trackEvent("MainActivity", "basket");
        break;
      case R.id.menu_manage_category:
        startActivity(new Intent(MainActivity.this, CategoryListActivity.class));
        trackEvent("MainActivity", "categories");
        break;
      case R.id.menu_manage_shops:
        startActivity(new Intent(MainActivity.this, ShopListActivity.class));
        trackEvent("MainActivity", "shops");
        break;
      // Unknown ids return false, so the click is not consumed.
      default:
        handled = false;
    }

    return handled;
  }

  /**
   * A non-cancelable purchase prompt appears when no purchase exists, there are at least 15
   * products or at least 5 bills, and the stored next-show time has passed. That time defaults to
   * -1, so the first qualifying launch always shows the prompt. Example: 3 products and 5 bills
   * with no purchase qualifies; 14 products and 4 bills does not.
   */
  private void showEncouragementDialog() {
    int productCount = productRepository.countProducts();
    int billCount = billRepository.countBills();

    if (!licenseManager.hasAnyPurchase() &&
        (productCount >= 15 || billCount >= 5))
    {
      final SharedPreferences prefs = PreferenceManager
          .getDefaultSharedPreferences(this);
      String sharedPrefName = "dialog.next_encouragement";
      final long nextEncouragement = prefs.getLong(sharedPrefName, -1);
      if (nextEncouragement <= System.currentTimeMillis()) {
        // Both counts are tracked as event values each time the dialog is shown.
        trackEvent("encourage_product_count", String.valueOf(productCount));
        trackEvent("encourage_bill_count", String.valueOf(billCount));

        View encourageView = getLayoutInflater().inflate(R.layout.view_encouragement,
            null);
        TextView encourageText = (TextView) encourageView
            .findViewById(R.id.view_encourage_text);
        encourageText.setText(buildEncouragementText(productCount, billCount));

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(encourageView);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(R.string.button_buy,
            new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int which) {
                // Buy opens SetupActivity without storing a next time, so the check above still
                // passes on a later create while no purchase exists.
                startActivity(new Intent(MainActivity.this, SetupActivity.class));
                trackEvent("encourage_action", "started");
              }
            });
        alertBuilder.setNegativeButton(R.string.button_later,
            new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int which) {
                // Later postpones the dialog by 15768000000 ms, which is 182.5 days; commit writes
                // the value synchronously.
                prefs.edit()
                    .putLong("dialog.next_encouragement",
                        System.currentTimeMillis() + 15768000000L)
                    .commit();
                trackEvent("encourage_action", "later");
              }
            });
        alertBuilder.show();
      }
    }
  }

  /**
   * Picks the text by which counts are positive: 20 products and 3 bills gives the combined text,
   * 20 and 0 gives the product text, and 0 products with 6 bills gives the bill text; the else
   * branch also covers both counts being zero.
   */
  private String buildEncouragementText(int productCount, int billCount) {
    String encourageText = null;

    if ((productCount > 0) && (billCount > 0)) {
      encourageText = getString(R.string.encouragement_both_text, productCount,
          billCount);
    } else if (productCount > 0) {
      encourageText = getString(R.string.encouragement_product_text, productCount);
    } else {
      encourageText = getString(R.string.encouragement_bill_text, billCount);
    }

    return encourageText;
  }

  /**
   * Builds a non-cancelable feedback form: Cancel closes it with no action, and Send posts the
   * trimmed comment together with the optional email.
   */
  private void showFeedbackDialog() {
    View feedbackView = getLayoutInflater().inflate(R.layout.view_feedback, null);
    final EditText commentField = (EditText) feedbackView
        .findViewById(R.id.feedback_comment);
    final AutoCompleteTextView emailField = (AutoCompleteTextView) feedbackView
        .findViewById(R.id.feedback_email);

    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
    alertBuilder.setCancelable(false);
    alertBuilder.setView(feedbackView);
    alertBuilder.setNeutralButton(R.string.button_cancel, null);
    alertBuilder.setPositiveButton(R.string.button_send,
        new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            String email = emailField.getText().toString().trim();
            String text = commentField.getText().toString().trim();

            // A comment that is empty after trimming sends nothing, even if an email was typed;
            // the email itself is not validated.
            if (!(TextUtils.isEmpty(text))) {
              // Example: with the email left blank and the comment Too slow, the body is Email=[]
              // Comment=[Too slow].
              String body = "Email=[" + email + "] Comment=[" + text + "]";
              submitFeedback(body);
            }
          }

          private void submitFeedback(final String text) {
            // The send runs in doInBackground off the main thread, and the toast is shown from
            // onPostExecute back on the main thread.
            final AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {

              @Override
              protected Void doInBackground(String... params) {
                feedbackService.sendFeedback(text);
                return null;
              }

              protected void onPostExecute(Void result) {
                showSentMessage(result);
              }

              protected void showSentMessage(Void result) {
                Toast.makeText(MainActivity.this,
                    getString(R.string.feedback_dialog_sent_message), Toast.LENGTH_SHORT)
                    .show();
              }
            };
            task.execute("");
          }
        });

    alertBuilder.show();
  }

  /**
   * Sets every overlay key to true, including overlay_main used here and overlay_product_detail
   * used by ProductDetailActivity. It then broadcasts action_refresh_ui with
   * action_reset_interface, so each RefreshableActivity between onStart and onStop runs
   * onResetInterface.
   */
  private void resetOverlays() {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
        this).edit();

    editor.putBoolean("overlay_basket", true);
    editor.putBoolean("overlay_main", true);
    editor.putBoolean("overlay_product_detail", true);
    editor.putBoolean("overlay_bill_detail", true);
    editor.putBoolean("overlay_product_category", true);

    // commit writes synchronously, so the flags are stored before the broadcast is sent.
    editor.commit();

    Intent resetIntent = new Intent("action_refresh_ui");
    resetIntent.putExtra("action_reset_interface", true);
    LocalBroadcastManager.getInstance(this).sendBroadcast(resetIntent);
  }

  /**
   * Serves the two main tabs from a fixed array; the fragments are created once with the adapter,
   * and getItem returns those same instances on every call.
   */
  class MainPagerAdapter
      extends FragmentPagerAdapter
  {
    public final TabEntry[] tabs = {
        new TabEntry("SHOPPING", new ProductListFragment()),
        new TabEntry("BILLS", new BillListFragment())};

    public MainPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // The modulo keeps any position inside the array; with two tabs, position 2 would map back
      // to SHOPPING.
      return tabs[position % tabs.length].fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return tabs[position % tabs.length].title;
    }

    @Override
    public int getCount() {
      return tabs.length;
    }

    private class TabEntry {
      private final String title;

      private final Fragment fragment;

      public TabEntry(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
      }
    }
  }
}
