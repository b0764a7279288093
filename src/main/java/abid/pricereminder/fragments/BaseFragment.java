/*
 * Base fragment that sends analytics events, tagged with a category, to AnalyticsTracker along
 * with the hosting activity.
 */
package abid.pricereminder.fragments;

import abid.pricereminder.utils.AnalyticsTracker;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected void trackEvent(String category, String event) {
        AnalyticsTracker.trackEvent(getActivity(), category, event);
    }
}
