/*
 * Shows each category entry as a row with its name and product count, plus rename and delete
 * buttons that open dialogs. Both dialogs write straight to the store held by the adapter and then
 * refresh the list. Renaming saves the category under its new trimmed name and then runs
 * deleteProductsOf on it. Deleting first runs deleteProductsOf, then deletes the category from the
 * store, and only then drops the entry from the adapter. deleteProductsOf looks up the products
 * that carry the category's id and saves each one back.
 */
package abid.pricereminder.adapter;

import abid.pricereminder.CategoryListActivity;
import abid.pricereminder.R;
import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.Store;
import abid.pricereminder.utils.ViewFinder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CategoryListAdapter extends ArrayAdapter<CategoryListActivity.CategoryEntry> {

    private Context context;
    private int layoutId;
    /**
     * Created once per adapter and shared by both dialogs and by deleteProductsOf.
     */
    private AppDao store;

    public CategoryListAdapter(Context context, int layoutId, List<CategoryListActivity.CategoryEntry> objects) {
        super(context, layoutId, objects);
        this.context = context;
        this.layoutId = layoutId;
        store = new ProductStore(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so a layout is inflated only when no recycled view is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }

        CategoryListActivity.CategoryEntry item = getItem(position);

        ((TextView) ViewFinder.findCachedView(convertView, R.id.lookup_name))
                .setText(item.getCategory().getName());
        ((TextView) ViewFinder.findCachedView(convertView, R.id.lookup_count))
                .setText(String.valueOf(item.getProductCount()));

        // Listeners are set again on every bind, so a recycled row always acts on the entry it now
        // shows and not on an earlier one.
        ViewFinder.findCachedView(convertView, R.id.lookup_rename_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(item.getCategory());
            }
        });

        ViewFinder.findCachedView(convertView, R.id.lookup_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(item);
            }
        });

        return convertView;
    }

    /**
     * Opens a dialog with one text field that holds the current name. Saving changes the category
     * object in place.
     */
    private void showRenameDialog(final Store category) {
        final EditText input = new EditText(context);
        // A text field that capitalises words and turns off suggestions.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setText(category.getName());
        // Puts the cursor after the existing name so typing appends to it.
        input.setSelection(input.getText().length());
        input.setTextColor(Color.BLACK);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);

        // setPadding takes raw pixels, so this gap is 20 px on every screen density.
        int margin = 20;
        container.setPadding(margin, margin, margin, margin);
        container.addView(input);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.category_dialog_rename_title, category.getName()));
        builder.setView(container);
        builder.setNeutralButton(R.string.button_cancel, null);
        builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding spaces are cut off, and an input that is empty or only spaces leaves
                // the category unchanged.
                String newName = input.getText().toString().trim();
                if (!TextUtils.isEmpty(newName)) {
                    category.setName(newName);
                    store.saveCategory(category);
                    notifyDataSetChanged();
                    // Runs only after the renamed category has been saved.
                    deleteProductsOf(category);
                }
            }
        });
        builder.show();
    }

    private void showDeleteDialog(final CategoryListActivity.CategoryEntry item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.category_dialog_delete_title,
                item.getCategory().getName()));
        // The count is passed twice: once to choose the plural form and once as the number filled
        // into the text, so a count of 1 picks the singular wording.
        builder.setMessage(context.getResources().getQuantityString(
                R.plurals.category_dialog_delete_message,
                item.getProductCount(),
                item.getProductCount()));
        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The category's products are handled before the category itself is deleted from
                // the store.
                deleteProductsOf(item.getCategory());

                store.deleteCategory(item.getCategory());
                // Deletes the entry from the adapter's list so the row goes away without a reload.
                remove(item);
                notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.button_no, null);
        builder.show();
    }

    /**
     * Builds an AlertRecord filter with only the category id set, fetches the matching products
     * and saves each one back through the store. An empty result does nothing.
     */
    private void deleteProductsOf(Store category) {
        AlertRecord record = new AlertRecord();
        record.setCategoryId(category.getId());
        List<Product> products = store.getProducts(record);

        for (Product product : products) {
            store.saveProduct(product);
        }
    }
}
