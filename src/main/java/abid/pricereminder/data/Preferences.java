package abid.pricereminder.data;

/**
 * Sync settings: backup and price sharing switches and their last run times.
 */
public interface Preferences {
    void setBackupEnabled(boolean enabled);

    boolean isBackupEnabled();

    void setBackupLastTime(long backupLastTime);

    long getBackupLastTime();

    /**
     * Price sync and data sharing have separate switches; price sync keeps its own last time.
     */
    void setPriceEnabled(boolean enabled);

    boolean isPriceEnabled();

    void setShareDataEnabled(boolean enabled);

    boolean isShareDataEnabled();

    void setPriceLastTime(long priceLastTime);

    long getPriceLastTime();
}
