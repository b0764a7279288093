/*
 * Opens ProductDetailActivity with a tap in the main grid and checks what it shows for one
 * product: a blurred header picture, the help overlay, the SUMMARY list with one row per shop and
 * the GRAPH chart. Prices are written to the database through ProductStore before the tap. The
 * screen is read by laying views out at fixed sizes, and by polling with AppTestSupport.waitFor
 * where content arrives later. The static helpers product, savePrice, tap and rows keep no state
 * and are package-visible for other tests.
 */
package abid.pricereminder;

import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.views.OverlayView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductDetailTest {

  @Test
  public void tapOnProductShowsBlurredPictureOverlayBestPricePerShopAndGraph() throws Exception {
    MainActivity main = AppTestSupport.startApp();
    ProductStore store = new ProductStore(main);
    Product apples = product(store, "Apples");
    // A picture with a sharp black/white edge in the middle.
    Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    picture.eraseColor(Color.WHITE);
    // Index x covers 800 pixels: x % 20 gives columns 0..19 and x / 20 gives rows 0..39, so the
    // whole left half turns black. For example, x = 799 sets pixel (19, 39).
    for (int x = 0; x < 20 * 40; x++) {
      picture.setPixel(x % 20, x / 20, Color.BLACK);
    }
    // The picture is stored under the product's id in the files directory, the same place the
    // add-product test reads a saved picture from.
    try (FileOutputStream out = new FileOutputStream(new File(main.getFilesDir(), String.valueOf(apples.getId())))) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    tap(main, R.id.product_item_name, "Apples");
    ProductDetailActivity detail = AppTestSupport.follow(main, ProductDetailActivity.class);
    ImageView header = detail.findViewById(R.id.header);
    AppTestSupport.waitFor(() -> header.getDrawable() instanceof BitmapDrawable);
    // (20, 20) is the first white column beside the black half, so without blurring its red value
    // would be 255. A value strictly between 10 and 245 shows that black has spread into it.
    int edge = Color.red(((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(20, 20));
    assertTrue("blurred edge " + edge, edge > 10 && edge < 245);

    // The help overlay lies over the screen until tapped.
    OverlayView overlayView = (OverlayView) detail.findViewById(R.id.appBar).getParent().getParent();
    View overlay = overlayView.getChildAt(overlayView.getChildCount() - 1);
    assertEquals(View.VISIBLE, overlay.getVisibility());
    overlay.performClick();
    assertEquals(View.GONE, overlay.getVisibility());

    // SUMMARY: the best price of each shop, cheapest shop first.
    AppTestSupport.waitFor(() -> rows(summary(detail), R.id.summary_item_shop).size() == 2);
    assertEquals("[Market, Supermarket]", rows(summary(detail), R.id.summary_item_shop).toString());

    // GRAPH: one line per shop.
    ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(2).select();
    // graphPoints counts circles by colour, so a size of 2 means two colours, one per shop.
    assertEquals(2, graphPoints(detail).size());
  }

  @Test
  public void summaryShowsEachShopsCheapestUnitPriceCheapestShopFirstAndGraphKeepsEqualPrices() throws Exception {
    MainActivity main = AppTestSupport.startApp();
    ProductStore store = new ProductStore(main);
    Product milk = product(store, "Milk");
    // One day in milliseconds: 24 × 60 × 60 × 1000.
    long day = 86400000L;
    long now = System.currentTimeMillis();
    // Supermarket: 0.89 (sample) and twice 2.00 for 4, i.e. 0.50 each; Corner Shop: 1.10 (sample) and 0.60.
    savePrice(store, milk, "Supermarket", "2.00", 4, now - 2 * day);
    savePrice(store, milk, "Supermarket", "2.00", 4, now - day);
    savePrice(store, milk, "Corner Shop", "0.60", 1, now - 3 * day);

    tap(main, R.id.product_item_name, "Milk");
    ProductDetailActivity detail = AppTestSupport.follow(main, ProductDetailActivity.class);
    AppTestSupport.waitFor(() -> rows(summary(detail), R.id.summary_item_shop).size() == 2);
    // Supermarket's best unit price of 0.50 beats Corner Shop's 0.60, so it comes first. The
    // second row shows 0.60 rather than the dearer 1.10.
    assertEquals("[Supermarket, Corner Shop]", rows(summary(detail), R.id.summary_item_shop).toString());
    assertTrue(rows(summary(detail), R.id.summary_item_price).get(1).contains("0.60"));
    // A tap on a row shows the shop's best record.
    View first = summary(detail).getChildAt(0);
    first.performClick();
    assertEquals(View.VISIBLE, first.findViewById(R.id.summary_item_dropdown).getVisibility());
    // Quantity 4 shows the dropdown holds one of the 2.00-for-4 records, the one behind
    // Supermarket's best price.
    assertEquals("4", ((TextView) first.findViewById(R.id.summary_item_quantity)).getText().toString());

    // Every price is a point: 3 on the Supermarket line, 2 on the Corner Shop line.
    ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(2).select();
    // The counts come out in HashMap order, so a TreeSet sorts them. The two equal 2.00 records
    // stay two separate points, which with the sample makes 3.
    assertEquals("[2, 3]", new TreeSet<>(graphPoints(detail)).toString());
  }

  /**
   * Returns the first product whose name matches exactly, from everything listed for an empty
   * AlertRecord. Throws AssertionError when none matches.
   */
  static Product product(ProductStore store, String name) {
    for (Product product : store.getProducts(new AlertRecord())) {
      if (product.getName().equals(name)) {
        return product;
      }
    }
    throw new AssertionError("no product " + name);
  }

  /**
   * Stores one price record. The shop must already exist, since its id is read from
   * getShopByName's result.
   */
  static void savePrice(ProductStore store, Product product, String shop, String price, int quantity, long date) {
    ShoppingItem item = new ShoppingItem();
    item.setProductId(product.getId());
    item.setShopId(store.getShopByName(shop).getId());
    item.setPrice(new BigDecimal(price));
    item.setQuantity(quantity);
    item.setDateCreated(date);
    store.savePrice(item);
  }

  /** Taps the row of the SHOPPING grid (a product or a category header) whose text view shows the text. */
  static void tap(MainActivity main, int textId, String text) {
    RecyclerView grid = main.findViewById(R.id.products_list);
    grid.measure(0, 0);
    // measure(0, 0) asks for an unspecified size, and the 20000-pixel-tall layout lets every row
    // of a short grid become a child view that the loop can search.
    grid.layout(0, 0, 720, 20000);
    for (int i = 0; i < grid.getChildCount(); i++) {
      TextView view = grid.getChildAt(i).findViewById(textId);
      if (view != null && view.getText().toString().equals(text)) {
        grid.getChildAt(i).performClick();
        AppTestSupport.idle();
        return;
      }
    }
    throw new AssertionError("no " + text + " in the grid");
  }

  /** Lays the list out and returns the given text of each row. */
  static List<String> rows(ViewGroup list, int textId) {
    // Width is exactly 720 and height is unspecified. Every row must hold a TextView with textId,
    // or the cast or getText call fails.
    list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
    list.layout(0, 0, 720, 1280);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
    }
    return texts;
  }

  private static RecyclerView summary(ProductDetailActivity detail) {
    return detail.findViewById(R.id.product_detail_summary_list);
  }

  /** Draws the chart and returns the number of points drawn in each colour. */
  private static Collection<Integer> graphPoints(ProductDetailActivity detail) throws InterruptedException {
    LinearLayout holder = detail.findViewById(R.id.graph_item);
    // The chart is added to the holder later, so this waits until it is there.
    AppTestSupport.waitFor(() -> holder.getChildCount() == 1);
    View chart = holder.getChildAt(0);
    chart.layout(0, 0, 720, 720);
    Map<Integer, Integer> points = new HashMap<>();
    // A Canvas subclass counts each drawCircle call by paint colour instead of drawing. For
    // example, three points in one colour give that colour a count of 3.
    chart.draw(new Canvas(Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawCircle(float cx, float cy, float radius, Paint paint) {
        points.merge(paint.getColor(), 1, Integer::sum);
      }
    });
    // Only the counts are returned, in no set order, so callers check the size or sort them.
    return points.values();
  }
}
