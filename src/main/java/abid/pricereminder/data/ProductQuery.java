package abid.pricereminder.data;

/**
 * Backup filter on bills and bill histories; a null field adds no condition.
 */
public class ProductQuery {

    private Long fromId;
    private Long toId;
    private Boolean enabled;

    public Long getFromId() {
        return fromId;
    }

    public void setFromId(Long fromId) {
        this.fromId = fromId;
    }

    public Long getToId() {
        return toId;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
