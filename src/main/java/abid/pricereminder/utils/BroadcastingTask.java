package abid.pricereminder.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Subclasses implement doWork. A non-null result sends a local "action_refresh_ui" broadcast on
 * the UI thread.
 */
public abstract class BroadcastingTask<T> extends AsyncTask<String, Void, T> {
    private final Context context;

    public BroadcastingTask(Context context) {
        this.context = context;
    }

    /**
     * Used to run the task on the background thread, all implementations
     * must implement this method instead of doInBackground
     */
    protected abstract T doWork(String... arguments);

    /**
     * Runs the tasks work.
     */
    protected T runTask(String... arguments) {
        return doWork(arguments);
    }

    @Override
    protected T doInBackground(String... arguments) {
        return runTask(arguments);
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);

        // only request a UI refresh when the task produced a result
        if(result != null){
            Intent actionIntent = new Intent("action_refresh_ui");
            LocalBroadcastManager.getInstance(context).sendBroadcast(actionIntent);
        }
    }
}
