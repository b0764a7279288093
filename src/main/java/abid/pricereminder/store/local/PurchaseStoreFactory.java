/*
 * create returns the whitelist variant of PurchaseStore. That variant treats a stored account
 * whose username is on a fixed list as having a purchase, and otherwise defers to the stored
 * per-SKU purchase states.
 */
package abid.pricereminder.store.local;

import abid.pricereminder.common.model.Account;
import abid.pricereminder.data.BillingStore;

import android.content.Context;

public class PurchaseStoreFactory {
    public static BillingStore create(Context context) {
        return new WhitelistPurchaseStore(context);
    }

    public static class WhitelistPurchaseStore extends PurchaseStore {
        private AccountPreferences accountPreferences;
        /**
         * Matched against the stored account username, ignoring case.
         */
        private String[] whitelistedEmails = {
                // Add whitelisted account here
                "owner@mail.example",
                "tester@mail.example"
        };

        public WhitelistPurchaseStore(Context context) {super(context); accountPreferences = new AccountPreferences(context);}

        // A whitelisted signed-in account counts as having a purchase
        @Override
        public boolean hasAnyPurchase() {
            Account account = accountPreferences.getAccount();
            // No stored account, or a username not on the list, falls back to the per-SKU check in
            // PurchaseStore.
            if(account == null || !isWhitelisted(account.getUsername())) {
                return super.hasAnyPurchase();
            }
            return true;
        }

        private boolean isWhitelisted(String username) {
            boolean found = false;
            for(String email : whitelistedEmails) {
                // equalsIgnoreCase lets a listed address match even when its letter case differs.
                if(email.equalsIgnoreCase(username)) {
                    found = true;
                    break;
                }
            }
            return found;
        }
    }
}
