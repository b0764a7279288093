/*
 * Carries one bill to the backup server as plain fields with setters only, so it is written and
 * sent, never read back here.
 */
package abid.pricereminder.common.model;

/**
 * A bill as the backup sends it. The repeating type is a RepeatType name.
 */
public class JsonBill {

    private Long id;
    private Long backupId;
    private String title;
    private String repeatingType;
    /**
     * Boxed, so a bill may have no due date, while modifiedDate is primitive and always holds a
     * value.
     */
    private Long dueDate;
    private long modifiedDate;

    public void setId(Long id) {
        this.id = id;
    }

    public void setBackupId(Long backupId) {
        this.backupId = backupId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRepeatingType(String repeatingType) {
        this.repeatingType = repeatingType;
    }

    public void setDueDate(Long dueDate) {
        this.dueDate = dueDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
