package abid.pricereminder.dialogs;

import abid.pricereminder.utils.AnalyticsTracker;

import android.support.v4.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment {
	
	/**
	 * Tracking must never break the dialog, so any exception from it is dropped.
	 */
	protected void showMessage(String action, String category) {
		try {
			AnalyticsTracker.trackEvent(getActivity(), action, category);
		} catch(Exception e) {			
		}
	}
	
}
