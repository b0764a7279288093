/*
 * Form view for the first step of a shopping item wizard: shop, price, quantity and an optional
 * weight with unit and measurement mode. Shop names load once from the product store and feed the
 * autocomplete. When not editing, setDataAnimated prefills from the last saved shop name and from
 * the first stored price of the product. setData resolves the shop name to an id, creating the
 * shop if needed, and copies the fields into the item. reset remembers the shop name in default
 * shared preferences for the next new entry.
 */
package abid.pricereminder.dialogs;

import abid.pricereminder.R;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.HistoryQuery;
import abid.pricereminder.data.LocaleStore;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.store.local.LocalePreferences;
import abid.pricereminder.model.Category;
import abid.pricereminder.model.MeasureUnit;
import abid.pricereminder.model.MeasurementMode;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.utils.FormatUtils;
import abid.pricereminder.utils.WizardStep;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.util.LongSparseArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PriceDialogStepOneView extends RelativeLayout implements WizardStep<ShoppingItem> {

	private TextView valueView;
	private EditText quantityInput;
	private AutoCompleteTextView shopInput;
	private TextView currencyView;
	private Spinner measurementTypeSpinner;
	private TextView measurementValueView;
	private Spinner measurementUnitSpinner;
	/**
	 * These initializers run after the superclass constructor and before the constructor body, so
	 * getContext() is already set here.
	 */
	private AppDao priceStore = new ProductStore(getContext());
	private LocaleStore currencyStore = new LocalePreferences(getContext()); 
	/**
	 * Loaded once per view. Shops created later by findOrCreateShopId are not added to this map or
	 * to the suggestions.
	 */
	private LongSparseArray<Category> shopsById = priceStore.getShops();

	public PriceDialogStepOneView(Context context) {
		this(context, null);
	}

	public PriceDialogStepOneView(final Context context,  AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public PriceDialogStepOneView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		View root = inflate(getContext(), R.layout.fragment_form_price_step1, this);
		
		valueView = (TextView) root.findViewById(R.id.price_value);
		quantityInput = (EditText) root.findViewById(R.id.price_quantity);

		List<String> shopsList = new ArrayList<String>();
		// Suggestion list of shop names, in the map's index order.
		for (int i = 0; i < shopsById.size(); i++) {
			shopsList.add(shopsById.valueAt(i).getName());
		}
		shopInput = ((AutoCompleteTextView) root.findViewById(R.id.price_shop));
		// Suggestions start after a single typed character.
		shopInput.setThreshold(1);
		shopInput.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_dropdown_item_1line, shopsList));
		
		currencyView = (TextView) root.findViewById(R.id.price_currency);
		currencyView.setHint(FormatUtils.currencyCode(currencyStore.getLocale()));
		
		measurementTypeSpinner = (Spinner) root.findViewById(R.id.price_measurement_type);
		measurementTypeSpinner.setAdapter(new ArrayAdapter<MeasurementMode>(getContext(), R.layout.view_spinner_text, MeasurementMode.values()));
		
		measurementValueView = (TextView) root.findViewById(R.id.price_measurement_value);
		measurementValueView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the measurement type spinner visible only while some weight text is
				// present. Programmatic setText from setDataAnimated triggers this as well.
				measurementTypeSpinner.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);				
			}
		});
		
		measurementUnitSpinner = (Spinner) root.findViewById(R.id.price_measurement_unit);
		measurementUnitSpinner.setAdapter(new ArrayAdapter<MeasureUnit>(getContext(), R.layout.view_spinner_text, MeasureUnit.values()));		
		
	}

	/**
	 * When editMode is false the form is prefilled from the last shop name and the first stored
	 * item for the given product id; otherwise it shows the item's own values.
	 */
	@Override
	public void setDataAnimated(final ShoppingItem item, final long productId, final boolean editMode) {
		
		if (!editMode) {
			// A new entry starts from the shop saved by reset. An empty stored value is skipped,
			// so the field keeps its text.
			String lastShopName = loadLastShopName();
			if (FormatUtils.isNotBlank(lastShopName)) {
				shopInput.setText(lastShopName);
			}
		} else if (item.getShopId() != null) {
			// In edit mode the shop id is looked up in the map loaded at construction.
			Category dimension = shopsById.get(item.getShopId());
			String shopName = dimension.getName();
			shopInput.setText(shopName);
		}
		
		if (item.getPrice() != null) {
			valueView.setText(String.valueOf(item.getPrice()));
		}
		
		Integer quantity = item.getQuantity();
		BigDecimal weight = item.getWeight();
		String unit = item.getWeightUnit();
		String mode = item.getMeasurementMode();
		// For a new entry, quantity, weight, unit and mode are replaced by those of the first item
		// that getPrices returns for the product, if there is one. This overrides whatever the
		// passed item held.
		if (!editMode) {
			HistoryQuery query = new HistoryQuery();		
			query.setProductId(productId);
			List<ShoppingItem> items = priceStore.getPrices(query);
			if (items.size() > 0) {
				quantity = items.get(0).getQuantity();
				weight = items.get(0).getWeight();
				unit = items.get(0).getWeightUnit();
				mode = items.get(0).getMeasurementMode();
			}
		}

		if (quantity != null) {
			quantityInput.setText(String.valueOf(quantity));
		} 

		// A weight shows the type spinner, and no weight hides it. This matches the text watcher's
		// rule.
		if (weight != null) {
			measurementValueView.setText(String.valueOf(weight));
			measurementTypeSpinner.setVisibility(View.VISIBLE);
		} else {
			measurementTypeSpinner.setVisibility(View.GONE);
		}
		
		if (unit != null) {
			MeasureUnit[] units = MeasureUnit.values();
			for (int i = 0; i < units.length; i++) {
				// Compares the enum's name with the stored string, the name written by setData.
				if (units[i].name().equals(unit)) {
					measurementUnitSpinner.setSelection(i);
					break;
				}
			}
		}
		
		if (mode != null) {
			MeasurementMode[] modes = MeasurementMode.values();
			for (int i = 0; i < modes.length; i++) {
				// Matches the stored string against enum names, the same form setData writes.
				if (modes[i].name().equals(mode)) {
					measurementTypeSpinner.setSelection(i);
					break;
				}
			}
		}
		
	}

	@Override
	public void setVisible(final boolean active) {
		setVisibility(active ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isValid() {

		// Text that was entered for shop
		String shop = FormatUtils.textOf(shopInput);
		// Value entered for price
		String value = FormatUtils.textOf(valueView);
		// Value entered from quantity
		String quantity = FormatUtils.textOf(quantityInput);
		// Value entered from weight
		String weight = FormatUtils.textOf(measurementValueView);

		boolean valid = true;

		if (!FormatUtils.isNotBlank(shop)) {
			shopInput.setError(getContext().getString(R.string.field_text_required));
			valid = false;
		}

		if (!FormatUtils.isNotBlank(value)) {
			valueView.setError(getContext().getString(
					R.string.field_value_required));
			valid = false;
		}

		// Quantity is optional, but when given it must be above zero. For example "0" fails and
		// "3" passes.
		if (FormatUtils.isNotBlank(quantity)
				&& Integer.valueOf(quantity) <= 0) {
			quantityInput.setError(getContext().getString(R.string.field_value_positive));
			valid = false;
		}
		
		// Weight is optional, but when given it must be above zero. For example "0.0" fails and
		// "1.5" passes.
		if (FormatUtils.isNotBlank(weight)
				&& Float.valueOf(weight)<= 0.0f) {
			measurementValueView.setError(getContext().getString(R.string.field_value_positive));
			valid = false;
		}

		return valid;
	}

	@Override
	public void setData(final ShoppingItem item) {
		
		String shop = FormatUtils.textOf(shopInput);
		String quantity = FormatUtils.textOf(quantityInput);
		String value = FormatUtils.textOf(valueView);
		String weight = FormatUtils.textOf(measurementValueView);
		MeasureUnit unit = (MeasureUnit) measurementUnitSpinner.getSelectedItem();
		MeasurementMode mode = (MeasurementMode) measurementTypeSpinner.getSelectedItem();
		
		item.setShopId(findOrCreateShopId(shop));
		item.setPrice(new BigDecimal(value));
		if (FormatUtils.isNotBlank(quantity)) {
			item.setQuantity(Integer.valueOf(quantity));
		} else {
			// A blank quantity is saved as 1.
			item.setQuantity(1);
		}
		// Weight, unit and mode are set or cleared together, so an item never keeps a unit or mode
		// without a weight. Unit and mode are stored by enum name.
		if (FormatUtils.isNotBlank(weight)) {
			item.setWeight(new BigDecimal(weight));
			item.setWeightUnit(unit.name());
			item.setMeasurementMode(mode.name());
		} else {
			item.setWeight(null);
			item.setWeightUnit(null);
			item.setMeasurementMode(null);
		}
		// Any save through this form marks the item as not synched.
		item.setSynched(false);
	}

	/**
	 * Looks the shop up by name and adds it when absent; the new shop is expected to carry its
	 * id after saveShop.
	 */
	private Long findOrCreateShopId(final String shop) {
		
		// Exact-name lookup; a new name creates a new shop.
		Category category = priceStore.getShopByName(shop);
		if (category == null) {
			category = new Category();
			category.setName(shop);
			priceStore.saveShop(category);
		}
		return category.getId();
	}

	@Override
	public void reset() {
		// Resetting the step is where the current shop name gets remembered for the next new
		// entry.
		saveLastShopName();
	}
	
	private void saveLastShopName() {
		String shopName = FormatUtils.textOf(shopInput);
		// A blank shop field leaves the previously saved name in place.
		if (FormatUtils.isNotBlank(shopName)) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
			// The same key is read by loadLastShopName. commit writes synchronously.
			editor.putString("last_shop_name", shopName);
			editor.commit();
		}
	}
	
	private String loadLastShopName() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Returns an empty string when nothing was ever saved, and the caller skips that case.
		return preferences.getString("last_shop_name", "");
	}
}
