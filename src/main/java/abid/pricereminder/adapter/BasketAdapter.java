/*
 * Feeds an expandable list of named basket groups, each holding ShoppingSummary lines; the caller
 * fills it with addGroup and must hand over the shop lookup with setShops before rows are bound.
 * Each child row shows the product name, a quantity spinner, a price summary, the shop of the
 * row's price, and a table of the first price per shop built by showTopShops. Row controls write
 * straight to the basket store: the spinner saves or deletes, the tick toggles selection, and the
 * add-price button opens PriceDialog. Each change sends a local "action_refresh_ui" broadcast so
 * the owning screen can reload and rebuild the groups.
 */
package abid.pricereminder.adapter;

import abid.pricereminder.R;
import abid.pricereminder.data.AlertDao;
import abid.pricereminder.data.LocaleStore;
import abid.pricereminder.data.database.ShoppingStore;
import abid.pricereminder.store.local.LocalePreferences;
import abid.pricereminder.dialogs.PriceDialog;
import abid.pricereminder.model.Category;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.SelectionKey;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.model.ShoppingSummary;
import abid.pricereminder.purchase.SubscriptionGrouper;
import abid.pricereminder.utils.Callback;
import abid.pricereminder.utils.ContextMeasurementFormatter;
import abid.pricereminder.utils.FormatUtils;
import abid.pricereminder.utils.MeasurementFormatter;
import abid.pricereminder.utils.ViewFinder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class BasketAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final FragmentManager fragmentManager;
    /**
     * Basket persistence used by the row controls: the quantity spinner saves or deletes through
     * it and the done button saves the toggled selection.
     */
    private final AlertDao basketStore;
    private final LocaleStore settings;
    /**
     * Formats the unit price cell of the top shops table; an empty result is shown as a dash by
     * orDash.
     */
    private final MeasurementFormatter unitPriceFormatter;
    /**
     * Splits a summary's prices into per-shop sorted sets for showTopShops.
     */
    private final SubscriptionGrouper grouper;
    /**
     * Loaded once in the constructor and applied by styleCell to every top-shops cell.
     */
    private final Typeface typeface;

    /**
     * Lookup by id for shop names; it must be set through setShops before any child
     * view is bound, or binding fails on the first lookup.
     */
    private LongSparseArray<Category> shops;
    /**
     * Kept in insertion order; a group's index in this list is both its position and its id.
     */
    private List<BasketGroup> groups = new ArrayList<>();
    /**
     * Holds the table of the row being bound; getChildView sets it just before showTopShops reads
     * it, so the two steps must stay in that order.
     */
    private TableLayout topShopsTable;

    public BasketAdapter(final Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.basketStore = new ShoppingStore(context);
        this.settings = new LocalePreferences(context);
        this.unitPriceFormatter = new ContextMeasurementFormatter(context);
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
        this.grouper = new SubscriptionGrouper();
    }

    public void setShops(LongSparseArray<Category> shops) {
        this.shops = shops;
    }

    /**
     * BasketGroup does not override equals, so contains compares identity and a second group with
     * the same name is still added.
     */
    public void addGroup(BasketGroup group) {
        if (!groups.contains(group)) {
            groups.add(group);
        }
    }

    /**
     * Only empties the list; the list view redraws only after the caller notifies the adapter.
     */
    public void clear() {
        groups.clear();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are the group's ShoppingSummary lines, which getChildView casts back.
        return groups.get(groupPosition).getLines().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position within its group, so the same id repeats across groups;
        // hasStableIds returns false to match.
        return childPosition;
    }

    /**
     * Binds one basket line, resetting every part of a possibly recycled view and replacing each
     * listener so the closures refer to this row's key and product.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_basket_simple, parent, false);
        }

        // Extract data for this row
        final ShoppingSummary summary = (ShoppingSummary) getChild(groupPosition, childPosition);
        final SelectionKey key = summary.getKey();
        final Product product = summary.getProduct();
        final ShoppingItem price  = summary.getItem();

        // Clear selection background
        final View itemView = ViewFinder.findCachedView(convertView, R.id.list_item_basket);
        // Only selected rows get a transparent background; an unselected row keeps whatever
        // background the layout or the recycled view already has.
        if (null != itemView) {
            if (key.isSelected()) {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // Add price listener
        View addPrice = ViewFinder.findCachedView(convertView, R.id.shopping_item_add_price);
        addPrice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The dialog reads the product id from its arguments under this key.
                bundle.putLong("dialog.product_id_key", summary.getProduct().getId());
                PriceDialog dialog = new PriceDialog();
                // When the dialog runs its callback, the broadcast asks the owning screen to
                // reload so the new price shows up.
                dialog.setListener(new Callback() {
                    public void run() {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_refresh_ui"));
                    }
                });
                dialog.setArguments(bundle);
                dialog.show(fragmentManager, "dialog_add_product_detail");
            }
        });



        // Top shops
        topShopsTable = (TableLayout) ViewFinder.findCachedView(convertView, R.id.shopping_item_top_shops);
        // showTopShops clears and refills topShopsTable, so the field must be assigned on the line
        // above first.
        showTopShops(summary);

        // Product name
        final TextView productName = (TextView) ViewFinder.findCachedView(convertView, R.id.shopping_item_name);
        productName.setText(product.getName());

        // Pop-up drop down
        final View dropdownView = ViewFinder.findCachedView(convertView, R.id.shopping_item_dropdown);
        // Each bind collapses the drop-down, so a recycled view never starts expanded.
        dropdownView.setVisibility(View.GONE);

        // Pop-up listener
        View container = ViewFinder.findCachedView(convertView, R.id.shopping_item_container);
        container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggle the drop down view
                if (!key.isSelected()) {
                    dropdownView.setVisibility(dropdownView.isShown() ?
                            View.GONE : View.VISIBLE);
                }
            }
        });

        // display whether item has been selected
        if (key.isSelected()) {
            // Bit operations add or remove only the strike-through flag and keep the other paint
            // flags; the removal branch is needed because a recycled view may still carry the
            // flag.
            productName.setPaintFlags(productName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            productName.setPaintFlags(productName.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }

        // Price summary
        final TextView priceSummary = (TextView) ViewFinder.findCachedView(convertView, R.id.shopping_item_added_price);
        priceSummary.setText(buildPriceSummary(key, price));

        // Misc
        TextView miscText = (TextView) ViewFinder.findCachedView(convertView, R.id.shopping_item_misc);

        // A row without a price has no shop; shops must already be set, or this lookup throws when
        // a price exists.
        Category category = price != null ? shops.get(price.getShopId()) : null;
        if (category != null) {
            miscText.setText(category.getName());
            miscText.setVisibility(View.VISIBLE);
        } else {
            // Cleared, so a recycled view keeps no other row's shop name.
            miscText.setText("");
            miscText.setVisibility(View.GONE);
        }

        // Create a numeric dropdown
        List<String> spinnerValues = new ArrayList<>();
        // Spinner position equals quantity: position 0 is "Clear" and position n is "xn", so a
        // quantity of 3 selects "x3"; only quantities 0 to 99 have a position.
        spinnerValues.add("Clear");
        for (int i = 1; i <= 99; i++) {
            spinnerValues.add("x" + i);
        }

        final Spinner quantityChooser = (Spinner) ViewFinder.findCachedView(convertView, R.id.shopping_item_quantity);
        // A new adapter of the same 100 values is built on every bind.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.view_spinner_quantity_thin, spinnerValues);
        quantityChooser.setAdapter(dataAdapter);

        if (key.isSelected()) {
            quantityChooser.setVisibility(View.GONE);
        } else {
            quantityChooser.setVisibility(View.VISIBLE);
        }

        // The selection is set before the listener is attached; when the spinner later reports
        // this position, it equals the stored quantity and the guard below saves nothing.
        quantityChooser.setSelection(key.getQuantity());
        quantityChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int displayQuantity = position;

                // Notify the data stores if there is a change to the quantity
                if (key.getQuantity() != displayQuantity) {

                    Intent intent = new Intent("action_refresh_ui");

                    // Choosing "Clear" removes the product from the basket through deleteByProduct
                    // instead of saving a zero quantity, and the broadcast goes without the
                    // soft-refresh extra.
                    if (displayQuantity == 0) {
                        basketStore.deleteByProduct(product.getId());

                    } else {
                        // Store new value
                        key.setQuantity(displayQuantity);
                        basketStore.saveItem(key);

                        // Only a changed non-zero quantity marks the refresh as soft; the delete,
                        // tick and price broadcasts carry no extra.
                        intent.putExtra("action_soft_refresh_interface", true);
                    }

                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Done button
        final ImageButton doneButton = (ImageButton) ViewFinder.findCachedView(convertView, R.id.shopping_item_done);
        // The tick icon mirrors the selected state, so a recycled view shows the right icon.
        int doneResource = key.isSelected() ? R.drawable.tick_selected : R.drawable.tick_unselected;
        doneButton.setImageResource(doneResource);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set opposite selected value
                key.setSelected(!key.isSelected());
                basketStore.saveItem(key);

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_refresh_ui"));
            }
        });

        // always return same
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getLines().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is its position, so ids shift when groups are added or cleared.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_basket_group, parent, false);
        }

        // Get the group for this row
        BasketGroup group = (BasketGroup) getGroup(groupPosition);

        // Set the group name
        TextView itemName = (TextView) ViewFinder.findCachedView(convertView, R.id.shopping_item_group_name);
        itemName.setText(group.getName());

        // Display the number of items
        int itemCount = group.lines.size();
        TextView itemCountView = (TextView) ViewFinder.findCachedView(convertView, R.id.shopping_item_group_items);
        // itemCount both picks the plural form and fills the format argument, so 1 uses the
        // singular text and 3 the plural text with "3".
        itemCountView.setText(context.getResources()
                .getQuantityString(R.plurals.shopping_basket_count, itemCount, itemCount));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // The IDs are positions, which change when groups and lines are reordered, so they are not
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; all interaction goes through the row's own buttons, spinner and
        // container listener.
        return false;
    }

    /**
     * Builds "(quantity x unit price = subtotal)" with both amounts formatted as currency for the
     * stored locale; quantity 2 and price 1.50 give a subtotal of 3.00, and a missing price counts
     * as zero.
     */
    private String buildPriceSummary(SelectionKey key, ShoppingItem price) {
        StringBuilder summary = new StringBuilder();

        // Data
        BigDecimal unitPrice = BigDecimal.ZERO;
        if (price != null) {
            unitPrice = price.getPrice() ;
        }
        // BigDecimal multiplication is exact, so the subtotal has no rounding.
        BigDecimal subTotal = unitPrice.multiply(new BigDecimal(key.getQuantity()));

        // Calculate summary
        summary.append("(");
        summary.append(key.getQuantity());
        summary.append(" x ");
        summary.append(FormatUtils.formatCurrency(settings.getLocale(), unitPrice));
        summary.append(" = ");
        summary.append(FormatUtils.formatCurrency(settings.getLocale(), subTotal));
        summary.append(")");

        // Return summary
        return summary.toString();
    }

    @SuppressLint("SimpleDateFormat")
    private void showTopShops(ShoppingSummary summary) {

        // Prices are grouped by shop id, and each TreeSet is ordered by ShoppingItem's
        // ordering.
        LongSparseArray<TreeSet<ShoppingItem>> groupedPrices = grouper.groupByShop(summary.getItems());

        // Drops the previous rows first, since the table may belong to a view recycled from
        // another product.
        topShopsTable.removeAllViews();

        for (int i = 0; i < groupedPrices.size(); i++) {
            long shopId = groupedPrices.keyAt(i);
            TreeSet<ShoppingItem> prices = groupedPrices.valueAt(i);

            // Every grouped shop id must exist in shops; otherwise get returns null and this
            // line throws.
            String shopName = shops.get(shopId).getName();
            // first() is the least element under ShoppingItem's ordering and throws on an empty
            // set, so every grouped set must hold at least one price.
            ShoppingItem cheapest = prices.first();

            // Create the row
            TableRow tr = new TableRow(context);

            // Shop name
            TextView shopNameView = new TextView(context);
            shopNameView.setText(shopName);
            styleCell(shopNameView);
            tr.addView(shopNameView);

            // Price
            TextView priceView = new TextView(context);
            priceView.setText(FormatUtils.formatCurrency(settings.getLocale(), cheapest.getPrice()));
            styleCell(priceView);
            tr.addView(priceView);

            // Unit Price
            TextView unitPriceView = new TextView(context);
            unitPriceView.setText(orDash(unitPriceFormatter.format(settings.getLocale(), cheapest)));
            styleCell(unitPriceView);
            tr.addView(unitPriceView);

            // Is Special
            TextView specialView = new TextView(context);
            // Passing a string resource id makes the view resolve the yes or no text itself.
            specialView.setText(cheapest.isSpecialOffer() ? R.string.product_detail_summary_yes : R.string.product_detail_summary_no);
            styleCell(specialView);
            tr.addView(specialView);

            // Padding is given in pixels, not density-independent units.
            tr.setPadding(0, 10, 0, 10);
            topShopsTable.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private void styleCell(TextView cell) {
        cell.setTextColor(Color.WHITE);
        cell.setGravity(Gravity.CENTER);
        cell.setTypeface(typeface);
        // setTextSize with a single number uses scaled pixels, so this is 12sp.
        cell.setTextSize(12);
    }


    private String orDash(String text) {
        // The text must not be null, since equals is called on it; an empty string becomes "-".
        return text.equals("") ? "-" : text;
    }

    /**
     * A named list of basket lines shown as one expandable group; the adapter reads its lines
     * through getLines and getChildrenCount.
     */
    public static class BasketGroup {
        private String name;
        private List<ShoppingSummary> lines = new ArrayList<>();

        public BasketGroup(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public List<ShoppingSummary> getLines() {
            // Returns the live list, so lines added later show up once the adapter is notified.
            return lines;
        }

        public void addLine(ShoppingSummary line) {
            lines.add(line);
        }
    }
}
