/*
 * An alert record pairing a product backup id and a price backup id, both strings, with a PRODUCT
 * or PRICE type and a local Long id. It holds data only, with no checks or logic.
 */
package abid.pricereminder.model;

public class PriceAlert {

    public enum AlertType {
        PRODUCT,
        PRICE
    }

    private Long id;
    private String productBackupId;
    private String priceBackupId;
    private AlertType type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductBackupId() {
        return productBackupId;
    }

    public void setProductBackupId(String productBackupId) {
        this.productBackupId = productBackupId;
    }

    public String getPriceBackupId() {
        return priceBackupId;
    }

    public void setPriceBackupId(String priceBackupId) {
        this.priceBackupId = priceBackupId;
    }

    public AlertType getType() {
        return type;
    }

    public void setType(AlertType type) {
        this.type = type;
    }
}
