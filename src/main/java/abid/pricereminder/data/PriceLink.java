package abid.pricereminder.data;

import abid.pricereminder.model.ItemChange;

/**
 * Filter on the picture upload queue by product and change type; a null field adds no condition.
 */
public class PriceLink {

    private Long productId;
    /**
     * Null matches every change type; with productId also null, the whole queue matches.
     */
    private ItemChange.ChangeType changeType;

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public ItemChange.ChangeType getChangeType() {
        return changeType;
    }

    public void setChangeType(ItemChange.ChangeType changeType) {
        this.changeType = changeType;
    }
}
