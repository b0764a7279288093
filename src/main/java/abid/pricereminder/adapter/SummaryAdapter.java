/*
 * Feeds a RecyclerView with one row per summary item, each pairing a shop name with a recorded
 * shopping item. Each bind formats the record's price as currency and its measure through a
 * MeasurementFormatter. Both read the locale from the stored locale preferences at bind time, so a
 * locale change shows on the next bind. A row has a headline with position, shop, price, measure
 * and offer tag, plus a details panel that starts hidden and toggles on tap.
 */
package abid.pricereminder.adapter;

import abid.pricereminder.R;
import abid.pricereminder.data.LocaleStore;
import abid.pricereminder.store.local.LocalePreferences;
import abid.pricereminder.fragments.ProductDetailSummaryFragment;
import abid.pricereminder.utils.ContextMeasurementFormatter;
import abid.pricereminder.utils.FormatUtils;
import abid.pricereminder.utils.MeasurementFormatter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.SummaryViewHolder> {

    private final List<ProductDetailSummaryFragment.SummaryItem> items;
    private final MeasurementFormatter formatter;
    private final LocaleStore repository;

    public SummaryAdapter(Context context, List<ProductDetailSummaryFragment.SummaryItem> items) {
        this.items = items;
        formatter = new ContextMeasurementFormatter(context);
        repository = new LocalePreferences(context);
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_summary, parent, false);
        return new SummaryViewHolder(root);
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {
        ProductDetailSummaryFragment.SummaryItem item = items.get(position);
        // The locale is read on every bind rather than cached in the constructor.
        String price = FormatUtils.formatCurrency(repository.getLocale(), item.getRecord().getPrice());
        String unit = formatter.format(repository.getLocale(), item.getRecord());

        // Positions are zero-based, so the first row is shown as 1.
        holder.index.setText(String.valueOf(position + 1));
        holder.shop.setText(item.getName());
        holder.price.setText(price);
        holder.unit.setText(unit);
        holder.specialOfferTag.setVisibility(item.getRecord().isSpecialOffer()? View.VISIBLE : View.GONE);
        // Shows the same formatted string as the unit view, once in the headline and once in the
        // details panel.
        holder.unitPrice.setText(unit);
        // Records without a weight show a dash instead of the empty string describeWeight would
        // return.
        holder.weight.setText(item.getRecord().hasWeight() ?
                String.valueOf(item.getRecord().describeWeight()) : "-");
        holder.quantity.setText(String.valueOf(item.getRecord().getQuantity()));
        // setText with a resource id resolves the localized yes or no text.
        holder.specialOffer.setText(item.getRecord().isSpecialOffer() ? R.string.product_detail_summary_yes :
                R.string.product_detail_summary_no);
        holder.notes.setText(item.getRecord().getNotes());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class SummaryViewHolder extends RecyclerView.ViewHolder {

        final View dropdown;
        final TextView index;
        final TextView shop;
        final TextView price;
        final TextView unit;
        final View specialOfferTag;

        final TextView unitPrice;
        final TextView weight;
        final TextView quantity;
        final TextView specialOffer;
        final TextView notes;

        SummaryViewHolder(View itemView) {
            super(itemView);

            // The listener reads the dropdown field only when tapped, after the constructor has
            // assigned it, so registering it before the lookup works. isShown is false while the
            // panel is hidden, so a tap on a hidden panel shows it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dropdown.setVisibility(dropdown.isShown() ? View.GONE : View.VISIBLE);
                }
            });

            dropdown = itemView.findViewById(R.id.summary_item_dropdown);
            // Hidden at creation only; binding never resets it, so a recycled holder keeps
            // whatever open state it had.
            dropdown.setVisibility(View.GONE);

            index = (TextView) itemView.findViewById(R.id.summary_item_index);
            shop = (TextView) itemView.findViewById(R.id.summary_item_shop);
            price = (TextView) itemView.findViewById(R.id.summary_item_price);
            unit = (TextView) itemView.findViewById(R.id.summary_item_unit);
            specialOfferTag = itemView.findViewById(R.id.summary_item_special_offer_tag);

            unitPrice = (TextView) itemView.findViewById(R.id.summary_item_unit_price);
            weight = (TextView) itemView.findViewById(R.id.summary_item_weight);
            quantity = (TextView) itemView.findViewById(R.id.summary_item_quantity);
            specialOffer = (TextView) itemView.findViewById(R.id.summary_item_special_offer);
            notes = (TextView) itemView.findViewById(R.id.summary_item_notes);
        }
    }
}
