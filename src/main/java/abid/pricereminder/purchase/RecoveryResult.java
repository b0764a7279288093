package abid.pricereminder.purchase;

/**
 * Outcome of an account call; the server answers it as {"result":"..."}.
 */
public enum RecoveryResult {
    SUCCESS, ALREADY_EXISTS, FAILED, INVALID_CREDENTIALS
}
