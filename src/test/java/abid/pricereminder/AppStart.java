/*
 * Starts the app as the launcher would, by resolving the manifest's launcher activity for this
 * package. It builds that activity through its whole start-up and lets the main looper run. It
 * then lays out and draws the window at a fixed pixel size into a bitmap and writes it as PNG to
 * target/screen.png. Native graphics mode makes the drawing produce real pixels.
 */
package abid.pricereminder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start in its host: launches the manifest's launcher activity in Robolectric as Android
 * would, lets the main looper run, and writes what the screen shows to target/screen.png.
 * Run with: mvn -q test -Dtest=AppStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

  @Test
  public void start() throws Exception {
    // The ACTION_MAIN and LAUNCHER intent, limited to this package, matches only the app's own
    // launcher entries.
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(launcher, 0);
    @SuppressWarnings("unchecked")
    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
    Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
    // Lets posted work such as first loads finish before the screen is captured.
    org.robolectric.shadows.ShadowLooper.idleMainLooper();

    View root = activity.getWindow().getDecorView();
    // 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi, which is 2 pixels per dp.
    root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 720, 1280);
    Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File out = new File("target/screen.png");
    // try-with-resources closes the file even when compress throws.
    try (FileOutputStream stream = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("Started " + type.getName() + "; screen written to " + out.getAbsolutePath());
  }
}
