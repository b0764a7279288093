/*
 * Carries the conditions LinkDao uses to choose products and prices for backup: changed after a
 * given time, matching a backup id, or already backed up or not.
 */
package abid.pricereminder.data;

/**
 * Backup filter on products and prices; a null field adds no condition.
 */
public class StoreQuery {

    private Long modifiedAfter;
    private Long backupId;
    /**
     * Boxed, so that null, meaning no condition, stays apart from both true and false.
     */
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

    public void setBackupId(Long backupId) {
        this.backupId = backupId;
    }

    public Boolean getBackedUp() {
        return backedUp;
    }

    public void setBackedUp(Boolean backedUp) {
        this.backedUp = backedUp;
    }
}
