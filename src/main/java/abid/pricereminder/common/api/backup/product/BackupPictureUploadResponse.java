/*
 * A server reply holding the upload locations as ProductImage entries; getProductImages returns
 * the live list, not a copy.
 */
package abid.pricereminder.common.api.backup.product;

import abid.pricereminder.common.model.ProductImage;

import java.util.ArrayList;
import java.util.List;

/**
 * One upload location per product backup id.
 */
public class BackupPictureUploadResponse {

    private List<ProductImage> productImages = new ArrayList<>();

    public List<ProductImage> getProductImages() {
        return productImages;
    }
}
