package abid.pricereminder.purchase;

import abid.pricereminder.common.model.Account;
import abid.pricereminder.store.local.AccountPreferences;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Posts the account to the server; a successful login keeps the credentials in AccountPreferences.
 * The constructor only keeps the context, because activities build this in a field initializer.
 */
public class DefaultAccountService implements AccountService {

    private static final String URL_CREATE = "/account/create";
    private static final String URL_LOGIN = "/account/login";

    private final Gson gson = new Gson();
    private final Context context;
    private final HttpClient httpService;

    public DefaultAccountService(Context context) {
        this.context = context;
        httpService = new DefaultHttpService(context);
    }

    @Override
    public RecoveryResult createAccount(String email, String password) {
        return send(URL_CREATE, email, password);
    }

    @Override
    public RecoveryResult login(String email, String password) {
        RecoveryResult result = send(URL_LOGIN, email, password);
        if (result == RecoveryResult.SUCCESS) {
            // Only a SUCCESS login stores the credentials; createAccount stores nothing.
            new AccountPreferences(context).showMessage(email, password);
        }
        return result;
    }

    /**
     * A failed post or a reply without a known result counts as FAILED.
     */
    private RecoveryResult send(String path, String email, String password) {
        Account account = new Account();
        account.setUsername(email);
        account.setPassword(password);
        String response = httpService.post(path, gson.toJson(account));
        // A failed post returns null, and Gson returns null for a null or empty response, so both
        // end as FAILED.
        AccountResponse reply = gson.fromJson(response, AccountResponse.class);
        if (reply == null || reply.result == null) {
            return RecoveryResult.FAILED;
        }
        return reply.result;
    }

    private static class AccountResponse {
        /**
         * Filled by Gson from the reply's result field; a name that matches no RecoveryResult
         * constant leaves it null.
         */
        private RecoveryResult result;
    }
}
