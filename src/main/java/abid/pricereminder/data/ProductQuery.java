package abid.pricereminder.data;

/**
 * Backup filter on bills and bill histories; a null field adds no condition.
 */
public class ProductQuery {

    private Long modifiedAfter;
    /**
     * No setter: backupId stays null, so queries built here never filter on it.
     */
    private Long backupId;
    private Boolean backedUp;

    public Long getModifiedAfter() {
        return modifiedAfter;
    }

    public void setModifiedAfter(Long modifiedAfter) {
        this.modifiedAfter = modifiedAfter;
    }

    public Long getBackupId() {
        return backupId;
    }

    public Boolean getBackedUp() {
        return backedUp;
    }

    public void setBackedUp(Boolean backedUp) {
        this.backedUp = backedUp;
    }
}
