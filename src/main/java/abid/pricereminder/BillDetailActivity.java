/*
 * Shows one bill's payment history. launch puts the bill's id in the "item_id" extra, and onCreate
 * reads it back, loads the bill to title the toolbar and passes the same id to the history
 * fragment. The layout is wrapped in an OverlayView built from the screen layout and an overlay
 * layout. The toolbar's add item opens a payment dialog for the same id, so billId must be set in
 * onCreate before any menu click can use it.
 */
package abid.pricereminder;

import abid.pricereminder.data.PriceDao;
import abid.pricereminder.data.database.BillDao;
import abid.pricereminder.dialogs.BillHistoryDialog;
import abid.pricereminder.fragments.BillDetailHistoryFragment;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.views.OverlayView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows the payment history of one bill, named by the "item_id" extra, through
 * BillDetailHistoryFragment; the toolbar's add action opens BillHistoryDialog for a new entry.
 */
public class BillDetailActivity
    extends BaseActivity
    implements Toolbar.OnMenuItemClickListener
{

  private PriceDao billRepository;

  private long billId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    OverlayView overlayView = new OverlayView(this, "overlay_bill_detail",
        R.layout.activity_bill_detail, R.layout.overlay_bill_detail);
    setContentView(overlayView);

    billRepository = new BillDao(this);

    // -1 is only the default for when the extra is absent; launch always sets it.
    billId = getIntent().getLongExtra("item_id", -1L);
    Reminder bill = billRepository.loadBill(billId);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // Toolbar item clicks reach onMenuItemClick through this listener, not through
    // onOptionsItemSelected.
    toolbar.setOnMenuItemClickListener(this);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setTitle(bill.getName());
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);

    // Adds the fragment only on first creation; after a restore the fragment manager has already
    // put it back.
    if (savedInstanceState == null) {
      Bundle arguments = new Bundle();
      arguments.putLong("item_id", billId);

      BillDetailHistoryFragment fragment = new BillDetailHistoryFragment();
      fragment.setArguments(arguments);
      getSupportFragmentManager().beginTransaction()
          .add(R.id.bill_detail_container, fragment)
          .commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.bill_detail_menu, menu);
    return true;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    boolean handled = false;

    // Only the add item is handled; any other id leaves handled false.
    switch (item.getItemId()) {
      case R.id.menu_add:
        BillHistoryDialog.show(getSupportFragmentManager(), billId);
        trackEvent("BillDetailActivity", "add_bill_history");

        handled = true;
        break;
    }

    return handled;
  }

  /**
   * Puts the reminder's id under "item_id", the same key onCreate reads.
   */
  public static void launch(Activity activity, final Reminder reminder) {
    final Intent intent = new Intent(activity, BillDetailActivity.class);
    intent.putExtra("item_id", reminder.getId());
    ActivityCompat.startActivity(activity, intent, null);
  }
}
