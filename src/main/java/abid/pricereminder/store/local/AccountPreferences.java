/*
 * Keeps one account's username and password in the default shared preferences. getAccount reads
 * both keys, showMessage writes both and refresh removes both. Each write is applied with
 * commit(), which saves synchronously.
 */
package abid.pricereminder.store.local;

import abid.pricereminder.common.model.Account;
import abid.pricereminder.data.AccountView;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AccountPreferences implements AccountView {
    private final Context context;

    public AccountPreferences(Context context){
        this.context = context;
    }

    @Override
    public Account getAccount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Account account = null;
        String username = prefs.getString("account.username", null);
        String password = prefs.getString("account.password", null);
        // With no stored username, null is returned even if a password is present; a stored
        // username without a password gives an account whose password is null.
        if(username != null) {
            account = new Account();
            account.setUsername(username);
            account.setPassword(password);
        }
        return account;
    }

    @Override
    public void showMessage(String username, String password) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("account.username", username);
        editor.putString("account.password", password);
        editor.commit();
    }

    @Override
    public void refresh() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // After this commit, getAccount returns null.
        editor.remove("account.username");
        editor.remove("account.password");
        editor.commit();
    }
}
