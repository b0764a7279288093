/*
 * Base dialog fragment whose trackEvent helper passes a category and event to AnalyticsTracker and
 * ignores any exception that the call throws.
 */
package abid.pricereminder.dialogs;

import abid.pricereminder.utils.AnalyticsTracker;

import android.support.v4.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment {
	
	protected void trackEvent(String category, String event) {
		try {
			AnalyticsTracker.trackEvent(getActivity(), category, event);
		} catch(Exception e) {			
		}
	}
	
}
