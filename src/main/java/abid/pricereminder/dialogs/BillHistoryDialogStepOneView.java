/*
 * Form view for the first page of a PriceEntry wizard. setDataAnimated copies company, amount and
 * created date into the widgets and the shared calendar. A date picker edits the calendar, and
 * isValid requires a shop and a plain decimal amount. setData then writes company, a BigDecimal
 * amount and the calendar time back. The currency field only shows a hint built from the stored
 * locale.
 */
package abid.pricereminder.dialogs;

import abid.pricereminder.R;
import abid.pricereminder.data.LocaleStore;
import abid.pricereminder.store.local.LocalePreferences;
import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.utils.FormatUtils;
import abid.pricereminder.utils.WizardStep;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * First page of the bill history wizard: shop, amount and the date of the entry.
 */
public class BillHistoryDialogStepOneView extends RelativeLayout implements WizardStep<PriceEntry> {

	private final TextView companyView;
	private final TextView amountView;
	private final TextView currencyView;
	/**
	 * Holds the entry's created date. setData saves its time even if the picker was never opened.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private final TextView createdDateView;
	private final LocaleStore store;
	private final View rootView;

	public BillHistoryDialogStepOneView(final Context context) {
		this(context, null);
	}

	public BillHistoryDialogStepOneView(final Context context, final AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public BillHistoryDialogStepOneView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Read once here, only to pick the currency code shown as a hint.
		store = new LocalePreferences(context);

		rootView = inflate(context, R.layout.fragment_form_history_step1, this);

		companyView = (TextView) rootView.findViewById(R.id.bill_company);
		amountView = (TextView) rootView.findViewById(R.id.bill_amount);
		currencyView = (TextView) rootView.findViewById(R.id.bill_currency);
		currencyView.setHint(FormatUtils.currencyCode(store.getLocale()));

		// Formats today's date for the hint only, in day/month/year order.
		final SimpleDateFormat dateFormatLocal = new SimpleDateFormat("dd/MM/yyyy");

		createdDateView = (TextView) rootView.findViewById(R.id.bill_created_date);
		String hint = getContext().getString(R.string.hint_created_date,
				dateFormatLocal.format(new Date(System.currentTimeMillis())));
		createdDateView.setHint(hint);

		final DatePickerDialog.OnDateSetListener dateDialogSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
				// Replaces only year, month and day, so the calendar's time of day is kept.
				calendar.set(year, monthOfYear, dayOfMonth);
				updateDateText();
			}
		};

		createdDateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Opens the picker on the date currently in the calendar. The month is zero-based
				// on both sides.
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);

				new DatePickerDialog(context, dateDialogSetListener, year, month, day).show();

			}
		});
	}

	@Override
	public void setDataAnimated(final PriceEntry item, final long parentId, final boolean editMode) {
		companyView.setText(item.getCompany());

		// A null amount leaves the field's current text untouched.
		if (item.getAmount() != null) {
			amountView.setText(String.valueOf(item.getAmount()));
		}

		// A created date of zero or less counts as unset, so the calendar resets to now and the date
		// text is left to the hint.
		if (item.getDateCreated() > 0) {
			calendar.setTimeInMillis(item.getDateCreated());
			updateDateText();
		} else {
			calendar.setTimeInMillis(System.currentTimeMillis());
			createdDateView.setText("");
		}
	}
	
	@Override
	public void setVisible(boolean active) {
		// GONE removes the page from layout, unlike INVISIBLE.
		setVisibility(active ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isValid() {

		// Text that was entered for shop
		String shop = FormatUtils.textOf(companyView);
		String amount = FormatUtils.textOf(amountView);

		boolean valid = true;

		if (!FormatUtils.isNotBlank(shop)) {
			companyView.setError(getContext().getString(R.string.field_text_required));
			valid = false;
		}

		// The pattern accepts digits with an optional point and fraction, or a fraction alone. For
		// example "12", "12.", "12.50" and ".5" pass, while "-3", "1,5" and "1.2.3" fail and get
		// the error.
		if (!FormatUtils.isNotBlank(amount) || !amount.matches("\\d+\\.?\\d*|\\.\\d+")) {
			amountView.setError(getContext().getString(R.string.field_value_required));
			valid = false;
		}

		return valid;
	}

	@Override
	public void setData(final PriceEntry item) {
		item.setCompany(FormatUtils.textOf(companyView));
		// Relies on isValid having run first, which refuses a blank amount or one that is no
		// number.
		item.setAmount(new BigDecimal(FormatUtils.textOf(amountView)));
		// Stores the calendar's full time, including the time of day kept from when it was last
		// set.
		item.setDateCreated(calendar.getTimeInMillis());
	}

	@Override
	public void reset() {
	}

	private void updateDateText() {
		// Day without a leading zero, full month name and four-digit year, taken from the
		// calendar.
		createdDateView.setText(String.format("%te %tB %tY", calendar, calendar, calendar));
	}
}
