/*
 * Drives the product screens as a user would and checks the database afterwards: the SHOPPING grid
 * and its side list of categories, the add and amend product forms, the two-step price form, and
 * the history rows in ProductDetailActivity. Long-press menus and confirm dialogs are worked
 * through Robolectric shadows, with idle() after each step so posted work and fragment commits
 * have run. Results are read back through dao(), a fresh ProductStore on the application context,
 * so each check sees what the screens stored. The grid helpers lay the list out in a tall area so
 * all rows exist as child views before they are searched.
 */
package abid.pricereminder;

import abid.pricereminder.billing.Purchase;
import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.HistoryQuery;
import abid.pricereminder.data.NamedRef;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.dialogs.PriceDialog;
import abid.pricereminder.model.MeasureUnit;
import abid.pricereminder.model.MeasurementMode;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.model.Store;
import abid.pricereminder.purchase.ProductSku;
import abid.pricereminder.store.local.PurchaseStoreFactory;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static abid.pricereminder.AppTestSupport.click;
import static abid.pricereminder.AppTestSupport.clickDialog;
import static abid.pricereminder.AppTestSupport.idle;
import static abid.pricereminder.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

  @Test
  public void gridShowsProductsUnderCategoryHeadersAndSideListJumpsToCategory() {
    MainActivity main = AppTestSupport.startApp();

    // Category headers appear with a "#" prefix, each followed by its own products.
    assertEquals(Arrays.asList("#Bakery", "Bread", "Croissants", "#Dairy", "Cheese", "Milk", "#Fruit",
        "Apples", "Bananas"), grid(main));

    ListView side = main.findViewById(R.id.product_list_category_selector);
    List<String> labels = new ArrayList<>();
    for (int i = 0; i < side.getAdapter().getCount(); i++) {
      labels.add(((TextView) side.getAdapter().getView(i, null, side)).getText().toString());
    }
    // Each label after the first is made from the category name, for example "Ba" for Bakery. The
    // first entry scrolls back to the top, as the second click below shows.
    assertEquals(Arrays.asList("--", "Ba", "Da", "Fr"), labels);

    RecyclerView products = main.findViewById(R.id.products_list);
    // Marks the grid for layout, so drawFrames lays it out again and the scroll position can be
    // read.
    products.requestLayout();
    side.performItemClick(null, 3, 3);
    AppTestSupport.drawFrames(main);
    // Side position 3 is "Fr", and in the grid list above "#Fruit" sits at index 6, the first
    // visible position expected after the jump.
    assertEquals(6, ((GridLayoutManager) products.getLayoutManager()).findFirstVisibleItemPosition());
    side.performItemClick(null, 0, 0);
    AppTestSupport.drawFrames(main);
    assertEquals(0, ((GridLayoutManager) products.getLayoutManager()).findFirstVisibleItemPosition());

    // A category with an empty name gets an empty label.
    Store unnamed = new Store();
    unnamed.setName("");
    new ProductStore(main).saveCategory(unnamed);
    // The new category only shows after the refresh broadcast and an idle loop.
    LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("action_refresh_ui"));
    idle();
    // The unnamed category is expected at index 1, right after the first entry, with an empty
    // label.
    assertEquals("", ((TextView) side.getAdapter().getView(1, null, side)).getText().toString());
  }

  @Test
  public void addButtonRefusesEmptyNameThenSavesProductWithNewCategoryAndSquarePictureAndOffersPrice() {
    // The flag is stored before the app starts. Unlike the other tests, which find sample
    // products, this one expects an empty store, as the empty view and the zero count below show.
    PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("application.first_run", false).commit();
    // A camera feature and the camera permission are needed for a tap on the picture to start
    // ACTION_IMAGE_CAPTURE.
    shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    MainActivity main = AppTestSupport.startApp();
    assertEquals(View.VISIBLE, main.findViewById(R.id.products_list_empty).getVisibility());

    click(main.getWindow().getDecorView(), R.id.action_add_product);
    AlertDialog form = dialogOf(main, "dialog_add_product");
    View root = form.getWindow().getDecorView();
    // With no name, the positive button only sets an error. The form stays open and is used again
    // below.
    clickDialog(form, AlertDialog.BUTTON_POSITIVE);
    assertNotNull(((TextView) root.findViewById(R.id.product_name)).getError());
    assertEquals(0, dao().countProducts());

    type(root, R.id.product_name, "Tea");
    type(root, R.id.product_brand, "Leaf Co");
    type(root, R.id.product_category, "Drinks");
    click(root, R.id.product_picture);
    ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    // The camera result carries a 64x48 bitmap in the "data" extra. The saved picture is square at
    // 48x48, the smaller of the two sides.
    shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
        new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
    clickDialog(form, AlertDialog.BUTTON_POSITIVE);

    Product tea = dao().getProducts(new AlertRecord()).get(0);
    assertEquals("Leaf Co", tea.getBrand());
    NamedRef drinks = new NamedRef();
    drinks.setName("Drinks");
    // Typing an unknown category name creates it, and the product gets that new category's id.
    assertEquals(dao().getCategory(drinks).getId(), tea.getCategoryId());
    Bitmap picture = BitmapFactory.decodeFile(new File(context().getFilesDir(), "" + tea.getId()).getPath());
    assertEquals("48x48", picture.getWidth() + "x" + picture.getHeight());
    assertEquals(Arrays.asList("#Drinks", "Tea"), grid(main));
    assertEquals(View.GONE, main.findViewById(R.id.products_list_empty).getVisibility());

    // Saving a new product opens a price dialog for that product's id, with its help overlay
    // shown.
    PriceDialog offer = (PriceDialog) main.getSupportFragmentManager().findFragmentByTag("dialog_add_price");
    assertEquals((long) tea.getId(), offer.getArguments().getLong("dialog.product_id_key"));
    assertEquals(View.VISIBLE, offer.getDialog().findViewById(R.id.price_overlay).getVisibility());
  }

  @Test
  public void longPressAmendsTheProductIntoAnExistingCategoryAndDeletesIt() {
    MainActivity main = AppTestSupport.startApp();
    // Looked up before the rename so its id can be checked afterwards.
    Product milk = product("Milk");

    // Menu positions used here: 0 adds a price, 1 amends the product and 2 deletes it after a
    // confirm dialog.
    productAction(main, "Milk", 1);
    View root = dialogOf(main, "dialog_amend_product").getWindow().getDecorView();
    assertEquals("Milk", text(root, R.id.product_name));
    assertEquals("Dairy", text(root, R.id.product_category));
    type(root, R.id.product_name, "Soy milk");
    type(root, R.id.product_category, "Bakery");
    clickDialog(dialogOf(main, "dialog_amend_product"), AlertDialog.BUTTON_POSITIVE);
    assertEquals("Soy milk", dao().getProduct(milk.getId()).getName());
    // The count of 6 is the six sample products, so the amend adds none. The 3 categories show
    // that typing Bakery reused the existing category.
    assertEquals(6, dao().countProducts());
    assertEquals(3, dao().getCategories().size());
    // The renamed product now sorts after Croissants under the Bakery header.
    assertEquals(Arrays.asList("#Bakery", "Bread", "Croissants", "Soy milk"), grid(main).subList(0, 4));

    productAction(main, "Soy milk", 2);
    clickDialog(AppTestSupport.dialog(), AlertDialog.BUTTON_POSITIVE);
    assertEquals(5, dao().countProducts());
    // Deleting the product removes its prices as well.
    assertTrue(prices(milk).isEmpty());
    assertFalse(grid(main).contains("Soy milk"));
  }

  @Test
  public void longPressAddsPriceInTwoStepsWithSpecialOfferSavedOnlyForPayingUser() {
    MainActivity main = AppTestSupport.startApp();
    productAction(main, "Bread", 0);
    AlertDialog form = dialogOf(main, "dialog_add_product_detail");
    View root = form.getWindow().getDecorView();
    clickDialog(form, AlertDialog.BUTTON_POSITIVE);
    assertNotNull(((TextView) root.findViewById(R.id.price_shop)).getError());
    // An empty shop and an empty price each get an error on the first step.
    assertNotNull(((TextView) root.findViewById(R.id.price_value)).getError());
    type(root, R.id.price_shop, "Farm Stall");
    type(root, R.id.price_value, "2.35");
    type(root, R.id.price_quantity, "0");
    clickDialog(form, AlertDialog.BUTTON_POSITIVE);
    // Quantity 0 is refused, so the form stays on step one.
    assertEquals(View.VISIBLE, root.findViewById(R.id.price_detail_step1).getVisibility());

    type(root, R.id.price_quantity, "3");
    type(root, R.id.price_measurement_value, "500");
    ((Spinner) root.findViewById(R.id.price_measurement_unit)).setSelection(MeasureUnit.KILOGRAMS.ordinal());
    ((Spinner) root.findViewById(R.id.price_measurement_type)).setSelection(MeasurementMode.TOTAL.ordinal());
    // With a quantity above zero, the positive button moves from step one to step two.
    clickDialog(form, AlertDialog.BUTTON_POSITIVE);
    assertEquals(View.GONE, root.findViewById(R.id.price_detail_step1).getVisibility());
    assertEquals(View.VISIBLE, root.findViewById(R.id.price_detail_step2).getVisibility());
    click(root, R.id.price_created_date);
    DatePickerDialog picker = (DatePickerDialog) AppTestSupport.dialog();
    picker.getDatePicker().updateDate(2021, Calendar.MARCH, 5);
    clickDialog(picker, AlertDialog.BUTTON_POSITIVE);
    ((CheckBox) root.findViewById(R.id.price_special_offer)).setChecked(true);
    assertEquals(View.VISIBLE, root.findViewById(R.id.price_subscription_required).getVisibility());
    click(root, R.id.price_subscription_required);
    // Ticking the offer without a subscription shows a notice, and tapping the notice starts
    // SetupActivity.
    assertEquals(SetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    // The positive button on step two saves the price and closes the form.
    clickDialog(form, AlertDialog.BUTTON_POSITIVE);

    assertFalse(form.isShowing());
    List<ShoppingItem> breadPrices = prices(product("Bread"));
    // The new record is taken to be the last one returned for Bread.
    ShoppingItem saved = breadPrices.get(breadPrices.size() - 1);
    assertEquals(dao().getShopByName("Farm Stall").getId(), saved.getShopId());
    // %te, %<tB and %<tY print the day, month name and year of the same date argument.
    // stripTrailingZeros and toPlainString print the weight as 500 whatever its scale. The final
    // false shows the ticked offer was not stored, because no purchase existed yet.
    assertEquals("2.35 x3 500 KILOGRAMS TOTAL 5 March 2021 false", String.format("%s x%s %s %s %s %te %<tB %<tY %s",
        saved.getPrice(), saved.getQuantity(), saved.getWeight().stripTrailingZeros().toPlainString(),
        saved.getWeightUnit(), saved.getMeasurementMode(), saved.getDateCreated(), saved.isSpecialOffer()));

    // Once paid, the offer fields are open and saved; a shop typed by an existing name is reused.
    PurchaseStoreFactory.create(context()).savePurchase(ProductSku.BACKUP_SUBSCRIPTION,
        new Purchase(0));
    productAction(main, "Cheese", 0);
    form = dialogOf(main, "dialog_add_product_detail");
    root = form.getWindow().getDecorView();
    type(root, R.id.price_shop, "Market");
    type(root, R.id.price_value, "3.10");
    clickDialog(form, AlertDialog.BUTTON_POSITIVE);
    // After step one the subscription notice stays hidden, so the offer fields can be used.
    assertEquals(View.GONE, root.findViewById(R.id.price_subscription_required).getVisibility());
    // Tapping the offer text sets the offer, as isSpecialOffer below confirms.
    click(root, R.id.price_special_offer_text);
    type(root, R.id.price_notes, "2 for 1");
    clickDialog(form, AlertDialog.BUTTON_POSITIVE);
    saved = prices(product("Cheese")).get(0);
    assertEquals(dao().getShopByName("Market").getId(), saved.getShopId());
    // Farm Stall was added in the first half. Typing "Market" reuses that shop, so no further shop
    // is created.
    assertEquals(4, dao().getShops().size());
    assertTrue(saved.isSpecialOffer());
    assertEquals("2 for 1", saved.getNotes());
  }

  @Test
  public void historyRowAmendsPriceKeepingItsMeasurementAndDeletesIt() {
    MainActivity main = AppTestSupport.startApp();
    Product cheese = product("Cheese");
    ShoppingItem stored = prices(cheese).get(0);
    stored.setWeight(new BigDecimal("250"));
    stored.setWeightUnit(MeasureUnit.KILOGRAMS.name());
    stored.setMeasurementMode(MeasurementMode.TOTAL.name());
    // The measurement is stored directly first, so the test can check that the amend form keeps
    // it.
    dao().savePrice(stored);

    gridItem(main, "Cheese").performClick();
    ProductDetailActivity detail = AppTestSupport.follow(main, ProductDetailActivity.class);
    ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
    idle();
    TableLayout table = detail.findViewById(R.id.product_detail_history);
    // The history fills in later. Child 1 is the single price row, and child 0 stays when the last
    // price is gone.
    AppTestSupport.waitFor(() -> table.getChildCount() == 2);

    table.getChildAt(1).performClick();
    // In the row menu, item 0 amends the price and item 1 deletes it.
    shadowOf(AppTestSupport.dialog()).clickOnItem(0);
    AlertDialog form = dialogOf(detail, "dialog_amend_product_detail");
    View root = form.getWindow().getDecorView();
    assertEquals("Market", text(root, R.id.price_shop));
    type(root, R.id.price_value, "3.20");
    clickDialog(form, AlertDialog.BUTTON_POSITIVE);
    // The form has two steps, so the positive button is pressed once per step.
    clickDialog(form, AlertDialog.BUTTON_POSITIVE);
    List<ShoppingItem> amended = prices(cheese);
    assertEquals(1, amended.size());
    // The same id shows the record was updated in place, and the unit and mode typed in the form
    // were kept.
    assertEquals(stored.getId() + " 3.20 KILOGRAMS TOTAL", amended.get(0).getId() + " " + amended.get(0).getPrice()
        + " " + amended.get(0).getWeightUnit() + " " + amended.get(0).getMeasurementMode());

    AppTestSupport.waitFor(() -> table.getChildCount() == 2);
    table.getChildAt(1).performClick();
    shadowOf(AppTestSupport.dialog()).clickOnItem(1);
    clickDialog(AppTestSupport.dialog(), AlertDialog.BUTTON_POSITIVE);
    assertTrue(prices(cheese).isEmpty());
    AppTestSupport.waitFor(() -> table.getChildCount() == 1);
    // With no prices left, the history footer shows the empty text and the summary switches to its
    // empty view.
    assertEquals(detail.getString(R.string.product_detail_history_list_empty), text(detail.getWindow().getDecorView(),
        R.id.product_detail_history_footer));
    AppTestSupport.waitFor(() -> detail.findViewById(R.id.product_detail_summary_list_empty).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, detail.findViewById(R.id.product_detail_summary_list).getVisibility());
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  /**
   * Each call makes a new ProductStore on the application context, so reads reflect whatever the
   * screens have already stored.
   */
  static AppDao dao() {
    return new ProductStore(context());
  }

  private static Product product(String name) {
    // Takes the first product with an exactly matching name. get() throws when none matches.
    return dao().getProducts(new AlertRecord()).stream().filter(p -> p.getName().equals(name)).findFirst().get();
  }

  private static List<ShoppingItem> prices(Product product) {
    HistoryQuery query = new HistoryQuery();
    query.setProductId(product.getId());
    return dao().getPrices(query);
  }

  /**
   * Idles first so the dialog fragment's commit has run. The tag must belong to a showing
   * DialogFragment whose dialog is an AlertDialog.
   */
  private static AlertDialog dialogOf(FragmentActivity activity, String tag) {
    idle();
    Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    assertTrue(dialog.isShowing());
    return (AlertDialog) dialog;
  }

  /** Long-presses the product in the grid and picks the action at the given position. */
  private static void productAction(MainActivity main, String name, int action) {
    gridItem(main, name).performLongClick();
    idle();
    // Idles before and after the pick so the menu dialog exists and the chosen action has run.
    shadowOf(AppTestSupport.dialog()).clickOnItem(action);
    idle();
  }

  private static RecyclerView layOut(MainActivity main) {
    RecyclerView list = main.findViewById(R.id.products_list);
    // An unspecified measure and a 20000-pixel-tall layout bind every row of a short grid as a
    // child view. Rows below that height would not be found.
    list.measure(0, 0);
    list.layout(0, 0, 720, 20000);
    return list;
  }

  private static View gridItem(MainActivity main, String name) {
    RecyclerView list = layOut(main);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView shown = list.getChildAt(i).findViewById(R.id.product_item_name);
      // Rows without a product name view, such as headers, are skipped.
      if (shown != null && shown.getText().toString().equals(name)) {
        return list.getChildAt(i);
      }
    }
    throw new AssertionError("not in the grid: " + name);
  }

  /** The grid as shown: "#name" for a visible category header, else the product name. */
  private static List<String> grid(MainActivity main) {
    RecyclerView list = layOut(main);
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView header = list.getChildAt(i).findViewById(R.id.list_item_product_category);
      TextView name = list.getChildAt(i).findViewById(R.id.product_item_name);
      // A row with no header view counts as a product. A row whose header view is hidden adds
      // nothing.
      if (header == null) {
        shown.add(name.getText().toString());
      } else if (header.getVisibility() == View.VISIBLE) {
        shown.add("#" + header.getText());
      }
    }
    return shown;
  }
}
