package abid.pricereminder;

import abid.pricereminder.fragments.ProductCategoryFragment;
import abid.pricereminder.model.Store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

/**
 * Shows the products of one category, named by the "item_id" extra, through
 * ProductCategoryFragment; the title is the category name.
 */
public class CategoryActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_category);

    Intent intent = getIntent();
    // -1 is used only when the extra is missing; launch always sets it.
    long categoryId = intent.getLongExtra("item_id", -1L);

    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    ActionBar actionBar = getSupportActionBar();
    // The title comes from the extra, so it is the name at launch time and needs no lookup.
    actionBar.setTitle(intent.getStringExtra("item_name"));
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);

    // Adds the fragment only on first creation; after a restore the fragment manager has already
    // put it back.
    if (savedInstanceState == null) {
      Bundle arguments = new Bundle();
      // The id goes to the fragment under the same "item_id" key.
      arguments.putLong("item_id", categoryId);

      ProductCategoryFragment fragment = new ProductCategoryFragment();
      fragment.setArguments(arguments);
      getSupportFragmentManager().beginTransaction()
          .add(R.id.category_container, fragment)
          .commit();
    }
  }

  /**
   * Sets the "item_id" extra that onCreate needs, and the name for the title.
   */
  public static void launch(Activity activity, final Store category) {
    final Intent intent = new Intent(activity, CategoryActivity.class);
    intent.putExtra("item_id", category.getId());
    // onCreate reads both extras.
    intent.putExtra("item_name", category.getName());
    ActivityCompat.startActivity(activity, intent, null);
  }
}
