/*
 * Builds a price backup request for one account, with prices grouped under their product's backup
 * id in the order each product is first added.
 */
package abid.pricereminder.common.api.backup.product;

import abid.pricereminder.common.model.Account;
import abid.pricereminder.common.model.JsonPrice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Prices to back up for an account, grouped by their product's backup id.
 */
public class BackupPriceRequest {

    private Account account;
    private Map<Long, List<JsonPrice>> prices = new LinkedHashMap<>();

    public void setAccount(Account account) {
        this.account = account;
    }

    public void addPrice(long productBackupId, JsonPrice price) {
        // A product's list is created on its first price, so two prices for product 3 give {3: [a,
        // b]}.
        List<JsonPrice> list = prices.get(productBackupId);
        if (list == null) {
            list = new ArrayList<>();
            prices.put(productBackupId, list);
        }
        list.add(price);
    }
}
