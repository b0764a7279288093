package abid.pricereminder.common.model;

/**
 * Purchase states by the int code a Purchase carries.
 */
public enum PurchaseState {
    PURCHASED(0);

    private final int code;

    PurchaseState(int code) {
        this.code = code;
    }

    /**
     * Returns the state with this code, or null for an unknown code such as -1 (never saved).
     */
    public static PurchaseState valueOf(int code) {
        // Linear scan; PURCHASED is the only constant, so any code other than 0 returns null.
        for (PurchaseState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return null;
    }
}
