/*
 * Carries the conditions of a price lookup for AppDao.getPrices: by price id, by product id, or by
 * the synched flag that SampleDataLoader sets true on its sample prices.
 */
package abid.pricereminder.data;

/**
 * Price filter; a null field adds no condition.
 */
public class HistoryQuery {

    private Long id;
    private Long productId;
    private Boolean synched;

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

    public Boolean getSynched() {
        return synched;
    }

    public void setSynched(Boolean synched) {
        this.synched = synched;
    }
}
