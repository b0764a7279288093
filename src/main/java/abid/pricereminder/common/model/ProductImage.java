package abid.pricereminder.common.model;

/**
 * Where the server takes the picture of the product with this backup id; the url is absolute.
 */
public class ProductImage {

    /**
     * Read-only here: no setter or constructor in this class assigns either field.
     */
    private long productKey;
    private String url;

    public String getUrl() {
        return url;
    }

    public long getProductKey() {
        return productKey;
    }
}
