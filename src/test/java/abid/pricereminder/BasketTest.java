/*
 * Robolectric tests for the basket screen, ShoppingDetailActivity: its product drawer with search,
 * the basket lines with quantity, tick and clear, the total, the sort and shop filter spinners,
 * and the help overlay. Each test opens the basket from MainActivity's menu and reads what the
 * lists show through rows. It also reads the stored basket and products through ShoppingStore and
 * ProductStore. The products, shops and most prices the assertions name are not created here; only
 * addPrice writes prices. The very tall qualifier keeps every list row laid out at once, so
 * scanning a list's child views sees them all.
 */
package abid.pricereminder;

import abid.pricereminder.data.AlertQuery;
import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.data.database.ShoppingStore;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.SelectionKey;
import abid.pricereminder.model.ShoppingItem;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The basket, its product drawer and ShoppingDetailFragment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class BasketTest {

  /**
   * Opened on the application context before each test; it looks up products and shops by name and
   * saves prices.
   */
  private AppDao productStore;
  /**
   * Reads the stored basket, so its contents are checked without going through the screen.
   */
  private ShoppingStore basketStore;

  /**
   * Runs before each test; both settings must be in place before any activity is built.
   */
  @Before
  public void runTasksInlineAndSpinnersAsAndroid() {
    // The basket loads in an AsyncTask; run it at once so idle() delivers its result.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // A spinner reports a selection on its next layout, to the listener it has then.
    System.setProperty("robolectric.useRealSpinnerSelection", "true");
    productStore = new ProductStore(RuntimeEnvironment.getApplication());
    basketStore = new ShoppingStore(RuntimeEnvironment.getApplication());
  }

  /**
   * The property is global to the JVM, so it is cleared to keep it from reaching other test
   * classes.
   */
  @After
  public void spinnersBack() {
    System.clearProperty("robolectric.useRealSpinnerSelection");
  }

  @Test
  public void drawerOpensOnEmptyBasketAndTapAddsOrRemovesAProductAlsoWhenSearched() throws Exception {
    ShoppingDetailActivity basket = openBasket();
    DrawerLayout drawer = basket.findViewById(R.id.drawer_layout);
    // An empty basket opens with the product drawer showing.
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    ExpandableListView menu = basket.findViewById(R.id.shopping_detail_menu_list);
    // Rows starting with "#" are category headers, each followed by its products.
    assertEquals(asList("#Bakery", "Bread", "Croissants", "#Dairy", "Cheese", "Milk", "#Fruit", "Apples", "Bananas"),
        rows(menu));

    tap(basket, "Milk");
    assertTrue(basketStore.containsProduct(product("Milk").getId()));
    // An added product goes to the "To buy" group; the "Bought" header shows even though it is
    // empty.
    assertEquals(asList("#To buy", "Milk", "#Bought"), lines(basket));

    View root = basket.getWindow().getDecorView();
    AppTestSupport.type(root, R.id.shopping_detail_menu_search, "an");
    // The search filters asynchronously, so the test waits for the rows; "an" matches only
    // Croissants and Bananas.
    AppTestSupport.waitFor(() -> rows(menu).equals(asList("Croissants", "Bananas")));
    tap(basket, "Bananas");
    assertEquals(asList("#To buy", "Milk", "Bananas", "#Bought"), lines(basket));
    AppTestSupport.type(root, R.id.shopping_detail_menu_search, "");
    // Clearing the search brings back all nine rows: three headers and six products.
    assertEquals(9, rows(menu).size());

    // Tapping a product that is already in the basket takes it out.
    tap(basket, "Milk");
    tap(basket, "Bananas");
    assertEquals(0, basketStore.countItems());
    assertEquals(View.VISIBLE, basket.findViewById(R.id.shopping_detail_list_empty).getVisibility());

    // The add item toggles the drawer; drawFrames lets the slide finish before its state is
    // checked.
    basket.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
    AppTestSupport.drawFrames(basket);
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    basket.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
    AppTestSupport.drawFrames(basket);
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void drawerShowsAStoredProductPictureInGrey() throws Exception {
    MainActivity main = AppTestSupport.startApp();
    Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    // The picture is a file in the app's files directory named by the product's id; only Milk gets
    // one.
    try (FileOutputStream out = new FileOutputStream(new File(main.getFilesDir(), "" + product("Milk").getId()))) {
      red.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    ExpandableListView menu = openBasket(main).findViewById(R.id.shopping_detail_menu_list);

    View bread = row(menu, R.id.product_item_name, "Bread");
    // Bread has no picture file, so its empty placeholder shows.
    assertEquals(View.VISIBLE, bread.findViewById(R.id.product_item_empty_picture).getVisibility());
    View milk = row(menu, R.id.product_item_name, "Milk");
    assertEquals(View.GONE, milk.findViewById(R.id.product_item_empty_picture).getVisibility());
    ImageView picture = milk.findViewById(R.id.product_item_picture);
    // The picture loads asynchronously, so the test waits until a bitmap drawable is set.
    AppTestSupport.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
    int pixel = ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(4, 4);
    // A grey pixel has equal red, green and blue; red above 0 rules out black, and alpha 255 means
    // opaque, so the red source was turned to grey.
    assertTrue(Integer.toHexString(pixel), Color.alpha(pixel) == 255 && Color.red(pixel) > 0
        && Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
  }

  @Test
  public void quantityTickAndClearChangeTheLinesAndTheTotalCountsRemainingLinesAtTheirQuantity() {
    ShoppingDetailActivity basket = openBasket();
    tap(basket, "Cheese");
    tap(basket, "Bananas");
    // Cheese at 3.50 plus Bananas at 0.99 gives 4.49.
    assertEquals("$4.49", total(basket));

    choose(quantity(basket, "Cheese"), 2);
    assertEquals("(2 x $3.50 = $7.00)", text(line(basket, "Cheese"), R.id.shopping_item_added_price));
    // Two cheeses cost 7.00, and 7.00 plus 0.99 gives 7.99.
    assertEquals("$7.99", total(basket));

    AppTestSupport.click(line(basket, "Cheese"), R.id.shopping_item_done);
    SelectionKey cheese = basketStore.getItems(new AlertQuery()).get(0);
    // The stored line keeps its quantity of 2 after being ticked.
    assertTrue(cheese.isSelected() && cheese.getQuantity() == 2);
    assertEquals(asList("#To buy", "Bananas", "#Bought", "Cheese"), lines(basket));
    // A ticked line moves under "Bought" and drops out of the total, leaving 0.99.
    assertEquals("$0.99", total(basket));

    AppTestSupport.click(line(basket, "Cheese"), R.id.shopping_item_done);
    // Unticking puts Cheese back at the top of "To buy" and into the total again.
    assertEquals(asList("#To buy", "Cheese", "Bananas", "#Bought"), lines(basket));
    assertEquals("$7.99", total(basket));

    // Quantity position 0 removes the line from the basket altogether.
    choose(quantity(basket, "Cheese"), 0);
    assertFalse(basketStore.containsProduct(product("Cheese").getId()));
    assertEquals("$0.99", total(basket));
  }

  @Test
  public void tapOnALineShowsItsShopsWithTheirCheapestPrice() {
    ShoppingDetailActivity basket = openBasket();
    tap(basket, "Milk");
    View milk = line(basket, "Milk");
    assertEquals(View.GONE, milk.findViewById(R.id.shopping_item_dropdown).getVisibility());
    AppTestSupport.click(milk, R.id.shopping_item_container);
    assertEquals(View.VISIBLE, milk.findViewById(R.id.shopping_item_dropdown).getVisibility());

    ViewGroup table = milk.findViewById(R.id.shopping_item_top_shops);
    List<String> shown = new ArrayList<>();
    // Each table row holds a shop name cell and a price cell; the list is sorted so the shops'
    // order on screen does not matter.
    for (int i = 0; i < table.getChildCount(); i++) {
      ViewGroup cells = (ViewGroup) table.getChildAt(i);
      shown.add(text(cells.getChildAt(0)) + " " + text(cells.getChildAt(1)));
    }
    shown.sort(null);
    assertEquals(asList("Corner Shop $1.10", "Supermarket $0.89"), shown);
  }

  @Test
  public void settingsSortTheLinesByShopNamePriceOrQuantity() {
    ShoppingDetailActivity basket = openBasket();
    tap(basket, "Croissants");
    tap(basket, "Bananas");
    tap(basket, "Cheese");
    menu(basket, R.id.menu_settings);
    assertEquals(View.VISIBLE, basket.findViewById(R.id.shopping_detail_settings).getVisibility());

    Spinner sort = basket.findViewById(R.id.shopping_detail_sorter);
    // Each sorter position gives a different order of the same three lines.
    choose(sort, 1);
    assertEquals(asList("#To buy", "Bananas", "Cheese", "Croissants", "#Bought"), lines(basket));
    choose(sort, 2);
    assertEquals(asList("#To buy", "Cheese", "Croissants", "Bananas", "#Bought"), lines(basket));
    choose(sort, 0);
    assertEquals(asList("#To buy", "Croissants", "Cheese", "Bananas", "#Bought"), lines(basket));
    // Position 3 puts Bananas first once its quantity is set to 5.
    choose(quantity(basket, "Bananas"), 5);
    choose(sort, 3);
    assertEquals("Bananas", lines(basket).get(1));
  }

  @Test
  public void filterTakesTheLatestPriceOfAllShopsOfOneTopShopOrOfTheChosenShopsAndCancelKeepsIt() {
    MainActivity main = AppTestSupport.startApp();
    // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
    long day = 86400000L;
    long now = System.currentTimeMillis();
    // The Bananas prices are written one, two and three days back, so "latest" among them differs
    // by shop.
    addPrice("Bananas", "Market", "0.80", now - day);
    addPrice("Bananas", "Corner Shop", "0.70", now - 2 * day);
    addPrice("Bananas", "Market", "0.60", now - 3 * day);
    ShoppingDetailActivity basket = openBasket(main);
    tap(basket, "Bananas");
    tap(basket, "Cheese");
    assertEquals("$4.49", total(basket));
    menu(basket, R.id.menu_settings);
    Spinner filter = basket.findViewById(R.id.shopping_detail_filter);
    // The filter lists "latest", then one entry per shop, and "choose shops" last, which
    // customFilter relies on.
    assertEquals(asList("LATEST", "MARKET", "CORNER SHOP", "SUPERMARKET", "CHOOSE SHOPS"), items(filter));

    customFilter(filter, "Market", "Corner Shop");
    // With Market and Corner Shop chosen, Bananas takes 0.80, its newest price there (one day
    // back); 4.30 minus 0.80 leaves 3.50 for Cheese.
    assertEquals("$4.30", total(basket));
    choose(filter, 2);
    // Position 2 is Corner Shop alone: Bananas costs 0.70 there and Cheese has no price, so the
    // total is 0.70.
    assertEquals("$0.70", total(basket));
    customFilter(filter);
    // With no shops ticked, no line has a price and the total is zero.
    assertEquals("$0.00", total(basket));

    choose(filter, 0);
    // Cancelling the choose-shops dialog returns the filter to its previous selection, 0, and
    // restores the original total.
    choose(filter, 4);
    AppTestSupport.clickDialog(AppTestSupport.dialog(), AlertDialog.BUTTON_NEGATIVE);
    assertEquals(0, filter.getSelectedItemPosition());
    assertEquals("$4.49", total(basket));
  }

  @Test
  public void clearEmptiesTheBasketOnlyAfterYes() {
    ShoppingDetailActivity basket = openBasket();
    tap(basket, "Milk");
    tap(basket, "Bread");
    menu(basket, R.id.menu_clear);
    // "No" leaves both items in the basket.
    AppTestSupport.clickDialog(AppTestSupport.dialog(), AlertDialog.BUTTON_NEGATIVE);
    assertEquals(2, basketStore.countItems());

    menu(basket, R.id.menu_clear);
    // "Yes" empties both the store and the screen.
    AppTestSupport.clickDialog(AppTestSupport.dialog(), AlertDialog.BUTTON_POSITIVE);
    assertEquals(0, basketStore.countItems());
    assertEquals(asList(), lines(basket));
    assertEquals("$0.00", total(basket));
  }

  @Test
  public void helpOverlayShowsUntilTappedAndAFilledBasketOpensWithTheDrawerShut() {
    ShoppingDetailActivity basket = openBasket();
    View overlay = overlay(basket);
    assertEquals(View.VISIBLE, overlay.getVisibility());
    overlay.performClick();
    // The tap hides the overlay and stores that it was dismissed.
    assertEquals(View.GONE, overlay.getVisibility());
    tap(basket, "Milk");
    basket.finish();

    basket = openBasket();
    // The overlay stays hidden in the new basket screen, and the drawer stays shut because the
    // basket holds Milk.
    assertEquals(View.GONE, overlay(basket).getVisibility());
    assertFalse(((DrawerLayout) basket.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
  }

  // ---- helpers ----

  private static ShoppingDetailActivity openBasket() {
    return openBasket(AppTestSupport.startApp());
  }

  private static ShoppingDetailActivity openBasket(MainActivity main) {
    // Goes through MainActivity's menu-item handler, as a tap on the basket entry would.
    main.onMenuItemClick(new RoboMenuItem(R.id.menu_basket));
    ShoppingDetailActivity basket = AppTestSupport.follow(main, ShoppingDetailActivity.class);
    // Lets the drawer's opening animation finish before the test looks at it.
    AppTestSupport.drawFrames(basket);
    return basket;
  }

  private Product product(String name) {
    // Finds the product by exact name; the AssertionError below reports a missing product.
    for (Product product : productStore.getProducts(new AlertRecord())) {
      if (product.getName().equals(name)) {
        return product;
      }
    }
    throw new AssertionError("no product " + name);
  }

  private void addPrice(String product, String shop, String price, long date) {
    ShoppingItem item = new ShoppingItem();
    item.setProductId(product(product).getId());
    // Shop names must match the stored shops exactly.
    item.setShopId(productStore.getShopByName(shop).getId());
    item.setPrice(new BigDecimal(price));
    item.setQuantity(1);
    item.setDateCreated(date);
    // Saved as a one-unit price with the given creation time.
    productStore.savePrice(item);
  }

  /** A tap on the product's row in the drawer. */
  private static void tap(ShoppingDetailActivity basket, String name) {
    ExpandableListView menu = basket.findViewById(R.id.shopping_detail_menu_list);
    View row = row(menu, R.id.product_item_name, name);
    // performItemClick needs the flat list position, which getPositionForView gives for the found
    // row.
    menu.performItemClick(row, menu.getPositionForView(row), 0);
    AppTestSupport.idle();
  }

  /** A toolbar menu item, as the window passes it to the activity and then its fragment. */
  private static void menu(ShoppingDetailActivity basket, int id) {
    // onMenuItemSelected, unlike onOptionsItemSelected, also hands the item on to the fragment.
    basket.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
    AppTestSupport.idle();
  }

  private static void choose(Spinner spinner, int position) {
    // With real spinner selection, the listener hears of the change only on the next layout, which
    // settle lets run.
    spinner.setSelection(position);
    settle();
  }

  /** Picks "choose shops" in the filter and ticks the named shops in its dialog. */
  private static void customFilter(Spinner filter, String... shops) {
    // The last entry is "choose shops", which opens the dialog.
    choose(filter, filter.getCount() - 1);
    AlertDialog dialog = AppTestSupport.dialog();
    ListView choices = dialog.getListView();
    for (int i = 0; i < choices.getCount(); i++) {
      if (asList(shops).contains(choices.getItemAtPosition(i).toString())) {
        // Clicking item i toggles its tick in the multi-choice list; no view is needed for that.
        choices.performItemClick(null, i, i);
      }
    }
    AppTestSupport.clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
  }

  private static List<String> items(Spinner spinner) {
    List<String> items = new ArrayList<>();
    for (int i = 0; i < spinner.getCount(); i++) {
      items.add(spinner.getItemAtPosition(i).toString());
    }
    return items;
  }

  private static View overlay(ShoppingDetailActivity basket) {
    // The settings view's grandparent is the OverlayView; the overlay was added after the content,
    // so it is the last child.
    ViewGroup overlayView = (ViewGroup) basket.findViewById(R.id.shopping_detail_settings).getParent().getParent();
    return overlayView.getChildAt(overlayView.getChildCount() - 1);
  }

  /** Lets a few frames pass, so layouts run and spinners report their selection. */
  private static void settle() {
    // Five 20 ms steps give the looper 100 ms for layouts and spinner callbacks.
    for (int i = 0; i < 5; i++) {
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }
  }

  private static String total(ShoppingDetailActivity basket) {
    settle();
    return text(basket.getWindow().getDecorView(), R.id.shopping_total_amount);
  }

  private static String text(View root, int id) {
    // Gives null when the row has no such view, so the same lookup works on both kinds of rows.
    return root.findViewById(id) == null ? null : text(root.findViewById(id));
  }

  private static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  /** The rows a list shows: "#" and the name for a group header, the product name for a line. */
  private static List<String> rows(ExpandableListView list) {
    settle();
    List<String> shown = new ArrayList<>();
    // Only rows laid out as child views are seen; the tall screen configuration makes that every
    // row.
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      for (int id : new int[] {R.id.list_item_product_category, R.id.shopping_item_group_name}) {
        // Hidden header views are skipped, so a group header counts only when it is visible.
        if (row.getVisibility() == View.VISIBLE && text(row, id) != null) {
          shown.add("#" + text(row, id));
        }
      }
      for (int id : new int[] {R.id.product_item_name, R.id.shopping_item_name}) {
        if (text(row, id) != null) {
          shown.add(text(row, id));
        }
      }
    }
    return shown;
  }

  private static List<String> lines(ShoppingDetailActivity basket) {
    return rows(basket.findViewById(R.id.shopping_detail_list));
  }

  /** The row of a drawer product (nameId product_item_name) or of a basket line (shopping_item_name). */
  private static View row(ExpandableListView list, int nameId, String name) {
    // Runs rows first, only to settle layouts before the search.
    rows(list);
    for (int i = 0; i < list.getChildCount(); i++) {
      if (name.equals(text(list.getChildAt(i), nameId))) {
        return list.getChildAt(i);
      }
    }
    throw new AssertionError("no row " + name);
  }

  private static View line(ShoppingDetailActivity basket, String name) {
    return row(basket.findViewById(R.id.shopping_detail_list), R.id.shopping_item_name, name);
  }

  private static Spinner quantity(ShoppingDetailActivity basket, String name) {
    // The quantity spinner of the named basket line.
    return line(basket, name).findViewById(R.id.shopping_item_quantity);
  }
}
