/*
 * Declares saving a product's bytes to a file.
 */
package abid.pricereminder.data.service;

import abid.pricereminder.model.Product;

import java.io.File;

public interface FileSaver {
    File saveFile(Product product, byte[] data);
}
