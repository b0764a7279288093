/*
 * Carries one price between the app and the server in both directions. The local id, backup id,
 * notes and modified date only have setters, while the other fields also have getters for reading
 * server data. The price and unit value are BigDecimal, so they stay exact.
 */
package abid.pricereminder.common.model;

import java.math.BigDecimal;

/**
 * A price as the server sends and receives it. The notes are the special-offer text; the unit type
 * and weight type are MeasureUnit and MeasurementMode names.
 */
public class JsonPrice {

    private Long id;
    private Long backupId;
    private BigDecimal price;
    private String shop;
    /**
     * Boxed, so a missing quantity stays null rather than 0.
     */
    private Integer quantity;
    private String notes;
    /**
     * Primitive, so it reads false when it is never set.
     */
    private boolean specialOffer;
    /**
     * Primitive, so it is 0 when no value was set, while dateModified may be null.
     */
    private long dateCreated;
    private Long dateModified;
    /**
     * The unit value, unitType and weightType are object types, so each may be null when a price
     * has no measure.
     */
    private BigDecimal unitValue;
    private String unitType;
    private String weightType;

    public void setId(Long id) {
        this.id = id;
    }

    public void setBackupId(Long backupId) {
        this.backupId = backupId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isSpecialOffer() {
        return specialOffer;
    }

    public void setSpecialOffer(boolean specialOffer) {
        this.specialOffer = specialOffer;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Long dateModified) {
        this.dateModified = dateModified;
    }

    public BigDecimal getUnitValue() {
        return unitValue;
    }

    public void setUnitValue(BigDecimal unitValue) {
        this.unitValue = unitValue;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getWeightType() {
        return weightType;
    }

    public void setWeightType(String weightType) {
        this.weightType = weightType;
    }
}
