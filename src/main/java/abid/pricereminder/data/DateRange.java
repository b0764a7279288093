package abid.pricereminder.data;

/**
 * Bill history filter by bill id and history row id; null adds no condition.
 */
public class DateRange {

    /**
     * Selects all history rows of one bill; historyId narrows the result to one row.
     */
    private Long billId;
    private Long historyId;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getHistoryId() {
        return historyId;
    }

    public void setHistoryId(Long historyId) {
        this.historyId = historyId;
    }
}
