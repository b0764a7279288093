/*
 * A record of a change to a product, holding the product id, whether it was ADDED or DELETED, and
 * its own Long id; it has plain getters and setters with no checks.
 */
package abid.pricereminder.model;

public class ItemChange {

    public enum ChangeType {
        ADDED, DELETED
    }

    private Long id;
    private Long productId;
    private ChangeType changeType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public void setChangeType(ChangeType changeType) {
        this.changeType = changeType;
    }
}
