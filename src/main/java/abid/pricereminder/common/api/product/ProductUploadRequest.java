package abid.pricereminder.common.api.product;

import abid.pricereminder.common.model.JsonProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares barcoded products and their new prices for one country.
 */
public class ProductUploadRequest {

    private String countryCode;
    /**
     * Every product in this request is tied to the single country code set above.
     */
    private List<JsonProduct> products = new ArrayList<>();

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void addProduct(JsonProduct product) {
        products.add(product);
    }
}
