package abid.pricereminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's start, following the screens it starts, typing into views, the
 * dialog on screen and the server replacement.
 */
public final class AppTestSupport {

  private AppTestSupport() {
  }

  /** Starts the app as Android does: the launcher activity, created, started and resumed. */
  public static MainActivity startApp() {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    idle();
    return main;
  }

  /** Starts the activity that the given one asked for last, as Android would, and returns it. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T follow(Activity from, Class<T> expected) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    // A null intent means nothing was started; a different class fails here, not later.
    if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
      throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
    }
    // setup runs create, start and resume, as Android does for a new activity.
    T next = Robolectric.buildActivity(expected, intent).setup().get();
    idle();
    return next;
  }

  public static void type(View root, int id, String text) {
    ((TextView) root.findViewById(id)).setText(text);
  }

  public static void click(View root, int id) {
    // Idles after the click so work the click posted has run.
    root.findViewById(id).performClick();
    idle();
  }

  /** The framework AlertDialog shown last. */
  public static AlertDialog dialog() {
    // Idles first so a dialog posted by earlier work is shown.
    idle();
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  public static void clickDialog(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    idle();
  }

  /** Lets a second of frames pass and draws each, so animations such as a drawer's slide finish. */
  public static void drawFrames(Activity activity) {
    Bitmap frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
    // 50 steps of 20 ms make the one second.
    for (int i = 0; i < 50; i++) {
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
      activity.getWindow().getDecorView().draw(new Canvas(frame));
    }
  }

  /** Lets time pass on the main looper, 20 ms at a step, until the condition holds (10 s at most). */
  public static void waitFor(BooleanSupplier condition) {
    // A wall-clock limit, so a condition that never holds fails after about 10 s instead of
    // hanging.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
      try {
        // A real sleep lets work on other threads move on; idling only advances the main looper.
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  public static void idle() {
    ShadowLooper.idleMainLooper();
  }

  /** Starts the server replacement on a free port and points the app at it. */
  public static BackendServer startServer() throws IOException {
    // Port 0 lets the system choose a free port.
    BackendServer server = BackendServer.start(0);
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("server_url", server.baseUrl()).commit();
    return server;
  }
}
