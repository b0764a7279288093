/*
 * Shows bills in a RecyclerView as one flat list that mixes header rows and bill rows, with the
 * row kind decided by the row object's class. getItemViewType maps HeaderRow to type 0 and any
 * other row to type 1, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts
 * both holder and row by that type. A bill row shows the bill's name, an optional repeat label and
 * the day and short month of its next occurrence, and passes taps and long presses to the
 * BillListener given at construction.
 */
package abid.pricereminder.adapter;

import abid.pricereminder.R;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.model.RepeatType;
import abid.pricereminder.utils.FormatUtils;

import app.adapter.ListRecyclerAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BillAdapter extends ListRecyclerAdapter<RecyclerView.ViewHolder, BillAdapter.ListRow> {

    private final Context context;
    private final BillListener listener;

    public BillAdapter(Context context, List<ListRow> items, BillListener listener) {
        super(items);

        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row that is not a HeaderRow is later cast to BillRow, so these two subclasses are
        // the only rows the list can hold.
        return items.get(position) instanceof HeaderRow ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The default branch covers view type 1, the bill rows.
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_bill_header, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            default:
                View billView = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_bill, parent, false);
                holder = new BillViewHolder(billView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListRow row = items.get(position);
        // The holder's view type is the one getItemViewType gave for this position, so the row
        // casts below match the holder's layout.
        switch (holder.getItemViewType()) {
            case 0:
                bindHeader((HeaderViewHolder) holder, (HeaderRow) row);
                break;
            default:
                bindBill((BillViewHolder) holder, (BillRow) row);
                break;
        }
    }

    public void bindHeader(HeaderViewHolder holder, HeaderRow row) {
        String text = row.text;
        holder.headerView.setText(text);
    }

    public void bindBill(BillViewHolder holder, BillRow row) {
        final Reminder bill = row.bill;

        holder.titleView.setText(bill.getName());

        // Non-repeating bills hide the label; the visibility is set in both branches so a recycled
        // row does not keep the previous bill's state.
        if (bill.getRepeat() == RepeatType.NONE) {
            holder.repeatingView.setVisibility(View.GONE);
        } else {
            // The string key is built from the enum constant's name, so a constant X looks up
            // "repeating_X" through FormatUtils.lookupString.
            String key = "repeating_" + bill.getRepeat().name();
            holder.repeatingView.setVisibility(View.VISIBLE);
            holder.repeatingView.setText(FormatUtils.lookupString(context, key));
        }

        Calendar nextDate = bill.getNextOccurrence();
        // Shows the day number alone, e.g. 7 for the seventh of the month.
        holder.dueDayView.setText(String.valueOf(nextDate.get(Calendar.DAY_OF_MONTH)));
        // "MMM" gives the short month name in the default locale; a new formatter is created on
        // each bind.
        holder.dueMonthView.setText(new SimpleDateFormat("MMM").format(nextDate.getTime()));

        // Listeners are replaced on every bind so they capture this row's bill, not one from a
        // recycled holder.
        holder.root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onBillClick(bill);
            }
        });

        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                listener.onBillLongClick(bill);
                // Returning true consumes the long click, so the normal click does not also run
                // afterward.
                return true;
            }
        });
    }

    public static class BillViewHolder extends RecyclerView.ViewHolder {
        final View root;
        final TextView titleView;
        final TextView repeatingView;
        final TextView dueDayView;
        final TextView dueMonthView;

        public BillViewHolder(View itemView) {
            super(itemView);

            this.root = itemView;

            titleView = (TextView) itemView.findViewById(R.id.bill_item_title);
            repeatingView = (TextView) itemView.findViewById(R.id.bill_repeating_type);
            dueDayView = (TextView) itemView.findViewById(R.id.bill_item_due_day);
            dueMonthView = (TextView) itemView.findViewById(R.id.bill_item_due_month);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final View root;
        final TextView headerView;

        public HeaderViewHolder(View root) {
            super(root);

            this.root = root;

            headerView = (TextView) root.findViewById(R.id.bill_item_header);
        }
    }

    /**
     * Marker base type so headers and bills can share one list.
     */
    public static abstract class ListRow {
    }

    public static class HeaderRow extends ListRow {
        private final String text;

        public HeaderRow(String text) {
            this.text = text;
        }
    }

    public static class BillRow extends ListRow {
        private final Reminder bill;

        public BillRow(Reminder bill) {
            this.bill = bill;
        }
    }

    /**
     * Receives the bill behind a tapped or long-pressed row.
     */
    public interface BillListener {
        public void onBillClick(Reminder bill);
        public void onBillLongClick(Reminder bill);
    }
}
