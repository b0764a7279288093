package abid.pricereminder.common.api.backup.bill;

import java.util.ArrayList;
import java.util.List;

/**
 * The backup id given to each added bill payment, by local history id.
 */
public class BillHistoryUploadResponse {

    /**
     * The list starts empty rather than null.
     */
    private List<BackupInfo> info = new ArrayList<>();

    public List<BackupInfo> getInfo() {
        return info;
    }

    public static class BackupInfo {

        /**
         * historyId is the local history id; backupId is the id the server gave it.
         */
        private long historyId;
        private long backupId;

        public long getHistoryId() {
            return historyId;
        }

        public long getBackupId() {
            return backupId;
        }
    }
}
