package abid.pricereminder.purchase;

/**
 * Creates an account on the server and signs in to it.
 */
public interface AccountService {

    RecoveryResult createAccount(String email, String password);

    /**
     * DefaultAccountService stores the credentials only when this returns SUCCESS.
     */
    RecoveryResult login(String email, String password);
}
