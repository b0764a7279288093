/*
 * Hands the Android sync framework the binder of one sync adapter shared by every instance of this
 * service. The lock makes sure that concurrent creations build that adapter only once.
 */
package abid.pricereminder.synch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
    private static final Object adapterLock = new Object();
    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        synchronized (adapterLock) {
            if(syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
