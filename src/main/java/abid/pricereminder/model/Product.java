/*
 * A product with name, brand, barcode and barcode type, a category id, a backup id and a
 * modification time. It is Serializable so it can be passed whole wherever serialization is used.
 * Equality and hashing go by id, while natural ordering goes by name.
 */
package abid.pricereminder.model;

import java.io.Serializable;

public class Product implements Serializable, Comparable {

    /**
     * Fixed, so the serialization check uses this value rather than a computed default.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String brand;
    private String barcode;
    private String barcodeType;
    private Long categoryId;
    private String backupId;
    private Long dateModified;

    @Override
    public int compareTo(Object other) {
        return compareByName((Product) other);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }

    public void setBarcode(String value) {
        barcode = value;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public void setBackupId(String backupId) {
        this.backupId = backupId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getBackupId() {
        return backupId;
    }

    public Long getDateModified() {
        return dateModified;
    }

    public void setDateModified(Long dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * Uses case-sensitive String ordering, so "apple" sorts after "Zucchini"; the name must be
     * non-null on both sides.
     */
    public int compareByName( Product other) {
        return this.name.compareTo(other.name);
    }

    /**
     * Uses the id alone, so the id must be set before a product goes into a hash set or map. Two
     * objects with the same id count as the same product there.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        Product that = (Product) other;
        return this.id.equals(that.getId());
    }

    @Override
    public String toString() {
        return name;
    }
}
