/*
 * Shows shops as list rows with rename and delete buttons. Each button opens a dialog, and the
 * dialog writes to the ProductStore held by the adapter. A rename changes the Category object in
 * the adapter's own list, saves it and redraws. A delete removes the shop from the store first and
 * then drops it from the list.
 */
package abid.pricereminder.adapter;

import abid.pricereminder.R;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Category;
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

/**
 * Rows of shops with rename and delete dialogs that write straight to the product store.
 */
public class ShopListAdapter extends ArrayAdapter<Category> {

    private Context context;
    private int layoutId;
    /**
     * Created once per adapter and used by both dialogs.
     */
    private AppDao store;

    public ShopListAdapter(Context context, int layoutId, List<Category> objects) {
        super(context, layoutId, objects);
        this.context = context;
        this.layoutId = layoutId;
        store = new ProductStore(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled row is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }

        final Category category = getItem(position);

        ((TextView) ViewFinder.findCachedView(convertView, R.id.lookup_name))
                .setText(category.getName());

        // Listeners are set again on each bind, so a reused row acts on the shop it now shows.
        ViewFinder.findCachedView(convertView, R.id.lookup_rename_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(category);
            }
        });

        ViewFinder.findCachedView(convertView, R.id.lookup_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(category);
            }
        });

        return convertView;
    }

    private void showRenameDialog(final Category category) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setText(category.getName());
        // Places the cursor after the existing name.
        input.setSelection(input.getText().length());
        input.setTextColor(Color.BLACK);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);

        // setPadding uses raw pixels, so this gap does not scale with screen density.
        int margin = 20;
        container.setPadding(margin, margin, margin, margin);
        container.addView(input);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.shop_dialog_rename_title, category.getName()));
        builder.setView(container);
        builder.setNeutralButton(R.string.button_cancel, null);
        builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding spaces are cut off, and an empty or spaces-only input leaves the
                // shop unchanged.
                String newName = input.getText().toString().trim();
                if (!TextUtils.isEmpty(newName)) {
                    category.setName(newName);
                    store.saveShop(category);
                    // getItem returns the list's own object, so the redraw shows the name that was
                    // just set.
                    notifyDataSetChanged();
                }
            }
        });
        builder.show();
    }

    private void showDeleteDialog(final Category category) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.shop_dialog_delete_title, category.getName()));
        builder.setMessage(R.string.shop_dialog_delete_message);
        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The store is changed before the row is removed, so the list never drops a shop
                // that is still saved.
                store.deleteShop(category);
                remove(category);
                notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.button_no, null);
        builder.show();
    }
}
