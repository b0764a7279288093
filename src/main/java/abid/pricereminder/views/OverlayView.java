package abid.pricereminder.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a screen's content and, on top of it, a help overlay. The overlay shows while the boolean
 * preference named by the key is true (an absent key counts as true); a tap on it hides it and
 * stores false, so it shows again only after the key is set back to true.
 */
public class OverlayView extends FrameLayout {

    private final String prefKey;

    private final View overlay;

    public OverlayView(Context context, String prefKey, int contentLayout, int overlayLayout) {
        super(context);
        this.prefKey = prefKey;

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the content becomes this view's first child, below the overlay.
        inflater.inflate(contentLayout, this, true);

        // Added after the content, so it is drawn over it and takes the touches first.
        overlay = inflater.inflate(overlayLayout, this, false);
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOverlay();
            }
        });
        addView(overlay);

        // Sets the first visibility from the stored key.
        reset();
    }

    /**
     * Hides the overlay and stores false under the key.
     */
    public void dismissOverlay() {
        overlay.setVisibility(View.GONE);
        // commit writes before returning, so a later reset reads false.
        getPreferences().edit().putBoolean(prefKey, false).commit();
    }

    /**
     * Reads the key again and shows the overlay if it is true.
     */
    public void reset() {
        // Default true: a key that was never stored shows the overlay.
        boolean enabled = getPreferences().getBoolean(prefKey, true);
        overlay.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }
}
