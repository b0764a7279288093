/*
 * Drives the barcode scan flow under Robolectric and feeds synthetic camera frames to the app. The
 * main screen's scan action asks for the camera permission and starts SimpleScannerActivity for a
 * result. The test then pushes NV21 preview frames into that scanner's ZXingScannerView. scan()
 * hands the scanner's result back to MainActivity and returns the screen it starts next, while
 * productDialog() and barcoded() read the add-product dialog and the local product rows. The first
 * test runs in a fixed order: an unknown barcode, then one known only on the backend server, then
 * the same one found locally with the server stopped. Each later step relies on the row the
 * previous one stored.
 */
package abid.pricereminder;

import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.model.Product;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.BackendServer;

import static abid.pricereminder.AppTestSupport.click;
import static abid.pricereminder.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

  @Test
  public void scanOpensPrefilledDialogWhenUnknownElseServerProductSavedLocallyThenLocalOne() throws Exception {
    // The server must be up before the app starts so the shared product can be uploaded first; the
    // finally block stops it even when an assertion fails.
    BackendServer server = AppTestSupport.startServer();
    try {
      // Another user shares a product on the server.
      String shared = "{'countryCode':'GB','products':[{'name':'Oat drink','brand':'Oaty','barcode':'5901234123457',"
          + "'barcodeType':'EAN_13'}]}";
      // The JSON is written with single quotes for readability and converted to double quotes
      // before posting; a null media type leaves the body's content type unset.
      assertTrue(new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/product/upload")
          .post(RequestBody.create(null, shared.replace('\'', '"'))).build()).execute().isSuccessful());
      MainActivity main = AppTestSupport.startApp();

      // Camera access is asked first; the scanner opens once it is granted.
      click(main.getWindow().getDecorView(), R.id.action_scan_barcode);
      // Robolectric records the permission request on the activity; the next assertion checks it
      // was sent as the system's permission-request intent.
      ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
      assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
      assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
          shadowOf(main).getNextStartedActivityForResult().intent.getAction());
      // The grant is stored in the shadow application before the callback runs, so a permission
      // check made inside onRequestPermissionsResult sees CAMERA as granted.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
      main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
          new int[] {PackageManager.PERMISSION_GRANTED});

      // An unknown barcode leads to the add-product dialog instead of a started screen, with the
      // not-found notice visible and the barcode field prefilled.
      scan(main, "4006381333931", BarcodeFormat.EAN_13);
      AlertDialog form = productDialog(main);
      assertEquals(View.VISIBLE, form.findViewById(R.id.product_not_found).getVisibility());
      assertEquals("4006381333931", ((TextView) form.findViewById(R.id.product_barcode)).getText().toString());
      AppTestSupport.clickDialog(form, AlertDialog.BUTTON_NEGATIVE);

      // Permission is granted now, so the action goes straight to the scanner and scan() finds it
      // as the next activity started for a result.
      click(main.getWindow().getDecorView(), R.id.action_scan_barcode);
      Intent detail = scan(main, "5901234123457", BarcodeFormat.EAN_13);
      // Exactly one local row must exist: the server's product was copied locally once, with its
      // name, brand and barcode type.
      List<Product> found = barcoded("5901234123457");
      assertEquals(1, found.size());
      assertEquals("Oat drink Oaty EAN_13", found.get(0).getName() + " " + found.get(0).getBrand() + " "
          + found.get(0).getBarcodeType());
      assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
      // The detail screen gets the local row id under item_id; -1 is only the default for a
      // missing extra.
      assertEquals((long) found.get(0).getId(), detail.getLongExtra("item_id", -1));

      // Without the server the local copy is found.
      server.stop();
      // With the server stopped, the lookup falls back to the row saved in the previous step, and
      // the count staying at one shows nothing was duplicated.
      click(main.getWindow().getDecorView(), R.id.action_scan_barcode);
      detail = scan(main, "5901234123457", BarcodeFormat.EAN_13);
      assertEquals((long) found.get(0).getId(), detail.getLongExtra("item_id", -1));
      assertEquals(1, barcoded("5901234123457").size());
    } finally {
      server.stop();
    }
  }

  @Test
  public void productDialogBarcodeButtonFillsItsFieldFromTheScanner() {
    // Permission is granted before the app starts, so tapping the barcode field opens the scanner
    // directly.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    MainActivity main = AppTestSupport.startApp();
    click(main.getWindow().getDecorView(), R.id.action_add_product);
    AlertDialog form = productDialog(main);
    View root = form.getWindow().getDecorView();
    click(root, R.id.product_barcode);
    // scan()'s wait ends here because the dialog fragment is still present, and the scanned EAN_8
    // text fills the open form's field.
    scan(main, "96385074", BarcodeFormat.EAN_8);
    assertEquals("96385074", ((TextView) root.findViewById(R.id.product_barcode)).getText().toString());

    AppTestSupport.type(root, R.id.product_name, "Pens");
    // Saving keeps the scanned format's name as the product's barcode type.
    AppTestSupport.clickDialog(form, AlertDialog.BUTTON_POSITIVE);
    Product pens = barcoded("96385074").get(0);
    assertEquals("Pens", pens.getName());
    assertEquals("EAN_8", pens.getBarcodeType());
  }

  /**
   * Finds the add-product dialog by its fragment tag; with no such fragment the cast gives null
   * and getDialog() throws a NullPointerException.
   */
  private static AlertDialog productDialog(MainActivity main) {
    return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_add_product"))
        .getDialog();
  }

  /**
   * Reads local products through ProductsTest's DAO, using an AlertRecord with only the barcode
   * set as the query.
   */
  private static List<Product> barcoded(String barcode) {
    AlertRecord query = new AlertRecord();
    query.setBarcode(barcode);
    return ProductsTest.dao().getProducts(query);
  }

  /** Runs the scanner asked for on a blank camera frame, then on the barcode; returns the screen started next. */
  private static Intent scan(MainActivity main, String text, BarcodeFormat format) {
    // The scanner must be the next activity started for a result; its request intent builds the
    // scanner and also addresses the result back to MainActivity.
    ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(SimpleScannerActivity.class.getName(), request.intent.getComponent().getClassName());
    // Clearing the queue makes the activity returned at the end the one caused by this scan's
    // result, not an earlier start.
    shadowOf(main).clearNextStartedActivities();
    // Registers camera 0 so Camera.open(0) and the scanner view have a device.
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, request.intent)
        .setup().get();
    ZXingScannerView camera = (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content))
        .getChildAt(0);
    Camera device = Camera.open(0);
    Camera.Size size = device.getParameters().getPreviewSize();
    // The framing rectangle exists only after the view is laid out and the camera is running, so
    // the test waits for it and then draws the barcode inside it.
    AppTestSupport.waitFor(() -> camera.getFramingRectInPreview(size.width, size.height) != null);
    Rect box = camera.getFramingRectInPreview(size.width, size.height);
    // A blank frame first: nothing decodes, so the scanner must stay open, which shows that the
    // finish after the next frame comes from the barcode.
    camera.onPreviewFrame(frame(size, box, null, format), device);
    idle();
    assertFalse(scanner.isFinishing());
    camera.onPreviewFrame(frame(size, box, text, format), device);
    idle();
    assertTrue(scanner.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
    // The scanner's result intent is delivered to MainActivity as if the scanner had returned it.
    shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
    // MainActivity answers either by starting a screen for a known product or by showing the
    // add-product dialog; in the dialog case the returned intent is null.
    AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
        || main.getSupportFragmentManager().findFragmentByTag("dialog_add_product") != null);
    return shadowOf(main).getNextStartedActivity();
  }

  /**
   * A camera preview frame (NV21): white, with the barcode (none when text is null) as zxing's own writer draws
   * it inside the scanner's box.
   */
  private static byte[] frame(Camera.Size size, Rect box, String text, BarcodeFormat format) {
    // NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane, so it
    // takes width*height*3/2 bytes; for 640x480 that is 460800.
    byte[] frame = new byte[size.width * size.height * 3 / 2];
    // With 0xFF in every byte, each luminance sample is white.
    Arrays.fill(frame, (byte) 0xFF);
    if (text != null) {
      try {
        // The writer draws the code at the box's exact size, so each matrix cell maps to one pixel
        // inside the framing rectangle.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, box.width(), box.height());
        for (int y = 0; y < matrix.getHeight(); y++) {
          for (int x = 0; x < matrix.getWidth(); x++) {
            if (matrix.get(x, y)) {
              // Only the luminance plane is written: pixel (x, y) of the box sits at (box.top + y)
              // * width + box.left + x, and 0 is black.
              frame[(box.top + y) * size.width + box.left + x] = 0;
            }
          }
        }
      } catch (Exception e) {
        // A failed encode fails the test instead of silently returning a blank frame.
        throw new AssertionError(e);
      }
    }
    return frame;
  }
}
