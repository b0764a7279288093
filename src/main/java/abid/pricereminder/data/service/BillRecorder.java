/*
 * Declares the two operations that BillRecorderImpl carries out, one for a Reminder and one for a
 * PriceEntry.
 */
package abid.pricereminder.data.service;

import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.model.Reminder;

public interface BillRecorder {
    void recordBill(Reminder reminder);

    void recordBillHistory(PriceEntry entry);
}
