// Stand-in for the camera barcode scanner library (barcode.scanner.camera.zxing.ZxingScannerView). There is no
// camera here: the view gets frames only when they are handed to onFrame.
package barcode.scanner.camera.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import barcode.scanner.camera.core.ScannerBase;
import barcode.scanner.camera.core.ZxingCameraScanner;

import com.google.zxing.Result;

/**
 * Scanner view: while the camera is started, each frame is decoded by the scanner and the result is passed to
 * the result handler on the UI thread.
 */
public class ZxingScannerView extends View {

    /**
     * Receives the result of each frame: the barcode found, or null when none was found.
     */
    public interface ResultHandler {
        void handleResult(Result result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultHandler resultHandler;
    /** Scanner of the started camera; null while the camera is stopped. */
    private ScannerBase scanner;

    public ZxingScannerView(Context context) {
        super(context);
    }

    /**
     * Creates the scanner that decodes the frames; called each time the camera starts.
     */
    protected ScannerBase createScanner(Context context) {
        return new ZxingCameraScanner(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        scanner = createScanner(getContext());
    }

    public void stopCamera() {
        scanner = null;
    }

    /**
     * Takes one camera frame: while the camera is started, decodes it and passes the result (null when no
     * barcode was found) to the result handler on the UI thread.
     */
    public void onFrame(Bitmap frame) {
        if (scanner == null || resultHandler == null) {
            return;
        }
        final Result result = scanner.decode(frame);
        final ResultHandler handler = resultHandler;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handleResult(result);
            }
        });
    }
}
