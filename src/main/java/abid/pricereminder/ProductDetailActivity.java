/*
 * Shows one product's detail screen. The product id from the launching intent selects the product:
 * its name titles the toolbar, and its picture file, if present, is loaded blurred into a
 * collapsing header. Three tabs (summary, history and graph) each receive that same id as an
 * argument, and tapping a tab collapses or toggles the app bar. The add menu item opens a price
 * dialog for the id, and launch is the entry point that stores the id under the key onCreate
 * reads.
 */
package abid.pricereminder;

import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.dialogs.PriceDialog;
import abid.pricereminder.fragments.ProductDetailHistoryFragment;
import abid.pricereminder.fragments.ProductDetailSummaryFragment;
import abid.pricereminder.fragments.ProductGraphFragment;
import abid.pricereminder.graphics.ImageBlur;
import abid.pricereminder.model.Product;
import abid.pricereminder.views.OverlayView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

public class ProductDetailActivity
    extends BaseActivity
    implements Toolbar.OnMenuItemClickListener
{

  private AppDao productRepository;

  /**
   * Set once in onCreate and passed on to the tab fragments and the price dialog.
   */
  private long productId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    OverlayView overlayView = new OverlayView(this, "overlay_product_detail",
        R.layout.activity_product_detail, R.layout.overlay_product_detail);
    setContentView(overlayView);

    productRepository = new ProductStore(this);

    Intent intent = getIntent();
    // A missing extra gives -1; getProduct's result is used without a null check, so callers should
    // go through launch.
    productId = intent.getLongExtra("item_id", -1L);
    Product product = productRepository.getProduct(productId);

    // The product's image is read from a file named by its id under the app's files dir; no
    // header is loaded if it doesn't exist.
    File pictureFile = new File(getFilesDir(), String.valueOf(product.getId()));
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setOnMenuItemClickListener(this);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setTitle(product.getName());
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);

    ImageView header = (ImageView) findViewById(R.id.header);

    final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
    final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById
        (R.id.collapsing_toolbar);
    collapsingToolbarLayout.setTitleEnabled(true);

    ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
    viewPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager()));
    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(viewPager);

    tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
      // Holds the state this listener last requested for the app bar; it starts as true.
      private boolean expanded = true;

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        // Selecting a different tab always collapses the app bar, after the superclass has
        // switched the pager page.
        expanded = false;
        appBarLayout.setExpanded(expanded, true);
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        super.onTabReselected(tab);

        // Toggle the expanded state:
        expanded = !expanded;
        // Example: selecting HISTORY collapses the bar, tapping HISTORY again expands it, and a
        // third tap collapses it.
        appBarLayout.setExpanded(expanded, true);
      }
    });

    if (pictureFile.exists()) {
      // Picasso decodes the file off the main thread and applies BlurTransformation with radius 2
      // before setting the result into header.
      Picasso.with(this)
          .load(pictureFile)
          .transform(new BlurTransformation(2))
          .into(header);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.product_detail_menu, menu);
    return true;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    boolean handled = false;

    switch (item.getItemId()) {
      case R.id.menu_add:
        Bundle arguments = new Bundle();
        // The price dialog receives the product id under dialog.product_id_key; it is not
        // cancelable, so it closes only through its own controls.
        arguments.putLong("dialog.product_id_key", productId);

        PriceDialog dialog = new PriceDialog();
        dialog.setCancelable(false);
        dialog.setArguments(arguments);
        dialog.show(getSupportFragmentManager(), "dialog_add_product_detail");
        trackEvent("ProductDetailActivity", "add_price");

        handled = true;
        break;
    }

    // Returns false for any other id, leaving the click unconsumed.
    return handled;
  }

  class DetailPagerAdapter
      extends FragmentPagerAdapter
  {
    /**
     * Three fixed fragment instances are created together with the adapter.
     */
    private DetailTabEntry[] tabs = {
        new DetailTabEntry("SUMMARY", new ProductDetailSummaryFragment()),
        new DetailTabEntry("HISTORY", new ProductDetailHistoryFragment()),
        new DetailTabEntry("GRAPH", new ProductGraphFragment())};

    public DetailPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // A fresh Bundle holding item_id replaces the fragment's arguments each time getItem is
      // called.
      Bundle arguments = new Bundle();
      arguments.putLong("item_id", productId);
      Fragment fragment = tabs[position % tabs.length].fragment;
      fragment.setArguments(arguments);

      return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return tabs[position % tabs.length].title;
    }

    @Override
    public int getCount() {
      return tabs.length;
    }

    private class DetailTabEntry {
      private String title;

      private Fragment fragment;

      public DetailTabEntry(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
      }
    }
  }

  /**
   * Puts the product id under item_id, the key onCreate reads, and starts the activity without
   * transition options.
   */
  public static void launch(Activity activity, final Product product) {
    final Intent intent = new Intent(activity, ProductDetailActivity.class);
    intent.putExtra("item_id", product.getId());
    ActivityCompat.startActivity(activity, intent, null);
  }

  /**
   * Blurs each bitmap Picasso loads, using ImageBlur with the given radius.
   */
  public class BlurTransformation
      implements Transformation
  {
    private final int radius;

    public BlurTransformation(int radius) {
      this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
      // Recycling source in finally releases it whether blur returns or throws; Picasso displays
      // the bitmap that blur returns.
      try {
        return ImageBlur.blur(source, radius, false);
      } finally {
        source.recycle();
      }
    }

    @Override
    public String key() {
      // Picasso adds this key to the cache key of the transformed image; it is the same string for
      // any radius.
      return "fast_blur";
    }

  }
}
