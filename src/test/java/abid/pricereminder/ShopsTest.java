/*
 * Drives the shop list screen opened from the main menu and checks each change against the
 * database through a fresh ProductStore. The tests rely on the app's starting data: three shops,
 * plus products Cheese and Apples with prices at Market and Supermarket. names() lays the list out
 * tall enough that every shop row exists as a child view. row() uses that order to find the view
 * whose rename or delete button is clicked.
 */
package abid.pricereminder;

import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.HistoryQuery;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static java.util.Arrays.asList;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Manage shops (ShopListActivity, ShopListAdapter). */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

  @Test
  public void addShopStoresItAndListsItInNameOrder() {
    ShopListActivity shops = openShops();
    // The starting shops are listed sorted by name.
    assertEquals(asList("Corner Shop", "Market", "Supermarket"), names(shops));

    AlertDialog dialog = addDialog(shops);
    // Surrounding spaces are trimmed before saving, and the new shop sorts ahead of Corner Shop.
    input(dialog).setText("  Bakery Shop ");
    AppTestSupport.clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);

    assertFalse(dialog.isShowing());
    assertEquals("Bakery Shop", store().getShopByName("Bakery Shop").getName());
    assertEquals(asList("Bakery Shop", "Corner Shop", "Market", "Supermarket"), names(shops));
  }

  @Test
  public void emptyOrExistingNameIsRefusedOnTheFieldAndTheDialogStaysOpen() {
    ShopListActivity shops = openShops();
    AlertDialog dialog = addDialog(shops);

    // A name that is blank after trimming is refused with the required-field error set on the
    // input.
    input(dialog).setText("   ");
    AppTestSupport.clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals(shops.getString(R.string.field_text_required), input(dialog).getError().toString());
    assertTrue(dialog.isShowing());

    // The duplicate check ignores case and surrounding spaces, so " market " collides with Market.
    input(dialog).setText(" market ");
    AppTestSupport.clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals(shops.getString(R.string.field_item_exists), input(dialog).getError().toString());
    assertTrue(dialog.isShowing());

    // Neither refused name was stored; the count is still the starting three.
    assertEquals(3, store().getShops().size());
  }

  @Test
  public void renameKeepsTheShopAndItsPricesUnderTheNewNameButIgnoresABlankName() {
    ShopListActivity shops = openShops();
    // The id is kept to prove the rename updates the same row instead of adding a new shop.
    Long marketId = store().getShopByName("Market").getId();

    AppTestSupport.click(row(shops, "Market"), R.id.lookup_rename_btn);
    AlertDialog dialog = AppTestSupport.dialog();
    // The rename dialog starts filled with the current name.
    assertEquals("Market", input(dialog).getText().toString());
    input(dialog).setText("Farmers Market ");
    AppTestSupport.clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);

    assertNull(store().getShopByName("Market"));
    assertEquals(marketId, store().getShopByName("Farmers Market").getId());
    // Cheese's price still points to the same shop id, so prices follow the rename with no
    // rewrite.
    assertEquals(marketId, prices("Cheese").get(0).getShopId());
    assertEquals(asList("Corner Shop", "Farmers Market", "Supermarket"), names(shops));

    AppTestSupport.click(row(shops, "Farmers Market"), R.id.lookup_rename_btn);
    dialog = AppTestSupport.dialog();
    // A blank rename is ignored, not refused: the dialog closes and the shop keeps its name;
    // getShops() is read here as a map keyed by shop id.
    input(dialog).setText("  ");
    AppTestSupport.clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals("Farmers Market", store().getShops().get(marketId).getName());
    assertEquals(asList("Corner Shop", "Farmers Market", "Supermarket"), names(shops));
  }

  @Test
  public void deleteAfterYesRemovesTheShopAndOnlyItsPrices() {
    ShopListActivity shops = openShops();
    AppTestSupport.click(row(shops, "Market"), R.id.lookup_delete_btn);
    // Answering No to the confirmation keeps all three shops.
    AppTestSupport.clickDialog(AppTestSupport.dialog(), AlertDialog.BUTTON_NEGATIVE);
    assertEquals(3, store().getShops().size());

    AppTestSupport.click(row(shops, "Market"), R.id.lookup_delete_btn);
    AppTestSupport.clickDialog(AppTestSupport.dialog(), AlertDialog.BUTTON_POSITIVE);

    assertNull(store().getShopByName("Market"));
    assertEquals(asList("Corner Shop", "Supermarket"), names(shops));
    // Deleting Market removes Cheese's price at that shop, while Apples keeps its one price at
    // Supermarket.
    assertTrue(prices("Cheese").isEmpty());
    assertEquals(store().getShopByName("Supermarket").getId(), prices("Apples").get(0).getShopId());
    assertEquals(1, prices("Apples").size());
  }

  // ---- helpers ----

  private static ShopListActivity openShops() {
    MainActivity main = AppTestSupport.startApp();
    // The menu click goes straight to the activity with a RoboMenuItem instead of through a
    // displayed menu.
    main.onMenuItemClick(new RoboMenuItem(R.id.menu_manage_shops));
    return AppTestSupport.follow(main, ShopListActivity.class);
  }

  private static AppDao store() {
    // A new ProductStore on each call reads the database as it stands at that moment.
    return new ProductStore(RuntimeEnvironment.getApplication());
  }

  /**
   * Finds the product by exact name among all products and returns its prices; an unknown name
   * fails the test.
   */
  private static List<ShoppingItem> prices(String productName) {
    for (Product product : store().getProducts(new AlertRecord())) {
      if (product.getName().equals(productName)) {
        HistoryQuery query = new HistoryQuery();
        query.setProductId(product.getId());
        return store().getPrices(query);
      }
    }
    throw new AssertionError("no product " + productName);
  }

  private static AlertDialog addDialog(ShopListActivity shops) {
    shops.onMenuItemClick(new RoboMenuItem(R.id.menu_add));
    return AppTestSupport.dialog();
  }

  /** The name field: the only child of the container the dialog shows as its view. */
  private static EditText input(AlertDialog dialog) {
    ViewGroup custom = dialog.findViewById(android.R.id.custom);
    // android.R.id.custom holds the dialog's view, whose first child is a container whose first
    // child is the name field.
    return (EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
  }

  /** The shop names the list shows, top to bottom. */
  private static List<String> names(ShopListActivity shops) {
    ListView list = shops.findViewById(R.id.shops_list);
    // A ListView creates child views only for rows that fit, so it is measured and laid out 5000
    // pixels tall to hold every shop row before they are read.
    list.measure(makeMeasureSpec(720, EXACTLY), makeMeasureSpec(5000, EXACTLY));
    list.layout(0, 0, 720, 5000);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      names.add(((TextView) list.getChildAt(i).findViewById(R.id.lookup_name)).getText().toString());
    }
    return names;
  }

  private static View row(ShopListActivity shops, String name) {
    // The row view sits at its name's index in names(); an unknown name gives -1, and getChildAt
    // then returns null.
    return ((ListView) shops.findViewById(R.id.shops_list)).getChildAt(names(shops).indexOf(name));
  }
}
