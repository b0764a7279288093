/*
 * Marks a product as selected with a quantity, under its own Long id. Equality and hashing use
 * that id alone, so it must be set before a key goes into a hash collection. Two keys with the
 * same id match whatever product or quantity they hold.
 */
package abid.pricereminder.model;

public class SelectionKey {

    private Long id;
    private Long productId;
    private boolean selected;
    /**
     * Starts at 1, so a new key counts one unit.
     */
    private int quantity = 1;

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

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof SelectionKey) {
            SelectionKey that = (SelectionKey) other;
            return id.equals(that.getId());
        }
        return false;
    }
}
