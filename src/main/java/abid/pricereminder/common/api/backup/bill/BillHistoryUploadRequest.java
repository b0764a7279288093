/*
 * Collects bill payments for upload, keyed by their bill's backup id, with bills kept in the order
 * they were first added.
 */
package abid.pricereminder.common.api.backup.bill;

import abid.pricereminder.common.model.JsonBillHistory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bill payments to back up, grouped by their bill's backup id.
 */
public class BillHistoryUploadRequest {

    private Map<Long, List<JsonBillHistory>> history = new LinkedHashMap<>();

    public void addHistory(long billBackupId, JsonBillHistory entry) {
        // A bill's list is created on its first payment, so adding payments a and b for bill 7
        // gives {7: [a, b]}.
        List<JsonBillHistory> list = history.get(billBackupId);
        if (list == null) {
            list = new ArrayList<>();
            history.put(billBackupId, list);
        }
        list.add(entry);
    }
}
