/*
 * Shopping basket screen: ShoppingDetailFragment fills the main container, and a side drawer lists
 * every product grouped by category. Tapping a product in the drawer toggles it in the basket
 * store and sends the local "action_refresh_ui" broadcast. The drawer groups are rebuilt from
 * ProductStore on creation, each time the drawer opens and when the search field is cleared.
 * Non-empty search text goes through the adapter's filter instead.
 */
package abid.pricereminder;

import abid.pricereminder.adapter.ProductExpandableAdapter;
import abid.pricereminder.data.AlertDao;
import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.data.database.ShoppingStore;
import abid.pricereminder.fragments.ShoppingDetailFragment;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.SelectionKey;
import abid.pricereminder.model.Store;
import abid.pricereminder.purchase.DefaultPurchaseGrouper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.util.List;

public class ShoppingDetailActivity extends BaseActivity {

    private View drawerMenu;
    private DrawerLayout drawerLayout;
    private ExpandableListView menuList;

    private AppDao shopRepo;
    private AlertDao basketRepo;
    private ActionBarDrawerToggle drawerToggle;

    private ProductExpandableAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_basket);

        shopRepo = new ProductStore(this);
        basketRepo = new ShoppingStore(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerMenu = findViewById(R.id.shopping_detail_menu);

        menuList = (ExpandableListView) findViewById(R.id.shopping_detail_menu_list);
        menuList.setGroupIndicator(null);
        menuList.setItemsCanFocus(true);
        // Multiple choice lets the list mark several products at once, since the basket can hold
        // many.
        menuList.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
        menuList.setFastScrollEnabled(true);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        adapter = new ProductExpandableAdapter(this, R.layout.list_item_shopping, R.layout.list_item_shopping_category);
        menuList.setAdapter(adapter);

        // Opening the drawer reloads the groups, so products added elsewhere appear.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
            }

            public void onDrawerOpened(View drawerView) {
                refreshCategories();
            }
        };
        // The drawer indicator is off; the menu_add action toggles the drawer instead.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(drawerToggle);

        // If the store has products but the basket is empty, the drawer opens at once so the user
        // can start picking.
        if (shopRepo.countProducts() > 0 && basketRepo.countItems() == 0) {
            drawerLayout.openDrawer(GravityCompat.START);
        }

        EditText search = (EditText) findViewById(R.id.shopping_detail_menu_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterItems(s.toString());
            }
        });

        if (savedInstanceState == null) {
            ShoppingDetailFragment fragment = new ShoppingDetailFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.shopping_detail_container, fragment)
                    .commit();
        }

        refreshCategories();
    }

    /**
     * An empty filter rebuilds the full grouped list from the store, which restores every group;
     * it does not run the filter. Any other text goes to the adapter's Filter.
     */
    public void filterItems(String filter) {
        if (filter.equals("")) {
            refreshCategories();
        } else {
            adapter.getFilter().filter(filter);
        }
    }

    /**
     * Reads all products and the category map, groups the products with DefaultPurchaseGrouper and
     * replaces the adapter's groups. It then expands every group, because group clicks are
     * consumed and tapping could not open them.
     */
    private void refreshCategories() {
        List<Product> products = shopRepo.getProducts(new AlertRecord());
        LongSparseArray<Store> categoriesById = shopRepo.getCategories();
        DefaultPurchaseGrouper purchaseGrouper = new DefaultPurchaseGrouper(categoriesById);
        List<Category> categories = purchaseGrouper.group(products);
        adapter.setGroups(categories);
        adapter.notifyDataSetChanged();

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            menuList.expandGroup(i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so groups cannot be collapsed and stay
                // expanded.
                return true;
            }
        });

        menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Toggles the product. One not yet in the basket is saved as a new SelectionKey
                // with its product id; one already there has its basket entries deleted by product
                // id.
                Product item = (Product) adapter.getChild(groupPosition, childPosition);
                if (!basketRepo.containsProduct(item.getId())) {
                    // add item
                    SelectionKey shoppingItem = new SelectionKey();
                    shoppingItem.setProductId(item.getId());
                    basketRepo.saveItem(shoppingItem);
                    trackEvent(ShoppingDetailActivity.class.getSimpleName(), "add_item");
                } else {
                    // remove item from shopping list
                    basketRepo.deleteByProduct(item.getId());
                    trackEvent(ShoppingDetailActivity.class.getSimpleName(), "remove_item");
                }
                // Redraws rows for the new basket state, then broadcasts so other listening
                // screens can reload.
                adapter.notifyDataSetChanged();
                // refresh list
                Intent updateIntent = new Intent("action_refresh_ui");
                LocalBroadcastManager.getInstance(ShoppingDetailActivity.this).sendBroadcast(updateIntent);
                return true;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle with the drawer state restored during onCreate.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle follows configuration changes.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_add:
                if (drawerLayout.isDrawerOpen(drawerMenu)) {
                    drawerLayout.closeDrawer(drawerMenu);
                } else {
                    drawerLayout.openDrawer(drawerMenu);
                }
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.basket_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies no_anim to the screen being returned to and slide_out_right to the one leaving.
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
    }
}
