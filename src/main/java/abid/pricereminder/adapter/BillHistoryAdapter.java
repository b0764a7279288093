/*
 * Lists a bill's past entries in a RecyclerView, one layout per row, showing date, company, amount
 * formatted as currency for the stored locale, and notes when they are not blank. Tapping a row
 * hands its PriceEntry to the OnHistoryItemClickListener given at construction.
 */
package abid.pricereminder.adapter;

import abid.pricereminder.R;
import abid.pricereminder.data.LocaleStore;
import abid.pricereminder.store.local.LocalePreferences;
import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.utils.FormatUtils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows a bill's past entries; it keeps the caller's list, so changes to that list show up after the
 * adapter is notified.
 */
public class BillHistoryAdapter extends RecyclerView.Adapter<BillHistoryAdapter.HistoryViewHolder> {

    private final Context context;
    private final List<PriceEntry> bills;
    private final OnHistoryItemClickListener listener;
    /**
     * Supplies the locale used to format each row's amount.
     */
    private final LocaleStore settings;

    public BillHistoryAdapter(Context context, List<PriceEntry> bills, OnHistoryItemClickListener listener) {
        this.context = context;
        this.bills = bills;
        this.listener = listener;
        this.settings = new LocalePreferences(context);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.list_item_bill_history, parent, false);

        HistoryViewHolder holder = new HistoryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, int position) {
        // The position indexes straight into the caller's list.
        final PriceEntry bill = bills.get(position);

        holder.dateView.setText(FormatUtils.formatDate(bill.getDateCreated()));
        holder.companyView.setText(bill.getCompany());
        holder.amountView.setText(FormatUtils.formatCurrency(settings.getLocale(), bill.getAmount()));
        // Notes are hidden when blank.
        holder.notesView.setText(bill.getNotes());
        // The text is set before the visibility check, so a recycled row never keeps another
        // entry's notes.
        holder.notesView.setVisibility(FormatUtils.isNotBlank(bill.getNotes()) ? View.VISIBLE : View.GONE);

        // Replaced on every bind so the click reports this row's entry.
        holder.root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onBillSelected(bill);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the caller's list size at the moment the RecyclerView asks.
        return bills.size();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        final View root;
        final TextView dateView;
        final TextView companyView;
        final TextView amountView;
        final TextView notesView;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            this.root = itemView;

            dateView = (TextView) itemView.findViewById(R.id.history_item_date);
            companyView = (TextView) itemView.findViewById(R.id.history_item_company);
            amountView = (TextView) itemView.findViewById(R.id.history_item_amount);
            notesView = (TextView) itemView.findViewById(R.id.history_item_notes);
        }
    }

    public interface OnHistoryItemClickListener {
        public void onBillSelected(PriceEntry bill);
    }
}
