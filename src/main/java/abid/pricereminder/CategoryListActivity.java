package abid.pricereminder;

import abid.pricereminder.adapter.CategoryListAdapter;
import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.Store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the product categories sorted by name, each with its number of products; rename and delete
 * are done by CategoryListAdapter. The list reloads on resume and on a refresh broadcast.
 */
public class CategoryListActivity extends RefreshableActivity {

  private CategoryListAdapter adapter;

  private AppDao categoryRepo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_manage_category);

    categoryRepo = new ProductStore(this);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setTitle(R.string.category_list_title);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);

    // The list starts empty; onResetInterface fills it on every resume.
    adapter = new CategoryListAdapter(this, R.layout.list_item_category, new ArrayList<CategoryEntry>());
    ListView list = (ListView) findViewById(R.id.category_list);
    list.setAdapter(adapter);
    list.setEmptyView(findViewById(R.id.category_list_empty));
  }

  @Override
  public void onResume() {
    super.onResume();

    // onResume uses the same reload path as the refresh broadcast; the null intent is never read.
    onResetInterface(null);
  }

  /**
   * The intent is ignored; the whole list is rebuilt from storage each time. Products whose
   * category is unknown are counted nowhere.
   */
  @Override
  public void onResetInterface(Intent intent) {
    LongSparseArray<Store> categories = categoryRepo.getCategories();
    LongSparseArray<Integer> counts = new LongSparseArray<>();
    for (Product product : categoryRepo.getProducts(new AlertRecord())) {
      if (product.getCategoryId() != null) {
        // Example: two products in category 5 give counts {5: 2}; products with a null category
        // are skipped.
        counts.put(product.getCategoryId(), counts.get(product.getCategoryId(), 0) + 1);
      }
    }

    List<CategoryEntry> loaded = new ArrayList<>();
    for (int i = 0; i < categories.size(); i++) {
      // A category with no products gets 0 from the default.
      loaded.add(new CategoryEntry(categories.valueAt(i), counts.get(categories.keyAt(i), 0)));
    }
    // The order comes from Store.compareByName.
    Collections.sort(loaded, new Comparator<CategoryEntry>() {
      @Override
      public int compare(CategoryEntry first, CategoryEntry second) {
        return first.getCategory().compareByName(second.getCategory());
      }
    });

    // clear followed by addAll replaces every row, so categories removed from storage disappear
    // from the list.
    adapter.clear();
    adapter.addAll(loaded);
    adapter.notifyDataSetChanged();
  }

  /**
   * One row of the list: a product category and how many products it holds.
   */
  public static class CategoryEntry {

    private Store category;

    private int productCount;

    public CategoryEntry(Store category, int productCount) {
      this.category = category;
      this.productCount = productCount;
    }

    public Store getCategory() {
      return category;
    }

    public int getProductCount() {
      return productCount;
    }
  }
}
