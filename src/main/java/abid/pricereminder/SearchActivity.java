/*
 * Lets the user search the stored products by typing. onCreate loads every product from
 * ProductStore once, along with the category map, and hands the list to SearchResultAdapter. The
 * toolbar SearchView then reports each text change to onQueryTextChange, which filters that
 * in-memory list and pushes the matches into the adapter. Matching is a case-insensitive substring
 * test against name, brand and category name, and tapping a result opens ProductDetailActivity.
 */
package abid.pricereminder;

import abid.pricereminder.adapter.SearchResultAdapter;
import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.Store;
import abid.pricereminder.utils.FormatUtils;
import abid.pricereminder.views.DividerItemDecoration;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements SearchResultAdapter.ResultClickListener, SearchView.OnQueryTextListener {

    private ProductStore store;
    private RecyclerView resultList;
    /**
     * Categories keyed by id, read once in onCreate and used only to resolve a product's category
     * name while filtering.
     */
    private LongSparseArray<Store> categories;
    /**
     * Full, unfiltered product list. Each filter pass starts from it, so an earlier query never
     * narrows a later one.
     */
    private ArrayList<Product> products = new ArrayList<>();
    private SearchResultAdapter resultsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        store = new ProductStore(this);
        categories = store.getCategories();
        List<Product> items = store.getProducts(new AlertRecord());
        products.addAll(items);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        resultsAdapter = new SearchResultAdapter(products, this);
        resultList = (RecyclerView) findViewById(R.id.search_result_list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.addItemDecoration(new DividerItemDecoration(this, null));
        resultList.setHasFixedSize(true);
        resultList.setAdapter(resultsAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint(getString(R.string.hint_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lifts the default width cap so the field can stretch across the toolbar.
        // setIconified(false) opens it straight away, and requestFocus puts the cursor in it.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconified(false);

        // listening to search query text change
        searchView.setOnQueryTextListener(this);
        searchView.requestFocus();

        return true;
    }

    @Override
    public void onResultClick(Product item) {
        ProductDetailActivity.launch(this, item);
    }

    /**
     * Returning false leaves a submit to SearchView's default handling; results already follow
     * each keystroke.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        List<Product> filtered = filterProducts(products, query);
        resultsAdapter.updateItems(filtered);
        // Keeps the top of the new result list in view after the item count changes.
        resultList.scrollToPosition(0);
        return true;
    }


    /**
     * Builds a new list holding each item whose normalized name, brand or category contains the
     * normalized query, in the input list's order. An empty or blank query normalizes to "", and
     * every string contains "", so every product comes back. For example, "MIL" becomes "mil" and
     * keeps a product named "Whole Milk" or branded "Milano".
     */
    private List<Product> filterProducts(List<Product> items, String query) {
        List<Product> filtered = new ArrayList<>();
        for (Product item : items) {
            String text = normalize(query);
            String name = normalize(item.getName());
            String brand = normalize(item.getBrand());
            String category = normalize(categoryName(item.getCategoryId()));
            boolean match = name.contains(text) || brand.contains(text) || category.contains(text);
            if (match) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Looks up a category's name; an unknown or missing id gives "" so the category
     * test never throws.
     */
    private String categoryName(Long id) {
        Store category = categories.get(id);
        return (category != null) ? category.getName() : "";
    }

    /**
     * Lower-cases non-blank text so matching ignores case. Null or blank input becomes "", so
     * contains() is never called on null.
     */
    private String normalize(String text) {
        return (FormatUtils.isNotBlank(text)) ? text.toLowerCase() : "";
    }
}
