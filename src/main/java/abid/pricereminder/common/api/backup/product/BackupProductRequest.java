/*
 * Builds a product backup request: the account from setAccount plus the products in the order
 * addProduct receives them.
 */
package abid.pricereminder.common.api.backup.product;

import abid.pricereminder.common.model.Account;
import abid.pricereminder.common.model.JsonProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Products to back up for an account.
 */
public class BackupProductRequest {

    private Account account;
    private List<JsonProduct> products = new ArrayList<>();

    public void setAccount(Account account) {
        this.account = account;
    }

    public void addProduct(JsonProduct product) {
        products.add(product);
    }
}
