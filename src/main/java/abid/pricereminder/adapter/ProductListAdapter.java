/*
 * Shows a mixed list of category headers and product rows in a RecyclerView. View type 0 is a
 * header and 1 is a product. Clicks go to a ProductListener: a header passes its Store and a
 * product passes its Product, and a long press passes the product. A product's picture is loaded
 * with Picasso from a file in the app's files directory named by its id and is greyscaled. A
 * placeholder is used when no such file exists. positionOfCategory finds a header's index by name
 * so a caller can scroll to it.
 */
package abid.pricereminder.adapter;

import abid.pricereminder.R;
import abid.pricereminder.image.GreyscaleFilter;
import abid.pricereminder.image.ImageFilter;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.Store;
import abid.pricereminder.utils.FormatUtils;

import app.adapter.ListRecyclerAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.List;

public class ProductListAdapter extends ListRecyclerAdapter<RecyclerView.ViewHolder, ProductListAdapter.ListItem> {

    private final Context context;
    private final ProductListener listener;

    public ProductListAdapter(Context context, List<ListItem> items, ProductListener listener) {
        super(items);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a CategoryItem is treated as a product row.
        return items.get(position) instanceof CategoryItem ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;

        switch (viewType) {
            case 0:
                View categoryView = LayoutInflater.from(context).
                        inflate(R.layout.list_item_product_category, parent, false);
                result = new CategoryViewHolder(categoryView);
                break;

            default:
                View productView = LayoutInflater.from(context).
                        inflate(R.layout.list_item_product, parent, false);
                result = new ProductViewHolder(productView);
                break;
        }

        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);

        // The casts rely on each holder's type matching the one getItemViewType gave for the item
        // at that position.
        switch (holder.getItemViewType()) {
            case 0:
                bindCategory((CategoryViewHolder) holder, (CategoryItem) item);
                break;

            default:
                bindProduct((ProductViewHolder) holder, (ProductItem) item);
                break;
        }
    }

    /**
     * One shared instance; its constant key lets Picasso reuse cached greyscale results for the
     * same file.
     */
    private final GreyTransformation transformation = new GreyTransformation();

    public void bindCategory(final CategoryViewHolder holder, final CategoryItem item) {

        // A header with a blank name is hidden. The else branch makes it visible again, which is
        // needed because holders are reused.
        if (!FormatUtils.isNotBlank(item.category.getName())) {

            holder.rootView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);

        } else {

            holder.nameView.setText(item.category.getName());
            holder.nameView.setVisibility(View.VISIBLE);
            holder.rootView.setVisibility(View.VISIBLE);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up by its position at click time, so the click follows
                    // the row after items move.
                    CategoryItem categoryItem = (CategoryItem) items.get(holder.getAdapterPosition());
                    listener.onProductClick(categoryItem.category);
                }
            });
        }
    }

    public void bindProduct(final ProductViewHolder holder, final ProductItem item) {

        Product product = item.product;

        holder.nameView.setText(product.getName());

        // The brand line is hidden when blank and shown again otherwise, so a reused holder does
        // not keep an earlier state.
        if (FormatUtils.isNotBlank(product.getBrand())) {
            holder.brandView.setText(product.getBrand());
            holder.brandView.setVisibility(View.VISIBLE);
        } else {
            holder.brandView.setVisibility(View.GONE);
        }

        // For a product with id 42 this looks for a file named "42" in the files directory.
        File file = new File(context.getFilesDir(), String.valueOf(product.getId()));
        if (file.exists()) {
            // Only saved pictures are greyscaled; the placeholder drawable is shown as it is.
            Picasso.with(context).load(file)
                    .transform(transformation)
                    .into(holder.pictureView);
        } else {
            Picasso.with(context).load(R.drawable.product_item_blank)
                    .into(holder.pictureView);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductItem productItem = (ProductItem) items.get(holder.getAdapterPosition());
                listener.onProductClick(productItem.product);
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ProductItem productItem = (ProductItem) items.get(holder.getAdapterPosition());
                listener.onProductLongClick(productItem.product);

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Counts every item, headers and products alike, up to the first header whose name equals the
     * store's name. When nothing matches it returns 0, the same as a match at the top. The store's
     * name must not be null.
     */
    public int positionOfCategory(Store store) {

        int position = 0;

        for (ListItem item : items) {

            if (item instanceof CategoryItem) {
                String category = ((CategoryItem) item).category.getName();

                if (store.getName().equals(category)) {
                    return position;
                }
            }

            position++;
        }

        return 0;
    }

    private class GreyTransformation implements Transformation {

        private final ImageFilter filter;

        public GreyTransformation() {
            this.filter = new GreyscaleFilter(0.4f);
        }

        @Override
        public Bitmap transform(Bitmap source) {
            return filter.apply(source);
        }

        @Override
        public String key() {
            return "grey_transformation";
        }
    }

    /**
     * Common type for the two row kinds the list holds.
     */
    public static abstract class ListItem {

    }

    public static class CategoryItem extends ListItem {

        private final Store category;

        public CategoryItem(Store category) {
            this.category = category;
        }
    }

    public static class ProductItem extends ListItem {

        private final Product product;

        public ProductItem(Product product) {
            this.product = product;
        }
    }

    /**
     * onProductClick receives a Store from a header or a Product from a product row, so the
     * receiver must check the type.
     */
    public interface ProductListener {

        void onProductClick(Object object);

        void onProductLongClick(Product product);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        final View rootView;
        final TextView nameView;

        public CategoryViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.nameView = (TextView) view.findViewById(R.id.list_item_product_category);
        }
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        final View rootView;
        final ImageView pictureView;
        final TextView nameView;
        final TextView brandView;

        public ProductViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.pictureView = (ImageView) view.findViewById(R.id.product_item_picture);
            this.nameView = (TextView) view.findViewById(R.id.product_item_name);
            this.brandView = (TextView) view.findViewById(R.id.product_item_brand);
        }
    }
}
