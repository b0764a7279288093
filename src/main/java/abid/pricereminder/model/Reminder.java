/*
 * A named reminder with a due date in epoch milliseconds and a repeat rule. getNextOccurrence
 * turns the stored date into the next due moment relative to the current clock, without changing
 * the stored value.
 */
package abid.pricereminder.model;

import java.util.Calendar;

public class Reminder {

    private Long id;
    private String name;
    private Long dueDate;
    private long dateModified;
    /**
     * Yearly unless set otherwise.
     */
    private RepeatType repeat = RepeatType.YEARLY;
    private String backupId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDueDate() {
        return dueDate;
    }

    public void setDueDate(Long dueDate) {
        this.dueDate = dueDate;
    }

    public RepeatType getRepeat() {
        return repeat;
    }

    public void setRepeat(RepeatType repeat) {
        this.repeat = repeat;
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

    /**
     * A due date still in the future is returned as it is, and NONE returns the stored date even
     * when it is past. The due date must be set, since it is unboxed into the Calendar.
     */
    public Calendar getNextOccurrence() {
        Calendar now = Calendar.getInstance();
        Calendar dueDate = Calendar.getInstance();
        dueDate.setTimeInMillis(getDueDate());
        if (repeat == RepeatType.YEARLY) {
            if (dueDate.getTimeInMillis() < now.getTimeInMillis()) {
                // Moves a past date into the current year, then one year on if that is still past; e.g.
                // due 10 March, now 20 May: this year's 10 March is past, so next year's.
                dueDate.set(Calendar.YEAR, now.get(Calendar.YEAR));
                if (dueDate.getTimeInMillis() < now.getTimeInMillis()) {
                    dueDate.add(Calendar.YEAR, 1);
                }
            }
        } else if (repeat == RepeatType.MONTHLY) {
            // Moves a past date into the current month and year, keeping day and time, then one
            // month on if it is still past. E.g. due on 5 January two years ago and now 20 June: 5
            // June is past, so the result is 5 July.
            if (dueDate.getTimeInMillis() < now.getTimeInMillis()) {
                dueDate.set(Calendar.YEAR, now.get(Calendar.YEAR));
                dueDate.set(Calendar.MONTH, now.get(Calendar.MONTH));
                if (dueDate.getTimeInMillis() < now.getTimeInMillis()) {
                    dueDate.add(Calendar.MONTH, 1);
                }
            }
        }
        return dueDate;
    }
}
