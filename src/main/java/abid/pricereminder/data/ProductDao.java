/*
 * Declares backup bookkeeping for bills. Bills and histories to back up are chosen by a
 * ProductQuery, and their backup ids are written back per row id; ShoppingList entries are saved,
 * deleted and listed by their type.
 */
package abid.pricereminder.data;

import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.model.ShoppingList;

import java.util.List;

/**
 * Backup bookkeeping for bills and bill histories.
 */
public interface ProductDao {
    void saveBillBackup(ShoppingList item);

    void deleteBillBackup(ShoppingList item);

    List<Reminder> listBills(ProductQuery query);

    List<PriceEntry> listBillHistories(ProductQuery query);

    List<ShoppingList> listBillBackups(ShoppingList.ListType type);

    void setBillBackupId(long billId, long backId);

    void setBillHistoryBackupId(long priceId, long backId);
}
