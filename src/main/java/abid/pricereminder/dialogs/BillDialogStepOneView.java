/*
 * Form view for the first step of a reminder wizard, covering title, due date and repeat type.
 * setDataAnimated loads a Reminder into the widgets and the shared calendar. The date picker edits
 * that calendar. isValid requires a title, and setData copies the title, the calendar time and the
 * selected repeat type back into the Reminder. The calendar alone holds the due date; the date
 * text only mirrors it.
 */
package abid.pricereminder.dialogs;

import abid.pricereminder.R;
import abid.pricereminder.model.RepeatType;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.utils.FormatUtils;
import abid.pricereminder.utils.WizardStep;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BillDialogStepOneView extends RelativeLayout implements
		WizardStep<Reminder> {

	/**
	 * Holds the chosen due date. It starts at construction time, and setData stores it even when
	 * the picker was never opened.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private final AutoCompleteTextView titleInput;
	private final TextView dueDateView;
	private Spinner repeatingTypeSpinner;

	public BillDialogStepOneView(Context context) {
		this(context, null);
	}

	public BillDialogStepOneView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public BillDialogStepOneView(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		View root = inflate(context, R.layout.fragment_form_bill_step1, this);

		String[] data = getResources().getStringArray(R.array.bill_type);
		titleInput = (AutoCompleteTextView) root.findViewById(R.id.bill_title);
		titleInput.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_dropdown_item_1line, data));

		// Used only to put today's date into the hint, in day/month/year order.
		final SimpleDateFormat dateFormatLocal = new SimpleDateFormat(
				"dd/MM/yyyy");

		dueDateView = (TextView) root.findViewById(R.id.bill_due_date);
		String hint = getContext().getString(
				R.string.hint_duedate,
				dateFormatLocal.format(new Date(System.currentTimeMillis())));
		dueDateView.setHint(hint);

		final DatePickerDialog.OnDateSetListener dateDialogSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Only the date fields change, so the calendar's existing time of day carries over
				// into the stored due date.
				calendar.set(year, monthOfYear, dayOfMonth);
				updateDateText();
			}
		};

		dueDateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the calendar's current date. Calendar.MONTH is zero-based,
				// which is what DatePickerDialog takes.
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);

				new DatePickerDialog(context, dateDialogSetListener, year,
						month, day).show();

			}
		});

		repeatingTypeSpinner = (Spinner) root.findViewById(R.id.bill_repeating_type);
		// Spinner positions follow RepeatType.values() order, and setDataAnimated relies on that
		// order when it selects by index.
		repeatingTypeSpinner.setAdapter(new ArrayAdapter<RepeatType>(getContext(), R.layout.view_spinner_text, RepeatType.values()));
	}

	/**
	 * Fills the fields from an existing reminder; parentId and editMode are not used here.
	 */
	@Override
	public void setDataAnimated(Reminder item, long parentId, boolean editMode) {

		titleInput.setText(item.getName());

		// Without a due date the calendar resets to now and the date text is left as it was, so a
		// later setData stores the current time as the due date.
		if (item.getDueDate() != null) {
			calendar.setTimeInMillis(item.getDueDate());
			updateDateText();
		} else {
			calendar.setTimeInMillis(System.currentTimeMillis());
		}

		if (item.getRepeat() != null) {
			RepeatType[] repeatTypes = RepeatType.values();
			// If no RepeatType equals the stored value, the spinner keeps its current selection.
			for (int i = 0; i < repeatTypes.length; i++) {
				if (repeatTypes[i].equals(item.getRepeat())) {
					repeatingTypeSpinner.setSelection(i);
					break;
				}
			}
		}
	}

	@Override
	public boolean isValid() {

		// Text that was entered for the title
		String title = FormatUtils.textOf(titleInput);

		boolean valid = true;

		// Only the title is checked. A blank title puts an error on the field and fails the step.
		if (!FormatUtils.isNotBlank(title)) {
			titleInput.setError(getContext().getString(
					R.string.field_text_required));
			valid = false;
		}

		return valid;
	}

	@Override
	public void reset() {
	}

	@Override
	public void setData(Reminder item) {
		item.setName(FormatUtils.textOf(titleInput));
		item.setDueDate(calendar.getTimeInMillis());
		// The cast holds because the spinner's adapter was built from RepeatType values.
		item.setRepeat((RepeatType) repeatingTypeSpinner.getSelectedItem());
	}

	@Override
	public void setVisible(boolean active) {
	}

	private void updateDateText() {
		// Shows the day without a leading zero, the full month name and the four-digit year, all
		// read from the calendar.
		dueDateView.setText(String.format("%te %tB %tY", calendar, calendar,
				calendar));
	}

}
