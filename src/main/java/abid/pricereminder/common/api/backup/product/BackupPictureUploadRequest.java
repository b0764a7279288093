package abid.pricereminder.common.api.backup.product;

import abid.pricereminder.common.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks where to upload the pictures of the products with these backup ids.
 */
public class BackupPictureUploadRequest {

    private Account account;
    /**
     * The keys are product backup ids in the order added; duplicates are kept.
     */
    private List<Long> productKeys = new ArrayList<>();

    public void setAccount(Account account) {
        this.account = account;
    }

    public void addProductKey(long productKey) {
        productKeys.add(productKey);
    }
}
