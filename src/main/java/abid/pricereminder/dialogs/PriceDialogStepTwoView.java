/*
 * Form view for the second step of a shopping item wizard: created date, special offer flag and
 * notes. A BillingStore decides whether a subscription overlay is shown, and a click on the
 * overlay opens SetupActivity. setData always saves the calendar's date, but it copies notes and
 * the offer flag only when a purchase exists. The overlay's visibility is checked again on each
 * window focus change, and its minimum height follows the root view after visibility changes.
 */
package abid.pricereminder.dialogs;

import abid.pricereminder.R;
import abid.pricereminder.SetupActivity;
import abid.pricereminder.data.BillingStore;
import abid.pricereminder.store.local.PurchaseStoreFactory;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.utils.FormatUtils;
import abid.pricereminder.utils.WizardStep;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PriceDialogStepTwoView extends RelativeLayout implements
		WizardStep<ShoppingItem> {

	private CheckBox specialOfferCheckBox;
	private EditText notesInput;
	/**
	 * Holds the created date that setData saves, whether or not the picker was used.
	 */
	private Calendar calendar = Calendar.getInstance();
	private TextView createdDateView;
	private BillingStore billingStore;
	private View subscriptionRequiredView;
	private View rootView;

	public PriceDialogStepTwoView(Context context) {
		this(context, null);
	}

	public PriceDialogStepTwoView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public PriceDialogStepTwoView(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		billingStore = PurchaseStoreFactory.create(context);
		
		rootView = inflate(getContext(), R.layout.fragment_form_price_step2, this);

		subscriptionRequiredView = findViewById(R.id.price_subscription_required);
		// The overlay shows only while hasAnyPurchase is false.
		subscriptionRequiredView.setVisibility(billingStore.hasAnyPurchase() ? GONE : VISIBLE);
		subscriptionRequiredView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(context, SetupActivity.class));				
			}
		});
		
		final SimpleDateFormat dateFormatLocal = new SimpleDateFormat(
				"dd/MM/yyyy");

		createdDateView = (TextView) findViewById(R.id.price_created_date);
		String hint = getContext().getString(
				R.string.hint_created_date,
				dateFormatLocal.format(new Date(System.currentTimeMillis())));
		createdDateView.setHint(hint);

		final DatePickerDialog.OnDateSetListener dateDialogSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Only the date fields change, and the time of day already in the calendar is
				// kept.
				calendar.set(year, monthOfYear, dayOfMonth);
				updateDateText();
			}
		};

		createdDateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker starts at the calendar's date. Its month index is zero-based, like
				// Calendar.MONTH.
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);

				new DatePickerDialog(getContext(), dateDialogSetListener, year, month, day).show();

			}
		});
		
		specialOfferCheckBox = (CheckBox) rootView
				.findViewById(R.id.price_special_offer);
		// Tapping the label toggles the checkbox, so the label acts as part of the control.
		rootView.findViewById(R.id.price_special_offer_text).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						specialOfferCheckBox.setChecked(!specialOfferCheckBox
								.isChecked());
					}
				});
		
		notesInput = (EditText) rootView.findViewById(R.id.price_notes);
	}

	@Override
	public void setDataAnimated(ShoppingItem item, long productId, boolean editMode) {
		specialOfferCheckBox.setChecked(item.isSpecialOffer());
		notesInput.setText(item.getNotes());
		// A created date of zero or less means unset; the calendar becomes now.
		if (item.getDateCreated() > 0) {
			calendar.setTimeInMillis(item.getDateCreated());
			updateDateText();
		} else {
			calendar.setTimeInMillis(System.currentTimeMillis());
			createdDateView.setText("");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Rechecks purchases on every focus change, so a purchase made while another window had
		// focus hides the overlay once focus comes back.
		subscriptionRequiredView.setVisibility(billingStore.hasAnyPurchase() ? GONE : VISIBLE);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// rootView is null until inflate returns in the constructor, so earlier calls are skipped.
		if (rootView != null)
			rootView.post(new Runnable() {

				@Override
				public void run() {
					// Posted so that it runs after layout, when getHeight returns the measured
					// height. The overlay then stretches to at least the full height of the step.
					subscriptionRequiredView.setMinimumHeight(rootView.getHeight());				
				}
			});
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void setData(ShoppingItem item) {
		// The date is saved with or without a purchase.
		item.setDateCreated(calendar.getTimeInMillis());
		// Without a purchase, the item's existing notes and offer flag are left unchanged.
		if (billingStore.hasAnyPurchase()) {
			item.setNotes(FormatUtils.textOf(notesInput));
			item.setSpecialOffer(specialOfferCheckBox.isChecked());
		}
	}

	@Override
	public void reset() {
	}

	private void updateDateText() {
		// Shows the day without a leading zero, the full month name and the four-digit year from
		// the calendar.
		createdDateView.setText(String.format("%te %tB %tY", calendar,
				calendar, calendar));
	}

	@Override
	public void setVisible(boolean active) {
		setVisibility(active ? View.VISIBLE : View.GONE);
	}
}
