/*
 * Carries one product and its prices to and from the server. addPrice appends to a list that
 * starts empty, and getPrices returns that same list, so changes made through it show in the
 * object.
 */
package abid.pricereminder.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as the server sends and receives it. The category is the category name; the barcode
 * type is the zxing format name.
 */
public class JsonProduct {

    private Long id;
    private Long backupId;
    private String name;
    private String brand;
    private String category;
    private String barcode;
    private String barcodeType;
    /**
     * Boxed, so a product may carry no modified date.
     */
    private Long dateModified;
    private List<JsonPrice> prices = new ArrayList<>();

    /**
     * The id and backup id have setters only; they are sent but not read back through this class.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setBackupId(Long backupId) {
        this.backupId = backupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public void setDateModified(Long dateModified) {
        this.dateModified = dateModified;
    }

    public List<JsonPrice> getPrices() {
        return prices;
    }

    /**
     * Appends without checking, so a price added twice is sent twice.
     */
    public void addPrice(JsonPrice price) {
        prices.add(price);
    }
}
