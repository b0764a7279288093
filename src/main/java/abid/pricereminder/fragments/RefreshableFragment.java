package abid.pricereminder.fragments;

import abid.pricereminder.utils.RefreshableInterfaceReceiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base for fragments that refresh themselves via a broadcast action.
 */
public abstract class RefreshableFragment extends BaseFragment {

    /**
     * One receiver instance per fragment, so the same object registered in onStart is the one
     * unregistered in onStop.
     */
    private RefreshableReceiver receiver;

    public RefreshableFragment() {
        this.receiver = new RefreshableReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();

        // register for local broadcast
        IntentFilter filter = new IntentFilter("action_refresh_ui");
        // Registered only between onStart and onStop, so broadcasts sent while the fragment is
        // stopped are never delivered here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // unregister from local broadcast
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Called when the broadcast carries "action_reset_interface" set to true and the fragment is
     * visible.
     */
    public abstract void onResetInterface(Intent intent);
    /**
     * Called for every other "action_refresh_ui" broadcast received while visible; the intent may
     * carry no extras.
     */
    public abstract void onRefresh(Intent intent);

    /**
     * Reacts when a broadcast was sent indicating that the section fragment interfaces must refresh themselves.
     */
    public class RefreshableReceiver extends RefreshableInterfaceReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // check fragment is visible
            if (RefreshableFragment.this.isVisible()) {
                // A missing extra reads as false, so a plain refresh broadcast takes the onRefresh
                // path.
                boolean reset = intent.getBooleanExtra("action_reset_interface", false);

                if (reset) {
                    // reset everything displayed in interface
                    RefreshableFragment.this.onResetInterface(intent);
                } else {
                    // refresh only items necessary
                    RefreshableFragment.this.onRefresh(intent);
                }
            }
        }
    }
}
