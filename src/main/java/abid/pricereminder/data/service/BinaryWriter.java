/*
 * Declares writing a product's byte data and returning the resulting file.
 */
package abid.pricereminder.data.service;

import abid.pricereminder.model.Product;

import java.io.File;

public interface BinaryWriter {
    File writeFile(Product product, byte[] data);
}
