package abid.pricereminder.common.api.product;

import abid.pricereminder.common.model.JsonProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * The known products for the requested barcodes, each with its prices.
 */
public class ProductUpdateResponse {

    /**
     * Each product holds its prices in getPrices; this list starts empty rather than null.
     */
    private List<JsonProduct> products = new ArrayList<>();

    public List<JsonProduct> getProducts() {
        return products;
    }
}
