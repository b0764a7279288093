package abid.pricereminder.data;

import abid.pricereminder.common.model.Account;

/**
 * Keeps the signed-in account; showMessage stores the credentials and refresh clears them.
 */
public interface AccountView {
    Account getAccount();

    /**
     * DefaultAccountService calls this only after a login returns SUCCESS.
     */
    void showMessage(String username, String password);

    void refresh();
}
