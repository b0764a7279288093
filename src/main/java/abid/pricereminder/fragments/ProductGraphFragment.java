package abid.pricereminder.fragments;

import abid.pricereminder.R;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.HistoryQuery;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Category;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.purchase.SubscriptionGrouper;
import abid.pricereminder.utils.ColourPicker;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * Displays a graph of price history against time for a given product.
 */
public class ProductGraphFragment extends RefreshableFragment {

    /** Interface to product database. */
    private AppDao priceRepository;
    /** ID of the current product being shown. */
    private long productId;
    /** Shops for which prices are being displayed. */
    private LongSparseArray<Category> shops;
    /** View for this fragment. */
    private View rootView;

    /**
     * Creates a new instance of this fragment.
     */
    public ProductGraphFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // repositories
        this.priceRepository = new ProductStore(getActivity());

        // retrieve product ID
        Bundle arguments = getArguments();
        // Requires arguments holding "item_id"; here it identifies the product.
        productId = arguments.getLong("item_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // build the view for this fragment
        this.rootView = inflater.inflate(R.layout.fragment_product_detail_graph, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Initial load; the view must exist first because drawGraph looks up the graph holder
        // through rootView.
        onRefresh(null);
    }

    @Override
    public void onResetInterface(Intent intent) {
        // nothing extra to reset in UI here
    }

    @Override
    public void onRefresh(Intent intent) {
        // extract price information from database
        this.shops = priceRepository.getShops();

        // load price history for graph
        new LoadGraphTask().execute();
    }

    public void drawGraph(LongSparseArray<TreeSet<ShoppingItem>> orderedPriceMap) {
        // build graph renderer
        org.a.c.d renderer = new org.a.c.d();

        // One series renderer per shop, added in the same index order as the series in
        // addGraphSeries so colours line up with shops.
        for (int i = 0; i < orderedPriceMap.size(); i++) {
            org.a.c.e r = new org.a.c.e();
            r.a(ColourPicker.pickColour(getActivity(), i));
            r.a(org.a.a.d.CIRCLE);
            r.a(4.0F);
            r.b(true);
            r.a(false);
            renderer.a(r);
        }

        renderer.b(Color.BLACK);
        renderer.e(16.0F);
        renderer.a(20.0F);
        renderer.c(16.0F);
        renderer.c(Color.BLACK);
        renderer.b(18.0F);
        renderer.a(Paint.Align.CENTER);
        renderer.t(Color.BLACK);
        renderer.g(10.0F);
        renderer.b(Paint.Align.RIGHT);
        renderer.a(0, Color.BLACK);
        renderer.a(false, false);
        renderer.b(false, false);
        renderer.f(false);
        renderer.d(true);
        renderer.f(8.0F);
        renderer.p(Color.argb(0, 1, 1, 1));
        // Four margin values applied to the chart.
        renderer.a(new int[] { 50, 80, 50, 50 });
        renderer.g(false);
        renderer.e(true);
        renderer.c(true);

        // build the dataset
        org.a.b.d dataset = new org.a.b.d();
        addGraphSeries(dataset, orderedPriceMap);

        // draw the graph
        org.a.b_2 chart = org.a.a_2.a(getActivity(), dataset, renderer, "dd-MM-yyyy");

        // refresh the contents
        final LinearLayout graphHolder = (LinearLayout) rootView.findViewById(R.id.graph_item);
        // Any previous chart is cleared so repeated refreshes replace the graph instead of
        // stacking charts.
        graphHolder.removeAllViews();
        graphHolder.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addGraphSeries(org.a.b.d dataset,
                                LongSparseArray<TreeSet<ShoppingItem>> orderedPriceMap) {
        // add graph series
        for (int i = 0; i < orderedPriceMap.size(); i++) {
            // create entry in graph for this shop
            long shopId = orderedPriceMap.keyAt(i);
            // Every grouped shop ID must exist in shops, or this throws.
            String shopName = shops.get(shopId).getName();
            org.a.b.c series = new org.a.b.c(shopName);

            // add all price points
            TreeSet<ShoppingItem> prices = orderedPriceMap.valueAt(i);

            for (ShoppingItem price : prices) {
                // Each point plots a price against the date taken from its timestamp; the TreeSet
                // supplies them in its own ordering.
                series.a(new Date(price.getDateCreated()), price.getPrice());
            }

            // add to total series dataset
            dataset.a(series);
        }
    }

    /**
     * Encapsulates loading price history data into grouped series for graph display.
     */
    private class LoadGraphTask extends AsyncTask {

        private SubscriptionGrouper priceGrouper;

        /**
         * Creates a new instance of this class.
         */
        public LoadGraphTask() {

            this.priceGrouper = new SubscriptionGrouper();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs the database read and grouping off the main thread.
            return loadPriceHistory(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            LongSparseArray<TreeSet<ShoppingItem>> orderedPriceMap =
                    (LongSparseArray<TreeSet<ShoppingItem>>) result;

            // show the graph
            showGraph(orderedPriceMap);
        }

        protected LongSparseArray<TreeSet<ShoppingItem>> loadPriceHistory(Object... params) {
            // retrieve price history from database
            HistoryQuery filter = new HistoryQuery();
            filter.setProductId(productId);
            List<ShoppingItem> prices = priceRepository.getPrices(filter);

            // order prices into shop and date
            LongSparseArray<TreeSet<ShoppingItem>> orderedPriceMap = priceGrouper.groupByShop(prices);

            // return data to display in graph
            return orderedPriceMap;
        }

        protected void showGraph(LongSparseArray<TreeSet<ShoppingItem>> orderedPriceMap) {
            // The task can finish after the fragment is detached; drawing then would fail on
            // getActivity() and rootView, so the result is dropped instead.
            if (isAdded()) {
                // draw the graph
                drawGraph(orderedPriceMap);
            }
        }
    }
}
