package abid.pricereminder.common.api.product;

/**
 * Whether the server took the shared prices.
 */
public class ProductUploadResponse {

    /**
     * This is false unless the response sets it.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
