/*
 * A purchase record for a product at a shop: price, optional weight with a unit name and
 * measurement mode, quantity, special-offer flag, notes and timestamps. describeWeight builds
 * display text for the weight. computeUnitPrice derives the price per base unit or per item from
 * the same fields. Both depend on weightUnit matching a MeasureUnit constant name and on
 * measurementMode.
 */
package abid.pricereminder.model;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ShoppingItem {

    private Long id;
    private Long productId;
    private Long shopId;
    private BigDecimal price;
    private BigDecimal weight;
    /**
     * Holds a MeasureUnit constant name such as "GRAMS", not its symbol, because getUnit looks the
     * unit up by name.
     */
    private String weightUnit;
    /**
     * Defaults to each-item mode, so quantity divides the unit price unless the mode is changed.
     */
    private String measurementMode = MeasurementMode.EACH_ITEM.name();
    private Integer quantity;
    private boolean synched;
    private String backupId;
    private boolean specialOffer;
    private String notes;
    private long dateCreated;
    private Long dateModified;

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

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public boolean hasWeight() {
        return weight != null;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    public String getMeasurementMode() {
        return measurementMode;
    }

    public void setMeasurementMode(String measurementMode) {
        this.measurementMode = measurementMode;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public MeasureUnit getUnit() {
        MeasureUnit unit = MeasureUnit.fromName(weightUnit);
        return unit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public boolean isSynched() {
        return synched;
    }

    public void setSynched(boolean synched) {
        this.synched = synched;
    }

    public String getBackupId() {
        return backupId;
    }

    public void setBackupId(String backupId) {
        this.backupId = backupId;
    }

    public boolean isSpecialOffer() {
        return specialOffer;
    }

    public void setSpecialOffer(boolean specialOffer) {
        this.specialOffer = specialOffer;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Long getDateModified() {
        return dateModified;
    }

    public void setDateModified(Long dateModified) {
        this.dateModified = dateModified;
    }

    public String describeWeight() {
        if (hasWeight()) {
            StringBuilder builder = new StringBuilder();
            // toPlainString avoids exponent form. E.g. weight 500 with GRAMS in each-item mode
            // gives "500g (each)", and an unrecognised unit name is appended as written.
            builder.append(weight.toPlainString());
            MeasureUnit unit = getUnit();
            if (unit != null) {
                builder.append(unit.getSymbol());
            } else {
                builder.append(weightUnit);
            }
            if (MeasurementMode.isEachItem(measurementMode)) {
                builder.append(" (each)");
            } else {
                builder.append(" (total)");
            }
            return builder.toString();
        } else {
            return "";
        }
    }

    public BigDecimal computeUnitPrice() {
        BigDecimal value;
        if (hasWeight()) {
            BigDecimal totalWeight = weight;
            MeasureUnit unit = getUnit();
            // Without a known unit the weight is used as it is
            if (unit != null) {
                totalWeight = unit.toBaseValue(weight);
            }
            // Keeps six decimal places, rounding half up. A zero weight makes BigDecimal.divide
            // throw ArithmeticException, and so does a zero quantity below.
            value = price.divide(totalWeight, 6, RoundingMode.HALF_UP);
            // In each-item mode, price 3.00 with weight 2 KILOGRAMS and quantity 3 gives 3.00 /
            // 2000 = 0.001500, then / 3 = 0.000500 per base unit. Total mode stops at 0.001500.
            if (MeasurementMode.isEachItem(measurementMode)) {
                value = value.divide(new BigDecimal(quantity), 6, RoundingMode.HALF_UP);
            }
        } else {
            // Without a weight the result is the price per item, e.g. 6.00 over quantity 4 gives
            // 1.500000. Quantity must be non-null here and in each-item mode.
            value = price.divide(new BigDecimal(quantity), 6, RoundingMode.HALF_UP);
        }
        return value;
    }
}
