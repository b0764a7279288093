package abid.pricereminder.graphics;

import android.graphics.Bitmap;

/**
 * Box blur: each pixel becomes the mean of the pixels within the radius, taken first along the
 * rows and then along the columns.
 */
public class ImageBlur {

    /**
     * Blurs the picture. With canReuseInBitmap true the source itself is changed, if it is
     * mutable, and returned; otherwise a new bitmap is returned and the source is left as it was.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        // setPixels throws on an immutable bitmap, so an immutable source is copied even when
        // reuse is allowed.
        if (canReuseInBitmap && source.isMutable()) {
            bitmap = source;
        } else {
            // The copy is ARGB_8888 whatever the source's config, so each pixel is one packed int.
            bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        }

        // A radius of 0 or less returns the bitmap unblurred, which may still be a copy.
        if (radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A 2000x2000 picture needs 4,000,000 ints (16 MB) per array, and two arrays are held.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int[] temp = new int[w * h];
        // Rows: from pixels into temp; columns: from temp back into pixels.
        blurLines(pixels, temp, w, h, 1, w, radius);
        // Column pass: lines are h long, there are w of them, neighbours lie w apart and line
        // starts 1 apart.
        blurLines(temp, pixels, h, w, w, 1, radius);

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines of the given length, with step between neighbours within a line and lineStep
     * between the starts of lines. Edge pixels are repeated beyond the ends of a line.
     */
    private static void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep,
                                  int radius) {
        // Radius 2 gives a window of 5 pixels.
        int window = radius * 2 + 1;

        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;

            // Primes the sums for pixel 0; indices below 0 clamp to the first pixel, which is
            // therefore counted radius + 1 times.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }

            for (int i = 0; i < length; i++) {
                // Integer division truncates. The unsigned shift keeps alpha in 0..255, so each
                // mean fits in 8 bits.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

                // Slides the window one pixel on: the pixel leaving it is taken off the sums and
                // the one entering it is added.
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    /**
     * Repeats the edge pixels: -3 becomes 0 and length + 2 becomes length - 1.
     */
    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
