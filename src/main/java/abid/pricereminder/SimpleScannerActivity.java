/*
 * Scans a barcode with the camera and returns it to the calling activity. A ZXingScannerView with
 * a standard ViewFinderView is the whole content. The camera runs only between onResume and
 * onPause. A non-null result is returned as extras with RESULT_OK, and then the activity finishes;
 * a null result leaves it open.
 */
package abid.pricereminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import com.google.zxing.Result;

public class SimpleScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        scannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new ViewFinderView(context);
            }
        };
        setContentView(scannerView);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        if (result != null) {
            // return back to caller
            Intent data = new Intent();
            // The caller reads the decoded text under "SCAN_RESULT" and the barcode format name
            // under "SCAN_RESULT_FORMAT".
            data.putExtra("SCAN_RESULT", result.getText());
            data.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
