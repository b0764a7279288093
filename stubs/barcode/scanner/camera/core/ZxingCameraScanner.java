// Stand-in for the camera barcode scanner library (barcode.scanner.camera.core.ZxingCameraScanner): decodes frames
// with zxing core.
package barcode.scanner.camera.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes any barcode format zxing reads.
 */
public class ZxingCameraScanner implements ScannerBase {
    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * Creates a new scanner; with no camera here the context is not needed.
     */
    public ZxingCameraScanner(Context context) {
    }

    @Override
    public Result decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return reader.decode(bitmap);
        } catch (ReaderException e) {
            // no barcode in this frame
            return null;
        } finally {
            reader.reset();
        }
    }
}
