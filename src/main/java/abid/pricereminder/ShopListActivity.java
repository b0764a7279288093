/*
 * Shops are read from ProductStore through the AppDao interface, copied into a sorted list and
 * shown in a single-choice ListView with an empty-state view. A toolbar menu action opens a dialog
 * whose save button validates the trimmed name. A valid name is stored as a new Category shop, and
 * the local "action_refresh_ui" broadcast is sent. onResume and onResetInterface share one reload
 * path.
 */
package abid.pricereminder;

import abid.pricereminder.adapter.ShopListAdapter;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists stored shops sorted, and adds new ones through a dialog. The list reloads on resume and
 * through onResetInterface.
 */
public class ShopListActivity extends RefreshableActivity implements Toolbar.OnMenuItemClickListener {

    private ShopListAdapter adapter;
    private AppDao shopRepo;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_shop);

        shopRepo = new ProductStore(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        adapter = new ShopListAdapter(this, R.layout.list_item_shop, new ArrayList<Category>());
        list = (ListView) findViewById(R.id.shops_list);
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setEmptyView(findViewById(R.id.shops_list_empty));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads with no intent; onResetInterface does not read its argument.
        onResetInterface(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shop_list_menu, menu);
        return true;
    }

    /**
     * Only menu_add is handled; any other item returns false and is left to default handling.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_add:
                showAddShopDialog();
                handled = true;
                trackEvent(ShopListActivity.class.getSimpleName(), "add_shop");
                break;
        }
        return handled;
    }

    private void showAddShopDialog() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setSelection(input.getText().length());
        input.setTextColor(Color.BLACK);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setPadding(20, 20, 20, 20);
        container.addView(input);

        // Both buttons are created with null listeners. The positive button gets its real listener
        // in onShow, so a failed validation leaves the dialog open instead of dismissing it
        // automatically.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.shop_dialog_add_title))
                .setView(container)
                .setNeutralButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_save, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogContent) {
                // getButton returns the button only once the dialog has been shown, which is why
                // this runs in the show listener.
                Button dialogButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trimmed before validation and saving, so "  Corner Shop " is checked and
                        // stored as "Corner Shop".
                        String text = input.getText().toString().trim();
                        if (validateName(text, input)) {
                            // save shop name
                            Category shop = new Category();
                            shop.setName(text);
                            shopRepo.saveShop(shop);

                            // The local broadcast tells listening screens that shop data changed.
                            // The dialog closes only after the save.
                            Intent updateIntent = new Intent("action_refresh_ui");
                            LocalBroadcastManager.getInstance(ShopListActivity.this).sendBroadcast(updateIntent);

                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Returns false and sets an error on the field for an empty name, or for a name getShopByName
     * already finds; otherwise returns true. Whether two names count as duplicates depends on how
     * the store looks names up.
     */
    private boolean validateName(String text, EditText input) {
        boolean isValid = false;
        if (TextUtils.isEmpty(text)) {
            input.setError(getString(R.string.field_text_required));
        } else if (shopRepo.getShopByName(text) != null) {
            input.setError(getString(R.string.field_item_exists));
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onResetInterface(Intent intent) {
        // Copies values out of the LongSparseArray in key order, then re-sorts them by Category's
        // natural ordering. The adapter is cleared before addAll, so repeated reloads never
        // duplicate rows.
        List<Category> loaded = new ArrayList<>();
        LongSparseArray<Category> shops = shopRepo.getShops();
        for (int i = 0; i < shops.size(); i++) {
            Category item = shops.valueAt(i);
            loaded.add(item);
        }
        Collections.sort(loaded);
        adapter.clear();
        adapter.addAll(loaded);
        adapter.notifyDataSetChanged();
    }
}
