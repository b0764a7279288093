package abid.pricereminder.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Work performed asynchronously that displays a dialog to the end user indicating progress is taking
 * place. The provided string resource id is used as the message to be presented. The constructor
 * provides an option to indicate whether the progress dialog can be cancelled.
 *
 * @param <T> The result type expected for performing the work
 */
public abstract class ProgressDialogTask<T> extends BroadcastingTask<T> {
    private ProgressDialog dialog;

    private Context context;
    private int messageResId;
    private boolean cancelable;

    public ProgressDialogTask(Context context, int messageResId, boolean cancelable) {
        super(context);
        this.context = context;
        this.messageResId = messageResId;
        this.cancelable = cancelable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is shown only for an Activity that is not finishing. For any other context
        // dialog stays null, and updates and dismiss do nothing.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog = new ProgressDialog(context);
                dialog.setCancelable(cancelable);
                dialog.setMessage(context.getString(messageResId));
                dialog.show();
            }
        }
    }

    /**
     * Safe to call when no dialog exists, which is the case for a non-Activity context.
     */
    public void updateMessage(String message) {
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    @Override
    protected void onPostExecute(T result) {
        // The parent broadcasts the refresh before the dialog is dismissed.
        super.onPostExecute(result);
        dismissDialog();
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
