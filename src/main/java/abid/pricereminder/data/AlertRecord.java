/*
 * Holds the conditions of a product lookup for AppDao.getProducts; callers set only the fields
 * they filter on, as DefaultClientService sets just the barcode when it checks for a local product
 * before asking the server.
 */
package abid.pricereminder.data;

/**
 * Product filter; a null field adds no condition.
 */
public class AlertRecord {

    private Long id;
    private Long categoryId;
    private String barcode;
    /**
     * Boxed, so that null, meaning no condition, stays apart from both true and false.
     */
    private Boolean barcoded;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Boolean getBarcoded() {
        return barcoded;
    }

    public void setBarcoded(Boolean barcoded) {
        this.barcoded = barcoded;
    }
}
