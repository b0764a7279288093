package abid.pricereminder.model;

import java.math.BigDecimal;

/**
 * Natural order is newest first by timestamp.
 */
public class PriceEntry implements Comparable {

    private Long id;
    private Long itemId;
    private String shopName;
    private BigDecimal price;
    private String unit;
    private long timestamp;
    private long validUntil;
    private String currency;

    @Override
    public int compareTo(Object other) {
        return compareByTimestamp((PriceEntry) other);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int compareByTimestamp(PriceEntry other) {
        // Returns 1 when this entry is older, so sorting puts the latest timestamps at the front.
        return timestamp == other.timestamp ? 0 : timestamp < other.timestamp ? 1 : -1;
    }
}
