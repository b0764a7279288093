package abid.pricereminder.data;

import abid.pricereminder.model.ItemChange;

/**
 * Filter on the picture upload queue by product and status; a null field adds no condition.
 */
public class PriceLink {

    private Long productId;
    private ItemChange.ChangeType status;

    public Long getProductId() {
        return productId;
    }

    public void setItemId(Long productId) {
        this.productId = productId;
    }

    public ItemChange.ChangeType getStatus() {
        return status;
    }

    public void setChangeType(ItemChange.ChangeType status) {
        this.status = status;
    }
}
