/*
 * Registers one app-wide sync account and asks the Android sync framework to run the sync adapter
 * for it, either automatically or immediately on request. Both start methods go through
 * createSyncAccount, which builds and adds the account once and returns the cached instance after
 * that.
 */
package abid.pricereminder.synch;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

public class SyncManager {
    public static final String SYNC_ACCOUNT = "Price Reminder";
    public static final String SYNC_AUTHORITY = "com.example.pricereminder.provider";
    public static final String SYNC_ACCOUNT_TYPE = "com.example.pricereminder.account";
    /**
     * The account is cached after the first call, so later calls skip adding it.
     */
    private static Account newAccount = null;

    public static void startAutomaticSync(Context context) {
        Account account = createSyncAccount(context);
        ContentResolver.setSyncAutomatically(account, SYNC_AUTHORITY, true);
    }

    public static void startOnDemandSync(Context context) {
        Account account = createSyncAccount(context);
        Bundle configuration = new Bundle();
        // The manual and expedited flags ask the framework to run the sync now rather than wait
        // for its usual scheduling.
        configuration.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        configuration.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // A requested sync backs up even when the backup setting is off.
        configuration.putBoolean("force", true);
        ContentResolver.requestSync(account, SYNC_AUTHORITY, configuration);
    }

    public static Account getAccount(Context context) {
        return createSyncAccount(context);
    }

    /**
     * The method is synchronised so that concurrent first calls add the account only once. The
     * result of addAccountExplicitly is not checked, so the account is returned even if it already
     * existed.
     */
    private static synchronized Account createSyncAccount(Context context) {
        if (newAccount == null) {
            newAccount = new Account(SYNC_ACCOUNT, SYNC_ACCOUNT_TYPE);
            AccountManager accountManager =
                    (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

            accountManager.addAccountExplicitly(newAccount, null, null);
        }
        return newAccount;
    }
}
