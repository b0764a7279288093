package abid.pricereminder.image;

import android.graphics.Bitmap;

/**
 * Turns a picture into a changed one.
 */
public interface ImageFilter {

    /**
     * Returns the filtered picture. When it is a new bitmap, the source has been recycled.
     */
    Bitmap apply(Bitmap source);
}
