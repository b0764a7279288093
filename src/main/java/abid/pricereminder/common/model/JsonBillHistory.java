/*
 * Carries one bill payment to the backup server; it has setters only, so it is built and sent,
 * never read here.
 */
package abid.pricereminder.common.model;

import java.math.BigDecimal;

/**
 * A bill payment as the backup sends it.
 */
public class JsonBillHistory {

    private Long id;
    private Long backupId;
    /**
     * BigDecimal keeps the amount exact, unlike a floating-point type.
     */
    private BigDecimal amount;
    private String company;
    /**
     * Both dates are primitives, so each is 0 when it is never set.
     */
    private long createdDate;
    private long modifiedDate;
    private String notes;

    public void setId(Long id) {
        this.id = id;
    }

    public void setBackupId(Long backupId) {
        this.backupId = backupId;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
