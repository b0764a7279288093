/*
 * Robolectric tests that drive the bills tab of MainActivity through its real buttons, dialogs and
 * lists, then check the result both on screen and in the database through BillDao. Each test opens
 * the tab with billsTab and adds bills with addBill. That presses the action button, fills the
 * bill dialog through fillBill and pickDate, saves, and hands back the entry dialog that follows,
 * which fillHistory completes in two steps. rows lays a RecyclerView out and turns each child into
 * a string; row and clickRow reuse it to find children by position or text. Clicks are followed by
 * idle before the next dialog or view is looked up.
 */
package abid.pricereminder;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import abid.pricereminder.data.DateRange;
import abid.pricereminder.data.database.BillDao;
import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.model.RepeatType;

import static abid.pricereminder.AppTestSupport.clickDialog;
import static abid.pricereminder.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The BILLS tab, adding, amending and deleting bills, and a bill's payment history. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

  @Test
  public void billsTabListsOneOffBillsThenRepeatingOnesByNextDueDateOrTheEmptyView() {
    // With no bills stored, the empty view is shown in place of the list.
    MainActivity main = billsTab();
    assertEquals(View.VISIBLE, main.findViewById(R.id.bill_list_empty).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.bill_list).getVisibility());

    // Pressing the negative button closes the entry dialog that follows each bill, so only the
    // bills themselves are listed.
    clickDialog(addBill(main, "Rent", daysFromNow(20), RepeatType.NONE), AlertDialog.BUTTON_NEGATIVE);
    clickDialog(addBill(main, "Phone", daysFromNow(5), RepeatType.NONE), AlertDialog.BUTTON_NEGATIVE);
    // Gas's stored first date is two years in the past on a yearly repeat, while Water's is five
    // days ago minus two years on a monthly repeat. The expected order puts Water before Gas, so
    // repeating bills are sorted by a date rolled forward from the stored one, not by the stored
    // date.
    Calendar yearly = daysFromNow(90);
    yearly.add(Calendar.YEAR, -2);
    clickDialog(addBill(main, "Gas", yearly, RepeatType.YEARLY), AlertDialog.BUTTON_NEGATIVE);
    Calendar monthly = daysFromNow(-5);
    monthly.add(Calendar.YEAR, -2);
    clickDialog(addBill(main, "Water", monthly, RepeatType.MONTHLY), AlertDialog.BUTTON_NEGATIVE);
    // Yearly, first due next year: it keeps that date, after Gas, and isn't moved into this year.
    Calendar nextYear = daysFromNow(10);
    nextYear.add(Calendar.YEAR, 1);
    clickDialog(addBill(main, "Boiler", nextYear, RepeatType.YEARLY), AlertDialog.BUTTON_NEGATIVE);

    assertEquals(View.GONE, main.findViewById(R.id.bill_list_empty).getVisibility());
    // One-off bills come first by due date, Phone in 5 days before Rent in 20. Then comes the
    // "Repeating bills" header, which rows marks with "#", and then the repeating bills with their
    // visible repeat label joined to the title.
    assertEquals(Arrays.asList("Phone", "Rent", "#Repeating bills", "Water Monthly", "Gas Yearly", "Boiler Yearly"),
        rows(main.findViewById(R.id.bill_list)));
  }

  @Test
  public void addBillTakesTitleDueDateRepeatThenItsFirstEntryAndRefusesBlankFields() {
    MainActivity main = billsTab();
    main.findViewById(R.id.bill_action_button).performClick();
    idle();
    AlertDialog billDialog = dialogOf(main, "dialog_add_bill");
    AutoCompleteTextView title = billDialog.findViewById(R.id.bill_title);
    List<Object> suggestions = new ArrayList<>();
    // The title field's adapter is read item by item to show that "Electricity" is offered as a
    // suggestion.
    for (int i = 0; i < title.getAdapter().getCount(); i++) {
      suggestions.add(title.getAdapter().getItem(i));
    }
    assertTrue(suggestions.toString(), suggestions.contains("Electricity"));

    // A blank title is refused: the dialog stays and nothing is stored.
    clickDialog(billDialog, AlertDialog.BUTTON_POSITIVE);
    assertTrue(billDialog.isShowing());
    assertNotNull(title.getError());
    // A bill count of zero proves the refused press stored nothing.
    assertEquals(0, new BillDao(main).countBills());

    Calendar due = daysFromNow(12);
    fillBill(billDialog, "Electricity", due, RepeatType.MONTHLY);
    clickDialog(billDialog, AlertDialog.BUTTON_POSITIVE);
    List<Reminder> bills = new BillDao(main).getAllBills();
    assertEquals(1, bills.size());
    assertEquals("Electricity", bills.get(0).getName());
    assertEquals(RepeatType.MONTHLY, bills.get(0).getRepeat());
    // Only the day is compared, because the stored due date need not carry the time of day the
    // Calendar had.
    assertSameDay(due, bills.get(0).getDueDate());

    // Then the first entry: blank company and amount are refused, then the notes step saves it.
    AlertDialog history = dialogOf(main, "dialog_add_bill_history");
    // Pressing save with company and amount blank sets an error on both fields.
    clickDialog(history, AlertDialog.BUTTON_POSITIVE);
    assertNotNull(((TextView) history.findViewById(R.id.bill_company)).getError());
    assertNotNull(((TextView) history.findViewById(R.id.bill_amount)).getError());
    // The notes step stays hidden, so the first step did not accept the input.
    assertEquals(View.GONE, history.findViewById(R.id.history_step2).getVisibility());
    // An amount that is no number is refused as well.
    AppTestSupport.type(history.getWindow().getDecorView(), R.id.bill_company, "PowerCo");
    // A lone "." is not a number, so the amount is refused even with a company filled in.
    AppTestSupport.type(history.getWindow().getDecorView(), R.id.bill_amount, ".");
    clickDialog(history, AlertDialog.BUTTON_POSITIVE);
    assertEquals(View.GONE, history.findViewById(R.id.history_step2).getVisibility());
    Calendar paid = daysFromNow(-3);
    // The created date field opens a date picker, which pickDate answers with three days ago.
    history.findViewById(R.id.bill_created_date).performClick();
    pickDate(paid);
    fillHistory(history, "PowerCo", "42.50", "paid online");

    List<PriceEntry> entries = entriesOf(main, bills.get(0).getId());
    assertEquals(1, entries.size());
    assertEquals("PowerCo", entries.get(0).getCompany());
    assertEquals(new BigDecimal("42.50"), entries.get(0).getAmount());
    assertEquals("paid online", entries.get(0).getNotes());
    assertSameDay(paid, entries.get(0).getDateCreated());
    // After its first entry the monthly bill is listed under the repeating header.
    assertEquals(Arrays.asList("#Repeating bills", "Electricity Monthly"), rows(main.findViewById(R.id.bill_list)));
  }

  @Test
  public void longPressOffersAmendAndDeleteWithoutOpeningTheDetail() {
    MainActivity main = billsTab();
    // Gas is saved with no entry, and Water with one entry.
    clickDialog(addBill(main, "Gas", daysFromNow(4), RepeatType.NONE), AlertDialog.BUTTON_NEGATIVE);
    // Gas is the only bill at this point, so index 0 is Gas.
    Reminder gas = new BillDao(main).getAllBills().get(0);
    fillHistory(addBill(main, "Water", daysFromNow(8), RepeatType.NONE), "AquaCo", "9", "");

    // A held press shows the actions and, the long click being consumed, opens no detail screen.
    longPress(row(main, 0));
    assertNull(shadowOf(main).getNextStartedActivity());
    AlertDialog actions = AppTestSupport.dialog();
    // In the actions list, item 0 amends and item 1 deletes.
    shadowOf(actions).clickOnItem(0);
    idle();
    AlertDialog amend = dialogOf(main, "dialog_add_bill");
    assertEquals("Gas", ((TextView) amend.findViewById(R.id.bill_title)).getText().toString());
    AppTestSupport.type(amend.getWindow().getDecorView(), R.id.bill_title, "Gas and power");
    clickDialog(amend, AlertDialog.BUTTON_POSITIVE);
    // Amending an existing bill saves it without going on to the entry dialog.
    assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_add_bill_history"));
    assertEquals("Gas and power", new BillDao(main).loadBill(gas.getId()).getName());
    assertEquals(2, new BillDao(main).countBills());

    // Delete Water: the bill and its entry go.
    Reminder water = new BillDao(main).getAllBills().get(1);
    // performLongClick is enough here because only the actions dialog is needed.
    row(main, 1).performLongClick();
    shadowOf(AppTestSupport.dialog()).clickOnItem(1);
    idle();
    // The delete action first asks for confirmation; the positive button confirms it.
    clickDialog(AppTestSupport.dialog(), AlertDialog.BUTTON_POSITIVE);
    assertNull(new BillDao(main).loadBill(water.getId()));
    // The bill's entries are removed together with the bill.
    assertEquals(0, entriesOf(main, water.getId()).size());
    assertEquals(Arrays.asList("Gas and power"), rows(main.findViewById(R.id.bill_list)));
  }

  @Test
  public void tapOpensBillDetailWhereEntriesAreAddedAmendedAndDeleted() {
    MainActivity main = billsTab();
    // Because the bill repeats monthly, row 0 is the "Repeating bills" header, so row 1 is the
    // bill itself.
    fillHistory(addBill(main, "Internet", daysFromNow(6), RepeatType.MONTHLY), "NetCo", "30", "");
    long billId = new BillDao(main).getAllBills().get(0).getId();

    row(main, 1).performClick();
    BillDetailActivity detail = AppTestSupport.follow(main, BillDetailActivity.class);
    Toolbar toolbar = detail.findViewById(R.id.toolbar);
    assertEquals("Internet", toolbar.getTitle().toString());
    // The overlay is the last child of the toolbar's grandparent. Tapping it stores
    // overlay_bill_detail as false in the default preferences.
    ViewGroup overlayView = (ViewGroup) toolbar.getParent().getParent();
    View overlay = overlayView.getChildAt(overlayView.getChildCount() - 1);
    assertEquals(View.VISIBLE, overlay.getVisibility());
    overlay.performClick();
    assertFalse(PreferenceManager.getDefaultSharedPreferences(detail).getBoolean("overlay_bill_detail", true));
    RecyclerView list = detail.findViewById(R.id.bill_detail_list);
    assertEquals(Arrays.asList("NetCo"), rows(list));

    // Add an entry from the toolbar.
    assertNotNull(toolbar.getMenu().findItem(R.id.menu_add));
    // The menu click is delivered straight to the activity with a RoboMenuItem rather than through
    // the toolbar's views.
    detail.onMenuItemClick(new RoboMenuItem(R.id.menu_add));
    idle();
    fillHistory(dialogOf(detail, "dialog_add_bill_history"), "FibreCo", "25", "late fee");
    assertEquals(2, entriesOf(detail, billId).size());
    assertEquals(2, rows(list).size());

    // Tap NetCo's entry and amend its amount.
    clickRow(list, "NetCo");
    shadowOf(AppTestSupport.dialog()).clickOnItem(0);
    idle();
    AlertDialog amend = dialogOf(detail, "dialog_add_bill_history");
    assertEquals("NetCo", ((TextView) amend.findViewById(R.id.bill_company)).getText().toString());
    fillHistory(amend, "NetCo", "32", "");
    List<PriceEntry> entries = entriesOf(detail, billId);
    assertEquals(2, entries.size());
    assertEquals(new BigDecimal("32"), entries.get(0).getAmount());

    // Tap it again and delete it.
    clickRow(list, "NetCo");
    shadowOf(AppTestSupport.dialog()).clickOnItem(1);
    idle();
    clickDialog(AppTestSupport.dialog(), AlertDialog.BUTTON_POSITIVE);
    entries = entriesOf(detail, billId);
    assertEquals(1, entries.size());
    assertEquals("FibreCo", entries.get(0).getCompany());
    // The remaining row reads "FibreCo late fee": the company and notes joined by one space.
    assertEquals(Arrays.asList("FibreCo late fee"), rows(list));
  }

  /**
   * Tab index 1 is the BILLS tab; idle lets the tab switch settle before views are looked up.
   */
  private static MainActivity billsTab() {
    MainActivity main = AppTestSupport.startApp();
    ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
    idle();
    return main;
  }

  /** Adds a bill through the button and BillDialog; returns the entry dialog that follows. */
  private static AlertDialog addBill(MainActivity main, String title, Calendar due, RepeatType repeat) {
    main.findViewById(R.id.bill_action_button).performClick();
    idle();
    AlertDialog billDialog = dialogOf(main, "dialog_add_bill");
    fillBill(billDialog, title, due, repeat);
    clickDialog(billDialog, AlertDialog.BUTTON_POSITIVE);
    // dialogOf fails the test if saving the bill did not show the entry dialog.
    return dialogOf(main, "dialog_add_bill_history");
  }

  private static void fillBill(AlertDialog billDialog, String title, Calendar due, RepeatType repeat) {
    AppTestSupport.type(billDialog.getWindow().getDecorView(), R.id.bill_title, title);
    billDialog.findViewById(R.id.bill_due_date).performClick();
    pickDate(due);
    ((Spinner) billDialog.findViewById(R.id.bill_repeating_type)).setSelection(repeat.ordinal());
  }

  /** Types the entry's company and amount, goes on to the notes, types them and saves. */
  private static void fillHistory(AlertDialog history, String company, String amount, String notes) {
    View root = history.getWindow().getDecorView();
    AppTestSupport.type(root, R.id.bill_company, company);
    AppTestSupport.type(root, R.id.bill_amount, amount);
    clickDialog(history, AlertDialog.BUTTON_POSITIVE);
    // The first positive press only moves on to the notes step; the second press saves and must
    // close the dialog.
    assertEquals(View.VISIBLE, history.findViewById(R.id.history_step2).getVisibility());
    AppTestSupport.type(root, R.id.bill_notes, notes);
    clickDialog(history, AlertDialog.BUTTON_POSITIVE);
    assertFalse(history.isShowing());
  }

  private static void pickDate(Calendar date) {
    // The date picker must be the dialog opened last, or the cast fails.
    DatePickerDialog picker = (DatePickerDialog) AppTestSupport.dialog();
    // Calendar.MONTH counts from 0, as updateDate expects, so the month is passed through
    // unchanged.
    picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    clickDialog(picker, AlertDialog.BUTTON_POSITIVE);
  }

  private static AlertDialog dialogOf(FragmentActivity activity, String tag) {
    DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    // The tag is used as the failure message, so a missing dialog names itself.
    assertNotNull(tag, fragment);
    return (AlertDialog) fragment.getDialog();
  }

  private static List<PriceEntry> entriesOf(android.content.Context context, long billId) {
    // The range is narrowed only by bill id, so every entry of that bill is returned.
    DateRange range = new DateRange();
    range.setBillId(billId);
    return new BillDao(context).getBillHistories(range);
  }

  /** The rows shown: "#" and the text of a header, else the row's visible texts joined. */
  private static List<String> rows(RecyclerView list) {
    // A RecyclerView has no children until it is measured and laid out. The 20000-pixel height
    // lets every row be laid out, not just the first screenful.
    list.measure(0, 0);
    list.layout(0, 0, 720, 20000);
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      TextView header = row.findViewById(R.id.bill_item_header);
      if (header != null) {
        shown.add("#" + header.getText());
      } else if (row.findViewById(R.id.bill_item_title) != null) {
        shown.add(visible(row, R.id.bill_item_title, R.id.bill_repeating_type));
      } else {
        shown.add(visible(row, R.id.history_item_company, R.id.history_item_notes));
      }
    }
    return shown;
  }

  private static String visible(View row, int... ids) {
    StringBuilder text = new StringBuilder();
    for (int id : ids) {
      TextView view = row.findViewById(id);
      // Hidden views are skipped, and parts are joined by single spaces. A one-off bill therefore
      // gives just its title, and an entry without notes gives just the company.
      if (view.getVisibility() == View.VISIBLE) {
        text.append(text.length() > 0 ? " " : "").append(view.getText());
      }
    }
    return text.toString();
  }

  private static View row(MainActivity main, int position) {
    RecyclerView list = main.findViewById(R.id.bill_list);
    // Calling rows lays out the list first, so getChildAt can find the row at that position.
    rows(list);
    return list.getChildAt(position);
  }

  private static void clickRow(RecyclerView list, String company) {
    List<String> shown = rows(list);
    for (int i = 0; i < shown.size(); i++) {
      if (shown.get(i).startsWith(company)) {
        list.getChildAt(i).performClick();
        idle();
        return;
      }
    }
    // Failing with the shown rows in the message makes a missing company easy to see.
    throw new AssertionError(company + " not in " + shown);
  }

  /** Holds a finger on the view past the long-press time, then lifts it, as a user does. */
  private static void longPress(View view) {
    long down = SystemClock.uptimeMillis();
    // The press lands at (5, 5), inside the view, so the view keeps tracking it.
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
    // Moving the main looper 200 ms past the long-press timeout lets the view's pending long-press
    // check run while the finger is still down.
    ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
    // The up event keeps the same down time, so the view treats it as the end of the same gesture.
    view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    idle();
  }

  private static Calendar daysFromNow(int days) {
    Calendar date = Calendar.getInstance();
    date.add(Calendar.DATE, days);
    return date;
  }

  private static void assertSameDay(Calendar expected, long millis) {
    Calendar actual = Calendar.getInstance();
    actual.setTimeInMillis(millis);
    // "%tF" formats as year-month-day, so two Calendars match whenever they fall on the same date,
    // whatever their times.
    assertEquals(String.format("%tF", expected), String.format("%tF", actual));
  }
}
