/*
 * Gives subclasses a hook for refreshing their UI: while the activity is started, a local
 * broadcast receiver listens for action_refresh_ui and passes each received intent to the abstract
 * onResetInterface.
 */
package abid.pricereminder;

import abid.pricereminder.utils.RefreshableInterfaceReceiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class RefreshableActivity extends BaseActivity {

  private RefreshableReceiver receiver = new RefreshableReceiver();

  @Override
  public void onStart() {
    super.onStart();
    IntentFilter filter = new IntentFilter("action_refresh_ui");
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
  }

  @Override
  public void onStop() {
    // Unregistering in onStop pairs with registration in onStart, so broadcasts sent while the
    // activity is stopped are not delivered to it.
    super.onStop();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
  }

  public abstract void onResetInterface(Intent intent);

  public class RefreshableReceiver
      extends RefreshableInterfaceReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent) {
      onResetInterface(intent);
    }
  }
}
