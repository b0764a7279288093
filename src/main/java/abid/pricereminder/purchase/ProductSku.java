package abid.pricereminder.purchase;

/**
 * The products that can be bought; the SKU names the purchase state kept for each.
 */
public enum ProductSku {
    BACKUP_SUBSCRIPTION("backup_subscription");

    private final String sku;

    ProductSku(String sku) {
        this.sku = sku;
    }

    /**
     * Changing this string changes which stored purchase state is found.
     */
    public String getSku() {
        return sku;
    }
}
