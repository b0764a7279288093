package abid.pricereminder.common.api.backup.product;

/**
 * Whether the upload location stored the picture.
 */
public class BackupPictureHandlerResponse {

    /**
     * This is false unless the response sets it, because a boolean field defaults to false.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
