package abid.pricereminder;

import abid.pricereminder.data.AccountView;
import abid.pricereminder.data.BillingStore;
import abid.pricereminder.data.Preferences;
import abid.pricereminder.store.local.AccountPreferences;
import abid.pricereminder.store.local.PurchaseStoreFactory;
import abid.pricereminder.store.local.SyncPreferences;
import abid.pricereminder.synch.SyncManager;
import abid.pricereminder.utils.FormatUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Backup screen: whether backup is possible, the automatic-backup switch, the last backup time and
 * a "back up now" button. Backup needs an account and a purchase; without them the button leads
 * to setup.
 */
public class BackupActivity extends BaseActivity {

  private BillingStore session;

  private AccountView accountRepo;

  private Preferences prefs;

  private TextView statusText;

  private TextView lastTimeText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_backup);

    // The stores are created before the listeners are attached and before onResume runs, so both
    // can use them.
    session = PurchaseStoreFactory.create(this);
    accountRepo = new AccountPreferences(this);
    prefs = new SyncPreferences(this);

    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    ActionBar actionBar = getSupportActionBar();
    actionBar.setTitle(R.string.backup_title);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);

    statusText = (TextView) findViewById(R.id.backup_status);
    lastTimeText = (TextView) findViewById(R.id.backup_last_time);

    CompoundButton enableBackupSwitch = (CompoundButton) findViewById(R.id.backup_enabled);
    // Checked state is set before the listener is attached, so restoring the stored value does not
    // write it back.
    enableBackupSwitch.setChecked(prefs.isBackupEnabled());
    enableBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener only sees changes made after the stored state is restored, so each user
        // toggle is saved at once.
        prefs.setBackupEnabled(isChecked);
        trackEvent(BackupActivity.class.getSimpleName(), "backup_enabled_" + isChecked);
      }
    });

    Button backupButton = (Button) findViewById(R.id.backup_now);
    backupButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // canBackup is checked again on every click, so an account or purchase added since the
        // last resume counts.
        if (canBackup()) {
          SyncManager.startOnDemandSync(BackupActivity.this);
          // The toast only reports that the sync was started; the last backup time shown here
          // changes on the next resume.
          Toast.makeText(BackupActivity.this, R.string.backup_started, Toast.LENGTH_LONG).show();
          trackEvent(BackupActivity.class.getSimpleName(), "backup_now");
        } else {
          // When setup closes, onResume runs again and refreshes the status text.
          startActivity(new Intent(BackupActivity.this, SetupActivity.class));
          trackEvent(BackupActivity.class.getSimpleName(), "setup");
        }
      }
    });
  }

  /**
   * Refreshes on resume because setup may have signed in or bought in another screen, and a
   * backup may have run meanwhile.
   */
  @Override
  protected void onResume() {
    super.onResume();

    statusText.setText(canBackup() ? R.string.backup_status_available : R.string.backup_status_unavailable);

    // -1 means no backup has run yet.
    long lastTime = prefs.getBackupLastTime();
    // Any value other than -1 is taken as a time and formatted by FormatUtils.
    String lastTimeValue = lastTime == -1 ? getString(R.string.backup_never) : FormatUtils.formatDate(lastTime);
    lastTimeText.setText(getString(R.string.backup_last_time, lastTimeValue));
  }

  /**
   * Backup needs both a stored account and a purchase.
   */
  private boolean canBackup() {
    // hasAnyPurchase is not asked when no account is stored.
    return accountRepo.getAccount() != null && session.hasAnyPurchase();
  }
}
