package abid.pricereminder.common.api.product;

import abid.pricereminder.common.model.JsonProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the prices of the listed barcodes created after the last sync time, in one country.
 */
public class ProductUpdateRequest {

    private String countryCode;
    /**
     * Only prices created after this time are requested.
     */
    private long lastSynchTime;
    private List<JsonProduct> products = new ArrayList<>();

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLastSynchTime(long lastSynchTime) {
        this.lastSynchTime = lastSynchTime;
    }

    public void addProduct(String barcode, String barcodeType) {
        // Only barcode and type are set; the other fields keep their defaults, and prices stays an
        // empty list.
        JsonProduct product = new JsonProduct();
        product.setBarcode(barcode);
        product.setBarcodeType(barcodeType);
        products.add(product);
    }
}
