/*
 * Notes page for a PriceEntry. setDataAnimated puts the entry's notes into the text field, setData
 * writes the field's text back, and isValid accepts any input.
 */
package abid.pricereminder.dialogs;

import abid.pricereminder.R;
import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.utils.FormatUtils;
import abid.pricereminder.utils.WizardStep;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * Second page of the bill history wizard, holding a single free text field that is stored in the
 * entry's notes.
 */
public class BillHistoryDialogStepTwoView extends RelativeLayout implements WizardStep<PriceEntry> {

	private final EditText notesInput;
	private final View rootView;
	
	public BillHistoryDialogStepTwoView(Context context) {
		this(context, null);
	}

	public BillHistoryDialogStepTwoView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public BillHistoryDialogStepTwoView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		
		rootView = inflate(context, R.layout.fragment_form_history_step2, this);
		notesInput = (EditText) rootView.findViewById(R.id.bill_notes);		
	}

	@Override
	public void setDataAnimated(PriceEntry item, long parentId, boolean editMode) {
		notesInput.setText(item.getNotes());
	}
	
	@Override
	public void setVisible(boolean active) {
		// GONE takes the page out of layout entirely while another page is active.
		setVisibility(active ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isValid() {
		// Notes are not checked, so empty text passes as well.
		return true;
	}

	@Override
	public void setData(final PriceEntry item) {
		// Whatever the field holds, including empty text, replaces the entry's notes.
		item.setNotes(FormatUtils.textOf(notesInput));
	}

	@Override
	public void reset() {
	}
}
