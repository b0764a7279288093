package app.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list of rows. It keeps the caller's list itself, not a copy, so a
 * caller that refills that list and calls notifyDataSetChanged shows the new rows.
 */
public abstract class ListRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    protected final List<T> items;

    public ListRecyclerAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list each time, so the count follows its changes.
        return items.size();
    }
}
