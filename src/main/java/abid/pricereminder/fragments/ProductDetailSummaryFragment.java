/*
 * Lists, for one product, one entry per shop, sorted by unit price, in a recycler view that
 * switches to an empty view when there are no entries. Each refresh starts a background task that
 * queries the product's prices and groups them by shop. On the main thread the task then resolves
 * shop names and builds one SummaryItem per shop from the first element of that shop's set. The
 * shared item list is then sorted and the adapter notified.
 */
package abid.pricereminder.fragments;

import abid.pricereminder.R;
import abid.pricereminder.adapter.SummaryAdapter;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.HistoryQuery;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Category;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.purchase.SubscriptionGrouper;
import abid.pricereminder.views.DividerItemDecoration;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class ProductDetailSummaryFragment extends RefreshableFragment {


    private AppDao priceRepository;
    private long productId;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<SummaryItem> summaryItems = new ArrayList<>();
    private SummaryAdapter summaryAdapter;
    private RecyclerView recyclerView;
    private View emptyView;

    public ProductDetailSummaryFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        priceRepository = new ProductStore(getActivity());
        productId = getArguments().getLong("item_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle args) {
        View view = inflater.inflate(R.layout.fragment_product_detail_summary, parent, false);

        emptyView = view.findViewById(R.id.product_detail_summary_list_empty);
        summaryAdapter = new SummaryAdapter(getActivity(), summaryItems);
        recyclerView = (RecyclerView) view.findViewById(R.id.product_detail_summary_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(summaryAdapter);

        // The first load starts only after the adapter and views exist, because the task's result
        // writes to them.
        onRefresh(null);

        return view;
    }

    @Override
    public void onResetInterface(Intent intent) {


    }

    @Override
    public void onRefresh(Intent intent) {
        new LoadSummaryTask().execute();
    }

    /**
     * The database query and grouping run in doInBackground, and the shop-name lookup and view
     * updates run in onPostExecute.
     */
    private class LoadSummaryTask extends AsyncTask<Object, Void, LongSparseArray<TreeSet<ShoppingItem>>> {

        private SubscriptionGrouper summarizer = new SubscriptionGrouper();

        @Override
        protected LongSparseArray<TreeSet<ShoppingItem>> doInBackground(Object... objects) {
            return summarize(objects);
        }

        @Override
        protected void onPostExecute(LongSparseArray<TreeSet<ShoppingItem>> bestPrices) {
            showSummary(bestPrices);
        }

        protected LongSparseArray<TreeSet<ShoppingItem>> summarize(Object[] objects) {
            // Query history data store
            HistoryQuery query = new HistoryQuery();
            query.setProductId(productId);
            List<ShoppingItem> records = priceRepository.getPrices(query);
            // groupByShop returns sets keyed by shop id; showSummary relies on those keys to look
            // up shop names.
            return summarizer.groupByShop(records);
        }

        protected void showSummary(LongSparseArray<TreeSet<ShoppingItem>> bestPrices) {
            // Drops the result if the fragment was detached while the query ran.
            if (!isAdded()) {
                return;
            }
            // Every key of the grouped result must exist in this shop map, since getName is called
            // on the lookup directly.
            LongSparseArray<Category> shops = priceRepository.getShops();
            summaryItems.clear();
            for (int i = 0; i < bestPrices.size(); i++) {
                long key = bestPrices.keyAt(i);
                TreeSet<ShoppingItem> value = bestPrices.valueAt(i);
                String shopName = shops.get(key).getName();
                // value.first() takes the first record under the set's own ordering, so there is
                // exactly one summary per shop.
                SummaryItem summary = new SummaryItem(shopName, value.first());
                summaryItems.add(summary);
            }
            // Sorts ascending through SummaryItem.compareTo; for example, unit prices 1.50 and
            // 0.99 end up as 0.99 then 1.50.
            Collections.sort(summaryItems);
            summaryAdapter.notifyDataSetChanged();

            if (summaryItems.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pairs a shop name with one record of that shop; its natural order is by the record's unit
     * price.
     */
    public static class SummaryItem implements Comparable {

        private String name;
        private ShoppingItem record;

        public SummaryItem(String name, ShoppingItem record) {
            this.name = name;
            this.record = record;
        }

        public String getName() {
            return name;
        }

        public ShoppingItem getRecord() {
            return record;
        }

        /**
         * Compares computeUnitPrice of both records with BigDecimal.compareTo, which ignores
         * scale, so 2.0 and 2.00 count as equal.
         */
        public int compareByDate(SummaryItem item2) {
            BigDecimal arg1 = record.computeUnitPrice();
            BigDecimal arg2 = item2.getRecord().computeUnitPrice();
            return arg1.compareTo(arg2);
        }

        @Override
        public int compareTo(Object o) {
            // Raw Comparable: the argument is cast, so comparing against anything other than a
            // SummaryItem throws ClassCastException.
            return compareByDate((SummaryItem)o);
        }
    }

}
