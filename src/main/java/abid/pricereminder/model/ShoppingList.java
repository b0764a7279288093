package abid.pricereminder.model;

/**
 * Log row of a deleted bill or bill-history entry: the backup ids the server must drop; its type tells
 * a bill from a history entry.
 */
public class ShoppingList {

    public enum ListType {
        BILL, BILL_HISTORY
    }

    private Long id;
    private String billBackupId;
    private String historyBackupId;
    private ListType type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillBackupId() {
        return billBackupId;
    }

    public void setBillBackupId(String billBackupId) {
        this.billBackupId = billBackupId;
    }

    public String getHistoryBackupId() {
        return historyBackupId;
    }

    public void setHistoryBackupId(String historyBackupId) {
        this.historyBackupId = historyBackupId;
    }

    public ListType getType() {
        return type;
    }

    public void setType(ListType type) {
        this.type = type;
    }
}
