/*
 * Deletes bills and bill-history entries through BillDao. When the deleted record carries a
 * non-blank backup id, it first logs the deletion through SqliteBackupDao. The log row is a
 * ShoppingList whose type, BILL or BILL_HISTORY, tells the two kinds apart.
 */
package abid.pricereminder.data.service;

import abid.pricereminder.data.PriceDao;
import abid.pricereminder.data.ProductDao;
import abid.pricereminder.data.database.BillDao;
import abid.pricereminder.data.database.SqliteBackupDao;
import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.model.ShoppingList;
import abid.pricereminder.utils.FormatUtils;

import android.content.Context;

/**
 * Writes a backup row before deleting the bill itself.
 */
public class BillRecorderImpl implements BillRecorder {

    /**
     * Receives the deletion-log rows; it is typed as ProductDao but built as SqliteBackupDao.
     */
    private final ProductDao backupStore;

    private final PriceDao billStore;

    public BillRecorderImpl(Context context) {
        billStore = new BillDao(context);
        backupStore = new SqliteBackupDao(context);
    }

    @Override
    public void recordBill(Reminder reminder) {
        // A blank or missing backup id means there is nothing to log, so only the delete below
        // runs.
        if (FormatUtils.isNotBlank(reminder.getBackupId())) {
            ShoppingList item = new ShoppingList();
            item.setBillBackupId(reminder.getBackupId());
            item.setType(ShoppingList.ListType.BILL);
            backupStore.saveBillBackup(item);
        }
        // Runs in every case, after any log row has been written.
        billStore.deleteBill(reminder);
    }

    @Override
    public void recordBillHistory(PriceEntry entry) {
        if (FormatUtils.isNotBlank(entry.getBackupId())) {
            // The log row pairs the bill's backup id with the entry's.
            Reminder bill = billStore.loadBill(entry.getBillId());
            ShoppingList item = new ShoppingList();
            item.setBillBackupId(bill.getBackupId());
            item.setHistoryBackupId(entry.getBackupId());
            item.setType(ShoppingList.ListType.BILL_HISTORY);
            backupStore.saveBillBackup(item);
        }
        // The history entry is deleted whether or not a backup row was written.
        billStore.deleteBillHistory(entry);
    }
}
