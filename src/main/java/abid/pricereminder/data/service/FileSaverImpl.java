/*
 * Writes a product's bytes through FileUtils under a name equal to the product id, so id 42 gives
 * the file "42", and returns a File for that name in the app's files directory.
 */
package abid.pricereminder.data.service;

import abid.pricereminder.model.Product;
import abid.pricereminder.utils.FileUtils;

import android.content.Context;

import java.io.File;

public class FileSaverImpl implements FileSaver {
    private final Context context;

    public FileSaverImpl(Context context) {
        this.context = context;
    }

    @Override
    public File saveFile(Product product, byte[] data) {
        String fileName = String.valueOf(product.getId());
        FileUtils.writeFile(context, fileName, data);
        return new File(context.getFilesDir(), fileName);
    }
}
