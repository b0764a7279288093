/*
 * A price record with an amount, company, notes, creation and modification times and a backup id,
 * linked to a bill through billId.
 */
package abid.pricereminder.model;

import java.math.BigDecimal;

/**
 * Natural order is newest first by created date.
 */
public class PriceEntry implements Comparable {

    private Long id;
    private Long billId;
    private String company;
    /**
     * Kept as BigDecimal so amounts keep their exact decimal value.
     */
    private BigDecimal amount;
    private String notes;
    /**
     * A primitive long with no unset marker, so an entry whose creation time was never set holds 0
     * and sorts after every later-dated entry.
     */
    private long dateCreated;
    private long dateModified;
    private String backupId;

    @Override
    public int compareTo(Object other) {
        // Casts the argument, so comparing against any other type throws ClassCastException. Only
        // dateCreated is compared, so entries created at the same moment compare as 0 even when
        // other fields differ.
        return compareByDateCreated((PriceEntry) other);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public String getBackupId() {
        return backupId;
    }

    public void setBackupId(String backupId) {
        this.backupId = backupId;
    }

    public int compareByDateCreated(PriceEntry other) {
        // Returns 1 when this entry is older, so sorting puts the latest dates at the front.
        return dateCreated == other.dateCreated ? 0 : dateCreated < other.dateCreated ? 1 : -1;
    }
}
