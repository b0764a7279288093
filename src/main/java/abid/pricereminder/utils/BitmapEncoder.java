package abid.pricereminder.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapEncoder {

    /**
     * Returns the picture as PNG bytes, the format the backup upload names its files with.
     */
    public static byte[] encode(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }
}
