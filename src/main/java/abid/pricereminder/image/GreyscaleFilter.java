package abid.pricereminder.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Draws a copy of the picture with its colours taken toward grey: strength 0 keeps the colours,
 * 1 gives full greyscale.
 */
public class GreyscaleFilter implements ImageFilter {

    private final float strength;

    public GreyscaleFilter(float strength) {
        this.strength = strength;
    }

    /**
     * Returns a new bitmap and recycles the source, as Picasso requires of a transformation.
     */
    @Override
    public Bitmap apply(Bitmap source) {
        // The result is always ARGB_8888 at the source's size.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        ColorMatrix matrix = new ColorMatrix();
        // Strength 0.25 gives saturation 0.75; strength 1 gives saturation 0.
        matrix.setSaturation(1 - strength);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, paint);

        // The source can't be drawn after this, so callers must use only the returned bitmap.
        source.recycle();
        return result;
    }
}
