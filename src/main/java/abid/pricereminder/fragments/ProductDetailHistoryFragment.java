/*
 * Shows the price history of one product as a table with one row per recorded price, and lets the
 * user edit or delete a price from it. Each refresh loads the shop map on the calling thread and
 * then queries the prices in a background task. When the task finishes, the previous rows are
 * removed and a new row is built for each price. Each row's shop name is looked up in the shop map
 * loaded just before. Tapping a row opens a summary dialog whose actions lead to a price edit
 * dialog or to a delete confirmation. A confirmed delete broadcasts a refresh request.
 */
package abid.pricereminder.fragments;

import abid.pricereminder.R;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.HistoryQuery;
import abid.pricereminder.data.LocaleStore;
import abid.pricereminder.data.service.ChangeRecorder;
import abid.pricereminder.data.service.ChangeRecorderImpl;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.store.local.LocalePreferences;
import abid.pricereminder.dialogs.PriceDialog;
import abid.pricereminder.model.Category;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.utils.AnalyticsTracker;
import abid.pricereminder.utils.FormatUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductDetailHistoryFragment extends RefreshableFragment {



    /**
     * The data store supplies both the shop map and the price records for this product.
     */
    private AppDao priceRepository;
    private LocaleStore settingsStore;
    private ChangeRecorder changeRecorder;

    /**
     * Holds only the rows this fragment added to the table, so a reload can remove exactly those
     * and leave any other children of the table alone.
     */
    private List<TableRow> historyRows = new ArrayList<>();
    /**
     * Maps shop id to shop and is replaced on every refresh; the row and dialog code call getName
     * on the lookup result directly, so every price's shop id is expected to be present here.
     */
    private LongSparseArray<Category> productsById;
    /**
     * Set once from the "item_id" argument and used as the filter for the history query.
     */
    private long productId;
    /**
     * Kept so the background task's result can find the table and footer after inflation.
     */
    private View rootView;

    public ProductDetailHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        priceRepository = new ProductStore(getActivity());
        settingsStore =  new LocalePreferences(getActivity());
        changeRecorder = new ChangeRecorderImpl(getActivity());
        // The arguments bundle must exist; a missing "item_id" key makes getLong return 0.
        productId = getArguments().getLong("item_id");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle args) {
        rootView = inflater.inflate(R.layout.fragment_product_detail_history, parent, false);
        // rootView is assigned first because the task's result looks up the table through it.
        onRefresh(null);
        return rootView;
    }

    @Override
    public void onResetInterface(Intent intent) {

    }


    @Override
    public void onRefresh(Intent intent) {
        // The shop map is loaded before the task starts, so it is in place when rows are built in
        // onPostExecute.
        productsById = priceRepository.getShops();
        new LoadHistoryTask().execute();
    }

    /**
     * Builds a custom title view summarising one price (shop, price, quantity, unit, date) and a
     * list of actions from amend_delete_actions: index 0 opens PriceDialog for editing, index 1
     * asks to confirm a delete.
     */
    private void showPriceDialog(final ShoppingItem item) {

        // Request layout and set initial values for price summary
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_price_detail, null);
        String storeName = productsById.get(item.getShopId()).getName();
        TextView shopName = (TextView) view.findViewById(R.id.detail_shop);
        shopName.setText(storeName);
        TextView price = (TextView) view.findViewById(R.id.detail_price);
        price.setText(FormatUtils.formatCurrency(settingsStore.getLocale(), item.getPrice()));
        TextView quantity = (TextView) view.findViewById(R.id.detail_quantity);
        quantity.setText(String.valueOf(item.getQuantity()));
        // The unit field shows describeWeight only when hasWeight is true and a dash otherwise.
        String unitSummary = (item.hasWeight() ? String.valueOf(item.describeWeight()) : "-");
        TextView unit = (TextView) view.findViewById(R.id.detail_unit);
        unit.setText(unitSummary);
        TextView date = (TextView) view.findViewById(R.id.detail_date);
        date.setText(FormatUtils.formatDate(item.getDateCreated()));

        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(view);
        builder.setItems(R.array.amend_delete_actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case(0):
                        Bundle bundle = new Bundle();
                        // Both the product id and the price id are passed, and the keys must match
                        // the ones PriceDialog reads.
                        bundle.putLong("dialog.product_id_key", item.getProductId());
                        bundle.putLong("dialog.price_id_key", item.getId());
                        PriceDialog priceDialog = new PriceDialog();
                        priceDialog.setArguments(bundle);
                        priceDialog.show(getActivity().getSupportFragmentManager(), "dialog_amend_product_detail");
                        AnalyticsTracker.trackEvent(getActivity(), "ProductDetailHistoryFragment", "price_edit");
                        break;
                    case(1):
                        confirmDeletePrice(item);
                        AnalyticsTracker.trackEvent(getActivity(), "ProductDetailHistoryFragment", "price_delete");
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * The title combines the shop name and the formatted price, for example "<shop> - <price>",
     * inside the price_dialog_delete_title text.
     */
    private void confirmDeletePrice(final ShoppingItem item) {
        String shopName = productsById.get(item.getShopId()).getName();
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        Locale locale = settingsStore.getLocale();
        alert.setTitle(getActivity().getString(R.string.price_dialog_delete_title, shopName + " - " + FormatUtils.formatCurrency(locale, item.getPrice())));
        alert.setMessage(R.string.price_dialog_delete_message);
        alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // On confirmation the item goes to changeRecorder.recordPrice, then
                // action_refresh_ui is broadcast locally; this fragment does not call onRefresh
                // itself here.
                changeRecorder.recordPrice(item);
                Intent intent = new Intent("action_refresh_ui");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                AnalyticsTracker.trackEvent(getActivity(), "ProductDetailHistoryFragment", "price_delete_confirmed");
            }
        });
        alert.setNegativeButton(R.string.button_no, null);
        alert.show();
    }

    @SuppressLint("SimpleDateFormat")
    private void showPriceHistory(List<ShoppingItem> chartData) {
        // Rebuilds the table from scratch on each load.
        TableLayout table = (TableLayout) rootView.findViewById(R.id.product_detail_history);

        // Reset table history
        for(TableRow row : historyRows){
            // Removing only the tracked rows and then clearing the list keeps repeated refreshes
            // from piling up duplicate rows.
            table.removeView(row);
        }
        historyRows.clear();

        for(final ShoppingItem item : chartData){
            TableRow row = new TableRow(getActivity());

            String shopName = productsById.get(item.getShopId()).getName();
            TextView shopView = new TextView(getActivity());
            shopView.setText(shopName);
            styleHistoryText(shopView);
            row.addView(shopView);

            TextView priceView = new TextView(getActivity());
            priceView.setText(FormatUtils.formatCurrency(settingsStore.getLocale(), item.getPrice()));
            styleHistoryText(priceView);
            row.addView(priceView);

            // Falls back to the plain quantity when describeWeight is blank; for example, quantity
            // 2 with no weight shows "2".
            String unitDesc = String.valueOf(item.getQuantity());
            if(FormatUtils.isNotBlank(item.describeWeight())){
                 unitDesc = item.describeWeight();
            }
            TextView quantityView = new TextView(getActivity());
            quantityView.setText(unitDesc);
            styleHistoryText(quantityView);
            row.addView(quantityView);

            TextView specialView = new TextView(getActivity());
            // Shows a yes or no text resource depending on isSpecialOffer.
            specialView.setText(item.isSpecialOffer() ? R.string.product_detail_summary_yes : R.string.product_detail_summary_no);
            styleHistoryText(specialView);
            row.addView(specialView);

            row.setPadding(0, 10, 0, 10);
            row.setBackgroundResource(R.drawable.history_item_background);
            // Each listener captures its own final item, so tapping a row opens that row's price.
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showPriceDialog(item);
                }
            });

            historyRows.add(row);
            table.addView(row, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.MATCH_PARENT));
        }
        TextView footer = (TextView) rootView.findViewById(R.id.product_detail_history_footer);
        // With 0 prices the empty text is shown; with 3 the footer text is shown; with 5 or more
        // the footer is hidden.
        int footerTextId = chartData.size() == 0 ? R.string.product_detail_history_list_empty : R.string.product_detail_history_list_footer;
        footer.setText(footerTextId);
        footer.setVisibility(chartData.size() < 5 ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the shared look of every history cell; setTextSize(12) is in scaled pixels, and the
     * typeface is loaded from assets on each call.
     */
    private void styleHistoryText(TextView textView) {
        textView.setTextColor(ContextCompat.getColorStateList(getContext(),R.color.history_item_text_selector_color));
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
        textView.setTextSize(12);
    }





    /**
     * Runs the price query off the main thread and hands the list back on the main thread; the
     * String parameters are not used.
     */
    private class LoadHistoryTask extends AsyncTask<String, Void, List<ShoppingItem>> {

        @Override
        protected List<ShoppingItem> doInBackground(String... strings) {

            // Query history data store
            HistoryQuery query = new HistoryQuery();
            query.setProductId(productId);
            // Reads productId, which was set in onCreate before any refresh can run.
            return priceRepository.getPrices(query);
        }

        @Override
        protected void onPostExecute(List<ShoppingItem> chartData) {
            onPricesLoaded(chartData);
        }

        protected void onPricesLoaded(List<ShoppingItem> chartData) {
            // The fragment may have been detached while the query ran, and then getActivity and
            // the views can't be used, so the result is dropped.
            if (!isAdded()) {
                return;
            }
            showPriceHistory(chartData);
        }
    }

}
