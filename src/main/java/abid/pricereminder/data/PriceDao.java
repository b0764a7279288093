/*
 * Declares storage for bills and their history entries. Histories are read through a DateRange
 * filter, either as a list or as a single entry, and bills can be counted.
 */
package abid.pricereminder.data;

import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.model.Reminder;

import java.util.List;

/**
 * Stores bills (Reminder) and their payment history (PriceEntry).
 */
public interface PriceDao {
    void saveBill(Reminder reminder);

    Reminder loadBill(long billId);

    List<Reminder> getAllBills();

    void deleteBill(Reminder reminder);

    void saveBillHistory(PriceEntry priceEntry);

    List<PriceEntry> getBillHistories(DateRange dateRange);

    /**
     * Single-entry lookup through the same DateRange filter as the list call above.
     */
    PriceEntry getBillHistory(DateRange dateRange);

    void deleteBillHistory(PriceEntry priceEntry);

    int countBills();
}
