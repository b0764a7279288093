package abid.pricereminder;

import abid.pricereminder.utils.AnalyticsTracker;
import abid.pricereminder.utils.FormatUtils;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Base of every screen: analytics events, form checks and simple dialogs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Tracking must never break the screen, so any exception from it is dropped.
     */
    protected void trackEvent(String category, String event) {
        try {
            // The event is sent with this activity as context.
            AnalyticsTracker.trackEvent(this, category, event);
        } catch (Exception e) {
        }
    }

    /**
     * True when the field holds text other than whitespace.
     */
    protected boolean isValidText(TextView field) {
        return FormatUtils.isNotBlank(field.getText().toString());
    }

    /**
     * Rebuilds the screen, so it shows the current stored state.
     */
    protected void recreateActivity() {
        // Android destroys and rebuilds the activity, so onCreate runs again and reloads what it
        // reads.
        recreate();
    }

    /**
     * Shows a message with a title and an OK button that only closes it.
     */
    protected void showInfoDialog(int titleRes, int messageRes) {
        // The dialog is built with this activity's context, so it is shown over this screen.
        new AlertDialog.Builder(this)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }
}
