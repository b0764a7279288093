/*
 * Translates Reminder objects to and from the bill rows described by ReminderColumns. A Reminder's
 * name goes into the title column, and its repeat setting is stored as the RepeatType constant
 * name, which fromCursor turns back with valueOf. The due date and modified time are stored as
 * longs. toValues leaves out _id, so inserts get an id from the database and updates keep theirs.
 */
package abid.pricereminder.database.mapper;

import abid.pricereminder.model.RepeatType;
import abid.pricereminder.model.Reminder;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps Reminder objects to and from bill rows.
 */
public class ReminderMapper {

    public static Reminder fromCursor(Cursor cursor) {
        Reminder reminder = new Reminder();
        reminder.setId(cursor.getLong(cursor.getColumnIndex(ReminderColumns._id.name())));
        reminder.setName(cursor.getString(cursor.getColumnIndex(ReminderColumns.title.name())));
        reminder.setDueDate(cursor.getLong(cursor.getColumnIndex(ReminderColumns.due_date.name())));
        // valueOf accepts only an exact RepeatType constant name; unknown text throws
        // IllegalArgumentException, and a NULL column throws NullPointerException.
        reminder.setRepeat(RepeatType.valueOf(cursor.getString(cursor.getColumnIndex(ReminderColumns.repeating_type.name()))));
        reminder.setBackupId(cursor.getString(cursor.getColumnIndex(ReminderColumns.backup_id.name())));
        reminder.setDateModified(cursor.getLong(cursor.getColumnIndex(ReminderColumns.date_modified.name())));
        return reminder;
    }

    public static ContentValues toValues(Reminder reminder) {
        ContentValues values = new ContentValues();
        values.put(ReminderColumns.title.name(), reminder.getName());
        values.put(ReminderColumns.due_date.name(), reminder.getDueDate());
        // getRepeat must not return null, since name() is called on it.
        values.put(ReminderColumns.repeating_type.name(), reminder.getRepeat().name());
        values.put(ReminderColumns.backup_id.name(), reminder.getBackupId());
        values.put(ReminderColumns.date_modified.name(), reminder.getDateModified());
        return values;
    }

    /**
     * Column definitions as (SQL type, primary key, nullable); title is the only NOT NULL column.
     */
    public enum ReminderColumns implements Column {
        _id("INTEGER", true, true),
        title("TEXT", false, false),
        due_date("INTEGER", false, true),
        repeating_type("TEXT", false, true),
        backup_id("TEXT", false, true),
        date_modified("INTEGER", false, true);

        private final String sqlType;
        private final boolean primaryKey;
        private final boolean nullable;

        @Override
        public String getType() {
            return sqlType;
        }

        @Override
        public boolean isPrimaryKey() {
            return primaryKey;
        }

        @Override
        public boolean isNullable() {
            return nullable;
        }

        ReminderColumns(String sqlType, boolean primaryKey, boolean nullable) {
            this.sqlType = sqlType;
            this.primaryKey = primaryKey;
            this.nullable = nullable;
        }
    }



}
