/*
 * Shows product names in a RecyclerView and passes clicks to a ResultClickListener. The adapter
 * keeps its own copy of the list. updateItems turns that copy into a new list in three passes,
 * removing, then inserting, then moving, and each change sends its own item notification so rows
 * animate. Matching between the lists uses Product.equals through contains and indexOf.
 */
package abid.pricereminder.adapter;

import abid.pricereminder.R;
import abid.pricereminder.model.Product;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter {

    private final List<Product> products;
    private final ResultClickListener resultListener;

    public SearchResultAdapter(List<Product> products, ResultClickListener listener) {
        // Copied so later changes to the caller's list do not change what is shown without
        // notifications.
        this.products = new ArrayList<>(products);
        this.resultListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createResultHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindResult((ResultViewHolder) holder, position);
    }

    public ResultViewHolder createResultHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_search_result, parent, false);
        return new ResultViewHolder(view);
    }

    public void bindResult(ResultViewHolder holder, final int position) {
        // The product is captured at bind time; a later move triggers a rebind, which sets a fresh
        // listener.
        final Product product = products.get(position);

        holder.nameView.setText(product.getName());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultListener.onResultClick(product);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Example: current [A, B, C] and new [C, D, A]. The removal pass gives [A, C], inserting D at
     * index 1 gives [A, D, C], and moving from the end gives [D, C, A] and then [C, D, A].
     */
    public void updateItems(List<Product> newItems) {
        removeMissing(newItems);
        addMissing(newItems);
        reorderItems(newItems);
    }

    private void removeMissing(List<Product> newItems) {
        // Runs backwards so each removal shifts only indexes already checked.
        for (int i = products.size() - 1; i >= 0; i--) {
            if (!newItems.contains(products.get(i))) {
                removeAt(i);
            }
        }
    }

    private void addMissing(List<Product> newItems) {
        for (int i = 0, count = newItems.size(); i < count; i++) {
            Product item = newItems.get(i);
            if (!products.contains(item)) {
                // Inserts at the item's target index; the move pass below fixes any order left
                // wrong.
                insertAt(i, item);
            }
        }
    }

    private void reorderItems(List<Product> newItems) {
        // Placing items from the last index down means each later move does not disturb the
        // positions already set above it.
        for (int i = newItems.size() - 1; i >= 0; i--) {
            Product item = newItems.get(i);
            int fromPosition = products.indexOf(item);
            if (fromPosition >= 0 && fromPosition != i) {
                moveItem(fromPosition, i);
            }
        }
    }

    public Product removeAt(int position) {
        final Product product = products.remove(position);
        notifyItemRemoved(position);
        return product;
    }

    public void insertAt(int position, Product product) {
        products.add(position, product);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Removing and then adding at toPosition matches how RecyclerView reads notifyItemMoved.
        final Product product = products.remove(fromPosition);
        products.add(toPosition, product);
        notifyItemMoved(fromPosition, toPosition);
    }

    public interface ResultClickListener {
        void onResultClick(Product product);
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {

        final View rootView;
        final TextView nameView;

        ResultViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.nameView = (TextView) view.findViewById(R.id.result_name);
        }
    }
}
