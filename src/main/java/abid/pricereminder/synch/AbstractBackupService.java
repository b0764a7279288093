/*
 * Holds the Android context shared by the backup services and sends a given string to analytics,
 * wrapped in an IllegalStateException.
 */
package abid.pricereminder.synch;

import abid.pricereminder.utils.AnalyticsTracker;

import android.content.Context;

public abstract class AbstractBackupService {

   protected final Context context;

   public AbstractBackupService(Context context) {
      this.context = context;
   }

   protected void reportException(String data) {
      AnalyticsTracker.trackException(context, new IllegalStateException(data));
   }

}
