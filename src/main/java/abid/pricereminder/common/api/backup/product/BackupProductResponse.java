package abid.pricereminder.common.api.backup.product;

import java.util.ArrayList;
import java.util.List;

/**
 * The backup id given to each added product, by local product id.
 */
public class BackupProductResponse {

    private List<BackupInfo> info = new ArrayList<>();

    public List<BackupInfo> getInfo() {
        return info;
    }

    public static class BackupInfo {

        /**
         * productId is the local product id; backupId is the id the server gave it.
         */
        private long productId;
        private long backupId;

        public long getProductId() {
            return productId;
        }

        public long getBackupId() {
            return backupId;
        }
    }
}
