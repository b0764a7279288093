/*
 * Shows the shopping basket as an expandable list split into remaining and bought lines, with a
 * shop filter, a sort order and the total cost of what is still to buy. onRefresh records the
 * spinner state and starts a BasketLoadTask. Its background step turns stored basket entries into
 * ShoppingSummary lines, uses activeFilter to choose each line's price, sorts the lines and keeps
 * them in basketLines. Its UI-thread step then rebuilds the filter choices, the list groups and
 * the total. Spinner changes and the filter dialog send the local broadcast action_refresh_ui
 * rather than loading directly, while clearing the basket calls onRefresh itself.
 */
package abid.pricereminder.fragments;

import abid.pricereminder.R;
import abid.pricereminder.adapter.BasketAdapter;
import abid.pricereminder.data.AlertDao;
import abid.pricereminder.data.AlertQuery;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.HistoryQuery;
import abid.pricereminder.data.LocaleStore;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.data.database.ShoppingStore;
import abid.pricereminder.store.local.LocalePreferences;
import abid.pricereminder.model.Category;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.SelectionKey;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.model.ShoppingSummary;
import abid.pricereminder.purchase.ConfiguredProductSelector;
import abid.pricereminder.purchase.LatestPerProductSelector;
import abid.pricereminder.purchase.ProductSelector;
import abid.pricereminder.utils.AnalyticsTracker;
import abid.pricereminder.utils.FormatUtils;
import abid.pricereminder.utils.SortOption;
import abid.pricereminder.utils.UnitOption;
import abid.pricereminder.views.OverlayView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShoppingDetailFragment extends RefreshableFragment {

	private AlertDao basketStore;
    private AppDao shopStore;
    private LocaleStore currencySettings;

    private LayoutInflater inflater;
    /**
     * Chooses which recorded price each basket line shows; it is read only when lines are rebuilt
     * from the store, so a soft refresh keeps the prices picked by the previous filter.
     */
    private ProductSelector activeFilter = new LatestPerProductSelector();
    /**
     * Written by the load task off the UI thread and read by the filter dialog on the UI thread;
     * the task replaces the whole list rather than changing it in place.
     */
    private volatile List<ShoppingSummary> basketLines = new ArrayList<ShoppingSummary>();
    private List<UnitOption> filterOptions = new ArrayList<UnitOption>();
    private List<SortOption<ShoppingSummary>> sortOptions = new ArrayList<SortOption<ShoppingSummary>>();
    
    private Spinner filterSpinner;
    private Spinner sortSpinner;
    private TextView totalAmountView;
    /**
     * Filter spinner position saved at each refresh, so cancelling the custom shop dialog can put
     * the spinner back where it was.
     */
    private int selectedFilterPosition;
    private ExpandableListView listView;
    private BasketAdapter basketAdapter;
    private View settingsView;
    
    private ArrayAdapter<UnitOption> filterAdapter;
    private OverlayView overlayView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setHasOptionsMenu(true);
        
        this.basketStore = new ShoppingStore(this.getActivity());
        this.shopStore = new ProductStore(this.getActivity());
        this.currencySettings = new LocalePreferences(this.getActivity());
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

		// The fragment's view is an OverlayView built from the basket layout and the overlay
		// layout under the key overlay_basket; onResetInterface calls its reset.
		this.overlayView = new OverlayView(
				this.getActivity(), 
				"overlay_basket", 
				R.layout.fragment_shopping_detail, 
				R.layout.overlay_basket
		);

        this.setHasOptionsMenu(true);

        return this.overlayView;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		View footerView = this.inflater.inflate(R.layout.list_item_basket_footer, null, false);
		View emptyView = this.overlayView.findViewById(R.id.shopping_detail_list_empty);
		this.settingsView = this.overlayView.findViewById(R.id.shopping_detail_settings);
		
		this.listView = (ExpandableListView)this.overlayView.findViewById(R.id.shopping_detail_list);
		this.listView.setGroupIndicator(null);
		this.listView.setEmptyView(emptyView);
		// The footer is added as not selectable, and the empty view is what the list shows while
		// the adapter has no groups.
		this.listView.addFooterView(footerView, null, false);
		this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView lv, View v, int groupPosition, long id) {
				// disable collapsing
				return true;
			}
		});
		this.basketAdapter = new BasketAdapter(this.getActivity(), this.getActivity().getSupportFragmentManager());
		this.listView.setAdapter(this.basketAdapter);
		
		// Cleared first because onViewCreated runs again whenever the view is recreated, which
		// would otherwise add each sort choice a second time.
		this.sortOptions.clear();
		this.sortOptions.add(new SortOption<ShoppingSummary>(this.getString(R.string.sort_item_shop), new Comparator<ShoppingSummary>() {
			// A line with no chosen price has no shop, so it is given the name ZZZ, which places
			// it after any shop name that compares lower.
			private String shopName(ShoppingSummary shopper) {
				LongSparseArray<Category> shops = shopStore.getShops();
				return shopper.getItem() != null
					? shops.get(shopper.getItem().getShopId()).getName()
					: "ZZZ";
			}
			
			@Override
			public int compare(ShoppingSummary l, ShoppingSummary r) {
				return this.shopName(l).compareTo(this.shopName(r));
			}
		}));
		this.sortOptions.add(new SortOption<ShoppingSummary>(this.getString(R.string.sort_item_name), new Comparator<ShoppingSummary>() {
			@Override
			public int compare(ShoppingSummary l, ShoppingSummary r) {
				return l.getProduct().getName().compareTo(r.getProduct().getName());
			}
		}));
		this.sortOptions.add(new SortOption<ShoppingSummary>(this.getString(R.string.sort_item_price), new Comparator<ShoppingSummary>() {
			// Sorts by line cost, highest first: a price of 2.50 with quantity 3 gives 7.50 and
			// comes before a 5.00 line, while lines with no chosen price count as zero.
			private BigDecimal linePrice(ShoppingSummary shopper) {
				return shopper.getItem() != null
					? shopper.getItem().getPrice().multiply(new BigDecimal(shopper.getKey().getQuantity()))
					: BigDecimal.ZERO;
			}
			
			@Override
			public int compare(ShoppingSummary l, ShoppingSummary r) {
				return this.linePrice(r).compareTo(this.linePrice(l));
			}
		}));
		this.sortOptions.add(new SortOption<ShoppingSummary>(this.getString(R.string.sort_item_quantity), new Comparator<ShoppingSummary>() {
			@Override
			public int compare(ShoppingSummary l, ShoppingSummary r) {
				// The arguments are compared in swapped order, which puts the largest quantity
				// first.
				return Integer.valueOf(r.getKey().getQuantity()).compareTo(l.getKey().getQuantity());
			}
		}));
		
		this.sortSpinner = (Spinner) this.overlayView.findViewById(R.id.shopping_detail_sorter);
		this.sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Changing the sort order only sends the refresh broadcast; the new comparator
				// takes effect when onRefresh next reads the selected sort option.
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_refresh_ui"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		this.sortSpinner.setAdapter(new ArrayAdapter<SortOption<ShoppingSummary>>(
				this.getActivity(), 
				R.layout.support_simple_spinner_dropdown_item, 
				this.sortOptions
		));

		this.filterSpinner = (Spinner) this.overlayView.findViewById(R.id.shopping_detail_filter);
		this.filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				UnitOption option = (UnitOption)parent.getItemAtPosition(position);
				
				// The custom entry is the only option built with a null selector; choosing it
				// opens the shop dialog and leaves activeFilter unchanged until that dialog is
				// confirmed.
				if (option.getSelector() == null) {
					showFilterDialog();
				} else {
					activeFilter = option.getSelector();
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_refresh_ui"));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		this.filterAdapter = new ArrayAdapter<UnitOption>(
				this.getActivity(), 
				R.layout.support_simple_spinner_dropdown_item, 
				this.filterOptions
		);
		this.filterSpinner.setAdapter(this.filterAdapter);
		
		this.totalAmountView = (TextView) this.overlayView.findViewById(R.id.shopping_total_amount);
		
		// Initial load as a full refresh. It must come after the sort spinner gets its adapter,
		// because onRefresh casts that spinner's selected item to a sort option. The filter
		// spinner is still empty at this point, so the saved position is AdapterView's invalid
		// position.
		this.onRefresh(null);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
    
        switch (item.getItemId()) {
        case R.id.menu_settings:
        	// Each press flips the settings panel between visible and gone.
        	this.settingsView.setVisibility(this.settingsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        	AnalyticsTracker.trackEvent(this.getActivity(), "ShoppingDetailFragment", "settings");
        	handled = true;
        	break;
        case R.id.menu_clear:
            this.showClearDialog();
            handled = true;
            break;
        }
    
        // Items other than settings and clear return false, so those menu events are not consumed
        // here.
        return handled;
    }

    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
    
        builder.setTitle(R.string.shopping_dialog_title);
        builder.setCancelable(true);
        builder.setMessage(R.string.shopping_dialog_message);
        builder.setNegativeButton(R.string.button_no, null);
        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the stored basket items, then reloads with a full refresh so the list and
                // total match the store.
                basketStore.clearItems();
                onRefresh(null);
                AnalyticsTracker.trackEvent(getActivity(), "ShoppingDetailFragment", "clear");
            }
        });
    
        builder.show();
    }
    
	@Override
	public void onResetInterface(Intent intent) {
		this.overlayView.reset();
	}
    
    @Override
    public void onRefresh(Intent extras) {
        this.selectedFilterPosition = this.filterSpinner.getSelectedItemPosition();
        
        SortOption<ShoppingSummary> option = (SortOption<ShoppingSummary>)this.sortSpinner.getSelectedItem();
        // A soft refresh, requested through the action_soft_refresh_interface extra, skips reading
        // the store and only re-sorts the lines already held; a null intent always gives a full
        // reload.
        BasketLoadTask basketLoadTask = new BasketLoadTask(option); 
        
        if (extras != null) {
        	basketLoadTask.setSoftRefresh(
        		extras.getBooleanExtra("action_soft_refresh_interface", false)
        	);
        }

        basketLoadTask.execute();
    }
    
    private void showFilterDialog() {
        LongSparseArray<Category> shops = this.shopStore.getShops();
        // Asks for up to 99 top shops from the lines held since the last load, so the dialog
        // offers only shops that appear in the current basket.
        final List<Category> topCategories = ShoppingSummary.topCategories(this.basketLines, shops, 99);
        final List<Category> selectedCategories = new ArrayList<Category>();

        final List<String> items = new ArrayList<String>();
        for (Category category : topCategories) {
            items.add(category.getName());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.shopping_dialog_filter_shop_title);
        builder.setCancelable(false);
        builder.setMultiChoiceItems(items.toArray(new String[items.size()]), null,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Checked shops are collected in tap order, and unchecking removes the
                        // matching shop from that list.
                        if (isChecked) {
                            selectedCategories.add(topCategories.get(which));
                        } else {
                            selectedCategories.remove(topCategories.get(which));
                        }
                    }
                }
        );
        builder.setPositiveButton(R.string.button_filter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Confirming with nothing checked still builds a selector, from an empty array.
            	activeFilter = new ConfiguredProductSelector(
            			selectedCategories.toArray(new Category[selectedCategories.size()])
            	);
            	LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_refresh_ui"));
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel restores the spinner position saved at the last refresh, so the custom
                // entry does not stay selected.
                filterSpinner.setSelection(selectedFilterPosition);
            }
        });
    
        builder.show();
    }

    private class BasketLoadTask extends AsyncTask<String, Void, List<ShoppingSummary>> {
        private boolean softRefresh = false;
        private final SortOption<ShoppingSummary> sortOption;
        
        public BasketLoadTask(SortOption<ShoppingSummary> sortOption) {
            this.sortOption = sortOption;
        }
        
        public void setSoftRefresh(boolean softRefresh) {
        	this.softRefresh = softRefresh;
        }

        @Override
        protected List<ShoppingSummary> doInBackground(String... params) {
            return this.loadBasket(params);
        }

        @Override
        protected void onPostExecute(List<ShoppingSummary> result) {
            this.updateViews(result);
        }

        protected List<ShoppingSummary> loadBasket(String... params) {
        	// Starts from a copy of the current lines, which a soft refresh reuses as is, while a
        	// full refresh replaces it with lines rebuilt from the basket store.
        	List<ShoppingSummary> lines = new ArrayList<ShoppingSummary>(basketLines);
        	if (!this.softRefresh) {
                List<SelectionKey> selection = basketStore.getItems(new AlertQuery());
                lines = this.buildBasketLines(selection);
        	}
        	
            // The adapter receives the current shops on every load, whether soft or full.
            basketAdapter.setShops(shopStore.getShops());

            // Sorts a new list and only then hands it to basketLines, so the UI thread never reads
            // the fragment's copy while it changes, and that copy stays in the displayed order.
            Collections.sort(lines, this.sortOption.getComparator());
            basketLines = lines;

            return lines;
        }

        protected synchronized void updateViews(List<ShoppingSummary> summaries) {
            // The task can finish after the fragment is detached; in that case nothing is updated,
            // because getString and the views need an attached fragment.
            if (isAdded()) {
            	filterSpinner.setEnabled(summaries.size() > 1);
            	sortSpinner.setEnabled(summaries.size() > 1);
            
                this.updateFilters(summaries);
                this.updateBasketGroups(summaries);
                this.updateTotal(summaries);
            }
        }

		private List<ShoppingSummary> buildBasketLines(List<SelectionKey> selection) {
			List<ShoppingSummary> lines = new ArrayList<ShoppingSummary>();
			
			for (SelectionKey key : selection) {
				Product product = shopStore.getProduct(key.getProductId());
				// When a basket entry's product no longer exists, the basket entries for that
				// product are deleted from this background thread and no line is made for it.
				if (product == null) {
					// skip and delete
					basketStore.deleteByProduct(key.getProductId().longValue());
					continue;
				}
				
				HistoryQuery itemsQuery = new HistoryQuery();
				itemsQuery.setProductId(product.getId());
				// Each line carries the product's full price history, and activeFilter picks the
				// single price that is shown and counted in the total; the sort and total code
				// treat that pick as possibly null.
				List<ShoppingItem> items = shopStore.getPrices(itemsQuery);
				
				ShoppingItem summary = activeFilter.select(items);
				ShoppingSummary line = new ShoppingSummary(key, product, items, summary);
				lines.add(line);
			}
			
			return lines;
		}

        private void updateFilters(List<ShoppingSummary> summaries) {
            filterOptions.clear();
            // The latest-per-product option always comes first. Shop options and the custom entry
            // are added only when topCategories, limited to 3, returns more than one shop; for
            // example, a basket priced at a single shop offers just the first option.
            filterOptions.add(new UnitOption(getString(R.string.filter_item_top), new LatestPerProductSelector()));
            List<Category> topShops = ShoppingSummary.topCategories(summaries, shopStore.getShops(), 3);
            if (topShops.size() > 1) {
                for (Category shop : topShops) {
                    filterOptions.add(new UnitOption(shop.getName(), new ConfiguredProductSelector(shop)));
                }
                filterOptions.add(new UnitOption(getString(R.string.filter_item_custom), null));
            }
            filterAdapter.notifyDataSetChanged();
        }

        private void updateBasketGroups(List<ShoppingSummary> summaries) {
            basketAdapter.clear();
            // Remaining lines are added before bought ones, so unpurchased items appear first;
            // with no lines, no group is added and the empty view shows.
            if (summaries.size() > 0) {
                BasketAdapter.BasketGroup bought = new BasketAdapter.BasketGroup(getString(R.string.shopping_basket_bought));
                BasketAdapter.BasketGroup remaining = new BasketAdapter.BasketGroup(getString(R.string.shopping_basket_remaining));
                for (ShoppingSummary item : summaries) {
                    if (item.getKey().isSelected()) {
                        bought.addLine(item);
                    } else {
                        remaining.addLine(item);
                    }
                }
                basketAdapter.addGroup(remaining);
                basketAdapter.addGroup(bought);
            }
            // Every group is expanded because group clicks are swallowed, which leaves no way to
            // open a collapsed group.
            for (int g = 0; g < basketAdapter.getGroupCount(); g += 1) {
                listView.expandGroup(g);
            }
            basketAdapter.notifyDataSetChanged();
        }

        private void updateTotal(List<ShoppingSummary> summaries) {
            BigDecimal total = BigDecimal.ZERO;
            for (ShoppingSummary item : summaries) {
                SelectionKey key = item.getKey();
                // Only unbought lines with a chosen price count: remaining lines of 1.20 × 2 and
                // 3.00 × 1 give 5.40, while bought lines and lines with no price add nothing.
                if (!key.isSelected()) {
                    ShoppingItem summary = item.getItem();
                    total = summary != null
                        ? total.add(summary.getPrice().multiply(new BigDecimal(key.getQuantity())))
                        : total;
                }
            }

            // The total is formatted for the locale held in the locale preferences.
            totalAmountView.setText(FormatUtils.formatCurrency(currencySettings.getLocale(), total));
        }
    }

}
