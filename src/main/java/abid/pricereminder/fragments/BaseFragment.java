package abid.pricereminder.fragments;

import abid.pricereminder.utils.AnalyticsTracker;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * The message is only passed to analytics tracking; nothing is shown to the user.
     */
    protected void showMessage(String event, String message) {
        AnalyticsTracker.trackEvent(getActivity(), event, message);
    }
}
