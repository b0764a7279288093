/*
 * Android service that creates one NoopAuthenticator in onCreate and returns that authenticator's
 * binder from every onBind, which is how the sync framework reaches it.
 */
package abid.pricereminder.synch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Allows the sync framework to access the authenticator.
 */
public class AuthenticatorService extends Service {

    private NoopAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new NoopAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }

}
