package abid.pricereminder;

import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startShowsTabsOverlayAndSampleProductsUnderCategoriesAndHomeOpensDrawer() {
    MainActivity main = AppTestSupport.startApp();

    Toolbar toolbar = main.findViewById(R.id.toolbar);
    assertEquals(main.getString(R.string.title_home), toolbar.getTitle().toString());
    TabLayout tabs = main.findViewById(R.id.tabs);
    assertEquals("SHOPPING", tabs.getTabAt(0).getText().toString());
    assertEquals("BILLS", tabs.getTabAt(1).getText().toString());

    // The help overlay lies over the content: the last child of the OverlayView, visible.
    ViewGroup overlayView = (ViewGroup) main.findViewById(R.id.drawer_layout).getParent();
    View overlay = overlayView.getChildAt(overlayView.getChildCount() - 1);
    assertEquals(View.VISIBLE, overlay.getVisibility());

    // First run: the sample products are listed under their category headers.
    RecyclerView list = main.findViewById(R.id.products_list);
    list.measure(0, 0);
    list.layout(0, 0, 720, 20000);
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView header = list.getChildAt(i).findViewById(R.id.list_item_product_category);
      TextView name = list.getChildAt(i).findViewById(R.id.product_item_name);
      shown.add(header != null ? "#" + header.getText() : name.getText().toString());
    }
    assertTrue(shown.toString(), shown.size() > 3 && shown.get(0).startsWith("#"));
    assertTrue(shown.toString(), shown.stream().anyMatch(s -> !s.startsWith("#")));

    // A tap on the overlay puts it away for good.
    overlay.performClick();
    assertEquals(View.GONE, overlay.getVisibility());

    DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    AppTestSupport.drawFrames(main);
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));
  }
}
