package abid.pricereminder.utils;

import android.content.BroadcastReceiver;

/**
 * Broadcast receiver used to refresh the UI elements
 */
public abstract class RefreshableInterfaceReceiver extends BroadcastReceiver {
}
