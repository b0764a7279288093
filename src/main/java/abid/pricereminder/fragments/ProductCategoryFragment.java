package abid.pricereminder.fragments;

import abid.pricereminder.ProductDetailActivity;
import abid.pricereminder.R;
import abid.pricereminder.adapter.CategoryAdapter;
import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.HistoryQuery;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Category;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.purchase.LatestPerProductSelector;
import abid.pricereminder.purchase.ProductSelector;
import abid.pricereminder.views.IndexableListView;
import abid.pricereminder.views.OverlayView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Displays the product and latest price information for the given category ID.
 */
public class ProductCategoryFragment extends RefreshableFragment {

    private ProductStore productRepository;
    private List<Product> products;

    /** Component for displaying products in given category. */
    private IndexableListView productList;
    /** Shops of the products' prices, by id. */
    private LongSparseArray<Category> categories;
    /** Class for selecting a price from all prices for a product. */
    private ProductSelector priceSelector = new LatestPerProductSelector();

    /**
     * Creates a new instance of this fragment.
     */
    public ProductCategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retrieve category ID
        Bundle arguments = getArguments();
        // Requires arguments holding "item_id"; here it identifies the category.
        long categoryId = arguments.getLong("item_id");

        // retrieve products for the given category
        productRepository = new ProductStore(getActivity());
        AlertRecord filter = new AlertRecord();
        filter.setCategoryId(categoryId);
        // Products and shops are loaded once here; onRefresh is empty, so later broadcasts never
        // update this list.
        products = productRepository.getProducts(filter);

        // store known categories for prices
        categories = productRepository.getShops();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // build the view for this fragment
        return new OverlayView(getActivity(), "overlay_product_category", R.layout.fragment_category,
                R.layout.overlay_product_category);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        List<CategoryItem> categoryItems = new ArrayList<>();

        for (Product product : products) {
            // get prices for this product
            HistoryQuery filter = new HistoryQuery();
            filter.setProductId(product.getId());
            List<ShoppingItem> prices = productRepository.getPrices(filter);

            // get category price information
            ShoppingItem price = priceSelector.select(prices);
            String category = null;

            if (price != null) {
                // Every shop ID on a price must be present in the shops map, or get returns null
                // and this throws.
                category = categories.get(price.getShopId()).getName();
            }

            // store as single item
            categoryItems.add(new CategoryItem(product, price, category));
        }

        // sort list by cost of item ascending
        Collections.sort(categoryItems);

        // initialise scrolling list
        this.productList =
                (IndexableListView) view.findViewById(R.id.category_products);
        productList.setItemsCanFocus(true);
        productList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        productList.setFastScrollEnabled(true);

        // initialise adapter
        CategoryAdapter adapter =
                new CategoryAdapter(getActivity(), R.layout.list_item_category_product, categoryItems);
        productList.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener is set in onStart because productList is only assigned in onViewCreated.
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // get currently selected product
                Product product =
                        ((CategoryItem)productList.getItemAtPosition(position)).getProduct();

                // launch product detail screen
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra("item_id", product.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResetInterface(Intent intent) {
        // nothing extra to reset in UI here
    }

    @Override
    public void onRefresh(Intent intent) {
    }

    /**
     * Used as a raw Comparable, so comparing against any other type throws ClassCastException.
     */
    public static class CategoryItem implements Comparable {

        private Product product;
        private ShoppingItem price;
        private String categoryName;

        @Override
        public int compareTo(Object another) {
            return compareByName((CategoryItem)another);
        }

        /**
         * Creates a new instance of this class.
         * @param product product information
         * @param price price information
         * @param shopName the name of the shop for the price information
         */
        public CategoryItem(Product product, ShoppingItem price, String shopName) {
            this.product = product;
            this.price = price;
            this.categoryName = shopName;
        }

        public Product getProduct() {
            return product;
        }

        public ShoppingItem getPrice() {
            return price;
        }

        public String getCategoryName() {
            return categoryName;
        }

        /**
         * Despite the name, this compares unit prices. Items without a price sort after those with
         * one, and compare equal to each other.
         */
        public int compareByName(CategoryItem other) {
            if (price == null || other.getPrice() == null) {
                return price == null ? (other.getPrice() == null ? 0 : 1) : -1;
            } else {
                int result = price.computeUnitPrice().compareTo(other.getPrice().computeUnitPrice());
                return result;
            }
        }
    }
}
