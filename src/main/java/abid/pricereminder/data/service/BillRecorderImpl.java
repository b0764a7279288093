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

    private final ProductDao backupStore;

    private final PriceDao billStore;

    public BillRecorderImpl(Context context) {
        billStore = new BillDao(context);
        backupStore = new SqliteBackupDao(context);
    }

    @Override
    public void recordBill(Reminder reminder) {
        // A backup row is added only when the notes have visible text.
        if (FormatUtils.isNotBlank(reminder.getNotes())) {
            ShoppingList item = new ShoppingList();
            item.setName(reminder.getNotes());
            item.setType(ShoppingList.ListType.BILL);
            backupStore.saveBillBackup(item);
        }
        billStore.deleteBill(reminder);
    }

    @Override
    public void recordBillHistory(PriceEntry entry) {
        if (FormatUtils.isNotBlank(entry.getCurrency())) {
            // The entry's bill id is used to load its bill, whose notes name the backup row.
            Reminder bill = billStore.loadBill(entry.getItemId());
            ShoppingList item = new ShoppingList();
            item.setName(bill.getNotes());
            item.setNote(entry.getCurrency());
            // The entry's currency goes into the note field of the history backup.
            item.setType(ShoppingList.ListType.BILL_HISTORY);
            backupStore.saveBillBackup(item);
        }
        // The history entry is deleted whether or not a backup row was written.
        billStore.deleteBillHistory(entry);
    }
}
