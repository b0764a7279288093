package abid.pricereminder.common.api.backup.product;

import java.util.ArrayList;
import java.util.List;

/**
 * The backup id given to each added price, by local price id.
 */
public class BackupPriceResponse {

    private List<BackupInfo> info = new ArrayList<>();

    public List<BackupInfo> getInfo() {
        return info;
    }

    public static class BackupInfo {

        /**
         * priceId is the local price id; backupId is the id the server gave it.
         */
        private long priceId;
        private long backupId;

        public long getPriceId() {
            return priceId;
        }

        public long getBackupId() {
            return backupId;
        }
    }
}
