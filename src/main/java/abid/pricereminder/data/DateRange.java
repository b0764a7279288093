package abid.pricereminder.data;

/**
 * Bill history filter: start is the bill id, end the history row id; null adds no condition.
 */
public class DateRange {

    private Long start;
    private Long end;

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }
}
