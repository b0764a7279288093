package abid.pricereminder.common.api.backup.bill;

import java.util.ArrayList;
import java.util.List;

/**
 * The backup id given to each added bill, by local bill id.
 */
public class BillUploadResponse {

    private List<BackupInfo> info = new ArrayList<>();

    public List<BackupInfo> getInfo() {
        return info;
    }

    public static class BackupInfo {

        /**
         * billId is the local bill id, which links each returned backupId to its bill.
         */
        private long billId;
        private long backupId;

        public long getBillId() {
            return billId;
        }

        public long getBackupId() {
            return backupId;
        }
    }
}
