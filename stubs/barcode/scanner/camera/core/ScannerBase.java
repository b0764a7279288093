// Stand-in for the camera barcode scanner library (barcode.scanner.camera.core.ScannerBase): the decoder a
// ZxingScannerView hands its frames to.
package barcode.scanner.camera.core;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * Decodes barcodes from camera frames.
 */
public interface ScannerBase {

    /**
     * Returns the barcode found in the frame, or null when none is found.
     */
    Result decode(Bitmap frame);
}
