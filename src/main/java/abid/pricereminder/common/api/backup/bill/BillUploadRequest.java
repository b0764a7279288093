/*
 * Holds one upload's bills in the order addBill receives them, with duplicates kept as given.
 */
package abid.pricereminder.common.api.backup.bill;

import abid.pricereminder.common.model.JsonBill;

import java.util.ArrayList;
import java.util.List;

/**
 * Bills to back up.
 */
public class BillUploadRequest {

    private List<JsonBill> bills = new ArrayList<>();

    public void addBill(JsonBill bill) {
        bills.add(bill);
    }
}
