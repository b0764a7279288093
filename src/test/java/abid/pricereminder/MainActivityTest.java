/*
 * Starts the app under Robolectric and checks the first screen: the toolbar title, the two tabs, a
 * help overlay that one tap hides, and the home button opening the navigation drawer.
 */
package abid.pricereminder;

import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startShowsTitleTabsOverlayAndHomeOpensDrawer() {
    MainActivity main = AppTestSupport.startApp();

    Toolbar toolbar = main.findViewById(R.id.toolbar);
    assertEquals(main.getString(R.string.title_home), toolbar.getTitle().toString());
    TabLayout tabs = main.findViewById(R.id.tabs);
    assertEquals("SHOPPING", tabs.getTabAt(0).getText().toString());
    assertEquals("BILLS", tabs.getTabAt(1).getText().toString());

    // The help overlay lies over the content: the last child of the OverlayView, visible.
    ViewGroup overlayView = (ViewGroup) main.findViewById(R.id.drawer_layout).getParent();
    // The overlay is found by position, not by id, so it must stay the last child of the view that
    // holds the drawer layout.
    View overlay = overlayView.getChildAt(overlayView.getChildCount() - 1);
    assertEquals(View.VISIBLE, overlay.getVisibility());

    // A tap on the overlay puts it away for good.
    overlay.performClick();
    assertEquals(View.GONE, overlay.getVisibility());

    DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    // The home item goes straight to onOptionsItemSelected, and frames are drawn before the check
    // so the drawer has reached its open state when isDrawerOpen is read.
    main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    AppTestSupport.drawFrames(main);
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));
  }
}
