/*
 * Robolectric tests of the category screen, the manage-categories screen and search, run against
 * the products and categories that AppTestSupport.startApp provides. Each test reaches its screen
 * from MainActivity, by tapping a category header or sending a menu item, then follows the started
 * activity and reads row texts through ProductDetailTest.rows. Some tests first add products or
 * prices through ProductStore so that sorting, counting and blank-price cases show up.
 * drawnLetters records the text the list draws over itself, through a Canvas subclass, to check
 * the A–Z scroller.
 */
package abid.pricereminder;

import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Product;
import abid.pricereminder.views.IndexableListView;
import abid.pricereminder.views.OverlayView;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import static abid.pricereminder.ProductDetailTest.product;
import static abid.pricereminder.ProductDetailTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoriesSearchTest {

  @Test
  public void tapOnCategoryHeaderListsItsProductsWithLatestPriceScrollerAndOverlayAndOpensProduct() {
    MainActivity main = AppTestSupport.startApp();
    // Tapping the "Fruit" category header opens CategoryActivity for that category.
    ProductDetailTest.tap(main, R.id.list_item_product_category, "Fruit");
    CategoryActivity category = AppTestSupport.follow(main, CategoryActivity.class);
    assertEquals("Fruit", category.getSupportActionBar().getTitle().toString());
    IndexableListView list = category.findViewById(R.id.category_products);
    OverlayView overlayView = (OverlayView) list.getParent().getParent();
    // The overlay, the last child of the OverlayView, is showing on first open.
    assertEquals(View.VISIBLE, overlayView.getChildAt(overlayView.getChildCount() - 1).getVisibility());

    // Cheapest latest price first: Bananas 0.99 at the Supermarket, then Apples.
    assertEquals("[Bananas, Apples]", rows(list, R.id.category_item_name).toString());
    assertEquals("Supermarket", rows(list, R.id.category_item_shop).get(0));
    assertTrue(rows(list, R.id.category_item_price).get(0).contains("0.99"));

    // The A-Z scroller is drawn once the list is scrolled.
    assertEquals(0, drawnLetters(list).size());
    long now = SystemClock.uptimeMillis();
    // A drag from y 600 up to 400. Each event's time is 10 ms after the last, because now is read
    // as the down time and then increased for the event time.
    int[][] moves = {{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 400},
        {MotionEvent.ACTION_UP, 400}};
    for (int[] move : moves) {
      list.onTouchEvent(MotionEvent.obtain(now, now += 10, move[0], 300, move[1], 0));
    }
    List<String> letters = drawnLetters(list);
    // There are 27 letters: "#" followed by A to Z.
    assertEquals(27, letters.size());
    assertEquals("#", letters.get(0));
    assertEquals("Z", letters.get(26));

    // Position 1 is Apples, after Bananas.
    list.performItemClick(list.getChildAt(1), 1, 1);
    ProductDetailActivity detail = AppTestSupport.follow(category, ProductDetailActivity.class);
    assertEquals("Apples", detail.getSupportActionBar().getTitle().toString());
  }

  @Test
  public void manageCategoriesListsCountsRenamesAndDeletes() {
    MainActivity main = AppTestSupport.startApp();
    main.onMenuItemClick(new RoboMenuItem(R.id.menu_manage_category));
    CategoryListActivity manage = AppTestSupport.follow(main, CategoryListActivity.class);
    ListView list = manage.findViewById(R.id.category_list);
    // The three categories are listed by name, with two products each.
    assertEquals("[Bakery, Dairy, Fruit]", rows(list, R.id.lookup_name).toString());
    assertEquals("[2, 2, 2]", rows(list, R.id.lookup_count).toString());
    ProductStore store = new ProductStore(manage);

    // Row 2 is Fruit.
    rename(list, 2, "Fresh Fruit");
    assertEquals("[Bakery, Dairy, Fresh Fruit]", rows(list, R.id.lookup_name).toString());
    // The new name is stored and found under Apples' category id.
    assertEquals("Fresh Fruit", store.getCategories().get(product(store, "Apples").getCategoryId()).getName());

    // Delete Dairy: its products stay, without a category.
    list.getChildAt(1).findViewById(R.id.lookup_delete_btn).performClick();
    AppTestSupport.clickDialog(AppTestSupport.dialog(), AlertDialog.BUTTON_POSITIVE);
    assertEquals("[Bakery, Fresh Fruit]", rows(list, R.id.lookup_name).toString());
    assertEquals(2, store.getCategories().size());
    // Dairy's id no longer finds a category, yet Milk still exists.
    assertNull(store.getCategories().get(product(store, "Milk").getCategoryId()));
    // All six products remain after the delete.
    assertEquals(6, store.getProducts(new AlertRecord()).size());
  }

  @Test
  public void searchFiltersByNameBrandOrCategoryAndOpensProduct() {
    MainActivity main = AppTestSupport.startApp();
    main.onMenuItemClick(new RoboMenuItem(R.id.menu_search));
    SearchActivity search = AppTestSupport.follow(main, SearchActivity.class);
    RecyclerView results = search.findViewById(R.id.search_result_list);
    // With no query, all six products are listed.
    assertEquals(6, rows(results, R.id.result_name).size());

    // "dai" matches only the Dairy category, which brings up Cheese and Milk.
    query(search, "dai");
    assertEquals("[Cheese, Milk]", rows(results, R.id.result_name).toString());
    // Index 1 is Milk.
    results.getChildAt(1).performClick();
    ProductDetailActivity detail = AppTestSupport.follow(search, ProductDetailActivity.class);
    assertEquals("Milk", detail.getSupportActionBar().getTitle().toString());
  }

  @Test
  public void categoryShowsEachProductsLatestPriceAndListsProductsWithoutPriceLastWithBlankPrice() {
    MainActivity main = AppTestSupport.startApp();
    ProductStore store = new ProductStore(main);
    Product apples = product(store, "Apples");
    long now = System.currentTimeMillis();
    // Corner Shop's 1.00 is dated a day ahead and Market's 0.50 a day back. The newer 1.00 is
    // therefore Apples' latest price, although it is not the cheapest, which keeps Apples after
    // Bananas at 0.99.
    ProductDetailTest.savePrice(store, apples, "Corner Shop", "1.00", 1, now + 86400000L);
    ProductDetailTest.savePrice(store, apples, "Market", "0.50", 1, now - 86400000L);
    // Kiwi and Avocado have no price. They are expected last, in name order, Avocado before Kiwi.
    saveProduct(store, "Kiwi", apples.getCategoryId(), null);
    saveProduct(store, "Avocado", apples.getCategoryId(), null);

    ProductDetailTest.tap(main, R.id.list_item_product_category, "Fruit");
    IndexableListView list = AppTestSupport.follow(main, CategoryActivity.class).findViewById(R.id.category_products);
    assertEquals("[Bananas, Apples, Avocado, Kiwi]", rows(list, R.id.category_item_name).toString());
    assertEquals("Corner Shop", rows(list, R.id.category_item_shop).get(1));
    assertTrue(rows(list, R.id.category_item_price).get(1).contains("1.00"));
    // A recycled row of a product without a price shows no price.
    View recycled = list.getAdapter().getView(3, list.getChildAt(0), list);
    assertEquals("Kiwi", ((TextView) recycled.findViewById(R.id.category_item_name)).getText().toString());
    assertEquals("", ((TextView) recycled.findViewById(R.id.category_item_price)).getText().toString());
  }

  @Test
  public void searchMatchesBrandAndCategoryInAnyCaseAndAnEmptyQueryBringsBackAllInNameOrder() {
    MainActivity main = AppTestSupport.startApp();
    ProductStore store = new ProductStore(main);
    // Yoghurt goes into Milk's category with the brand "Brookside", so it can be found by brand.
    saveProduct(store, "Yoghurt", product(store, "Milk").getCategoryId(), "Brookside");
    main.onMenuItemClick(new RoboMenuItem(R.id.menu_search));
    SearchActivity search = AppTestSupport.follow(main, SearchActivity.class);
    RecyclerView results = search.findViewById(R.id.search_result_list);

    // "BR" matches Bread by name and Yoghurt by its brand in another case, "zzz" matches nothing,
    // and an empty query brings back all seven products in name order.
    String[][] steps = {{"BR", "[Bread, Yoghurt]"}, {"zzz", "[]"},
        {"", "[Apples, Bananas, Bread, Cheese, Croissants, Milk, Yoghurt]"}};
    for (String[] step : steps) {
      query(search, step[0]);
      // The query is used as the failure message.
      assertEquals(step[0], step[1], rows(results, R.id.result_name).toString());
    }
  }

  @Test
  public void manageCategoriesCountsOnlyKnownCategoriesIgnoresBlankRenameAndKeepsCategoryOnNo() {
    MainActivity main = AppTestSupport.startApp();
    ProductStore store = new ProductStore(main);
    // Yoghurt raises Dairy's count to 3. "Loose" has category id 0, which matches none of the
    // three rows, so the counts read [2, 3, 2].
    saveProduct(store, "Yoghurt", product(store, "Milk").getCategoryId(), null);
    saveProduct(store, "Loose", 0L, null);
    main.onMenuItemClick(new RoboMenuItem(R.id.menu_manage_category));
    ListView list = AppTestSupport.follow(main, CategoryListActivity.class).findViewById(R.id.category_list);
    assertEquals("[2, 3, 2]", rows(list, R.id.lookup_count).toString());

    // A blank rename is ignored; the names below are unchanged.
    rename(list, 1, "  ");
    list.getChildAt(1).findViewById(R.id.lookup_delete_btn).performClick();
    AlertDialog delete = AppTestSupport.dialog();
    // The delete prompt gives the category's product count, here 3.
    assertTrue(shadowOf(delete).getMessage().toString().contains("3 products"));
    // Answering no keeps the category and its products' links to it.
    AppTestSupport.clickDialog(delete, AlertDialog.BUTTON_NEGATIVE);
    assertEquals("[Bakery, Dairy, Fruit]", rows(list, R.id.lookup_name).toString());
    assertEquals("Dairy", store.getCategories().get(product(store, "Milk").getCategoryId()).getName());
  }

  /**
   * A null brand is stored as given; the category id is set directly.
   */
  private static void saveProduct(ProductStore store, String name, Long categoryId, String brand) {
    Product product = new Product();
    product.setName(name);
    product.setBrand(brand);
    product.setCategoryId(categoryId);
    store.saveProduct(product);
  }

  private static void query(SearchActivity search, String text) {
    ((SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView())
        .setQuery(text, false);
    AppTestSupport.idle();
  }

  /** Taps rename on the row and types the name into the dialog's field. */
  private static void rename(ListView list, int row, String name) {
    list.getChildAt(row).findViewById(R.id.lookup_rename_btn).performClick();
    AlertDialog dialog = AppTestSupport.dialog();
    ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
    AppTestSupport.clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
  }

  /** The letters the list draws over itself. */
  private static List<String> drawnLetters(ListView list) {
    List<String> letters = new ArrayList<>();
    // Only this drawText overload is recorded. The 720×1280 bitmap just gives the list a surface
    // to draw on.
    list.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawText(String text, float x, float y, Paint paint) {
        letters.add(text);
      }
    });
    return letters;
  }
}
