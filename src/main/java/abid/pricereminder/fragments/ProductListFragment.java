/*
 * Shows all products in a two-column grid grouped under full-width category headers, with a side
 * list of categories that scrolls the grid to a chosen one. onRefresh reads products and
 * categories from the data store, groups them, and flattens the groups into the items list. That
 * list is shared by the adapter and the span lookup. Two floating buttons start a barcode scan or
 * a manual add-product dialog, and both first need the camera permission. A scan result is looked
 * up in a background task: a found product opens its detail screen, and a miss opens the
 * add-product dialog with the barcode filled in. A long press offers adding a price, editing or
 * deleting a product.
 */
package abid.pricereminder.fragments;

import abid.pricereminder.Category;
import abid.pricereminder.CategoryActivity;
import abid.pricereminder.ProductDetailActivity;
import abid.pricereminder.R;
import abid.pricereminder.SimpleScannerActivity;
import abid.pricereminder.adapter.MenuCategoryAdapter;
import abid.pricereminder.adapter.ProductListAdapter;
import abid.pricereminder.adapter.ProductListAdapter.CategoryItem;
import abid.pricereminder.adapter.ProductListAdapter.ListItem;
import abid.pricereminder.adapter.ProductListAdapter.ProductItem;
import abid.pricereminder.adapter.SnappingGridLayoutManager;
import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.service.ChangeRecorder;
import abid.pricereminder.data.service.ChangeRecorderImpl;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.dialogs.PriceDialog;
import abid.pricereminder.dialogs.ProductDialog;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.Store;
import abid.pricereminder.purchase.ClientService;
import abid.pricereminder.purchase.DefaultClientService;
import abid.pricereminder.purchase.DefaultPurchaseGrouper;
import abid.pricereminder.utils.AnalyticsTracker;
import abid.pricereminder.utils.ProgressDialogTask;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductListFragment extends RefreshableFragment {

    /**
     * Used only for barcode lookups.
     */
    private ClientService clientService;
    private AppDao priceRepository;
    /**
     * Receives confirmed product deletions.
     */
    private ChangeRecorder changeRecorder;

    private MenuCategoryAdapter categoryAdapter;
    private ProductListAdapter productsAdapter;
    private RecyclerView productsRecycler;
    private ListView categoryList;
    private View emptyView;

    /**
     * Flat list of headers and products shared with the adapter and the span lookup; it is cleared
     * and refilled in place so both keep the same instance.
     */
    private List<ListItem> items = new ArrayList<>();

    public ProductListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clientService = new DefaultClientService(getActivity());
        priceRepository = new ProductStore(getActivity());
        changeRecorder = new ChangeRecorderImpl(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle args) {
        // Only inflates here; the views are wired up in onViewCreated.
        return inflater.inflate(R.layout.fragment_product_list, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup recycler views, array adapters and set empty views
        setupProductList(view);
        setupCategoryList(view);

        // Buttons to scan a barcode and to add a product.
        setupScanButtons(view);
    }

    private void setupProductList(View view) {
        emptyView = view.findViewById(R.id.products_list_empty);

        // Create adapter for the recycler and a grid layout manager in which category
        // headers span the full width.
        productsAdapter = new ProductListAdapter(getActivity(), items,  new ProductListAdapter.ProductListener() {
            @Override
            public void onProductClick(Object product) {
                // Display product or category depending on item clicked
                if (product instanceof Product) {
                    // Clicks deliver either a Product, which opens its detail screen, or a Store,
                    // which opens that category; any other object is ignored.
                    ProductDetailActivity.launch(getActivity(), (Product)product);
                } else if (product instanceof Store){
                    CategoryActivity.launch(getActivity(), (Store) product);
                }
            }
            @Override
            public void onProductLongClick(final Product product) {
                showProductActions(product);
            }
        });

        // Two columns: products take one column each and headers take both.
        final SnappingGridLayoutManager layoutManager = new SnappingGridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For items [header, p1, p2, p3], the header fills a row, p1 and p2 share the next
                // row, and p3 starts a third.
                if (items.get(position) instanceof CategoryItem) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }


        });

        productsRecycler = (RecyclerView) view.findViewById(R.id.products_list);
        productsRecycler.setLayoutManager(layoutManager);
        // The recycler's size does not depend on its contents, so item changes do not trigger a
        // relayout of the recycler itself.
        productsRecycler.setHasFixedSize(true);
        productsRecycler.setAdapter(productsAdapter);
    }

    private void setupCategoryList(View view) {
        // Starts with an empty list; onRefresh fills it.
        categoryAdapter = new MenuCategoryAdapter(getActivity(), R.layout.list_item_filter_category, new ArrayList<Store>());
        categoryList = (ListView) view.findViewById(R.id.product_list_category_selector);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter contents, which include the "--" placeholder
                // when categories exist.
                Store category = categoryAdapter.getItem(position);
                scrollToCategory(category);
            }
        });
    }

    private void showAddProductDialog() {
        Bundle bundle = new Bundle();
        // An empty bundle opens the dialog without a barcode, unlike the scan-miss path in
        // searchByBarcode.
        ProductDialog.showDialog(getActivity(), getFragmentManager(), bundle);
        trackEvent("ProductListFragment", "dialog_price_type");
    }

    private void startBarcodeScan() {
        // Request code 299 is the one onActivityResult checks for the scan result.
        startActivityForResult(new Intent(getActivity(), SimpleScannerActivity.class), 299);
        trackEvent("ProductListFragment", "barcode_scan");
    }

    private void setupScanButtons(View view) {
        // Configure scan barcode button
        FloatingActionButton barcodeButton = (FloatingActionButton) view.findViewById(R.id.action_scan_barcode);
        barcodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Code 777 marks a scan; if the permission is not yet granted, the scan starts
                // later from onRequestPermissionsResult.
                if(requestCameraPermission(777)){
                    startBarcodeScan();
                }
            }
        });
        // Configure add product button
        FloatingActionButton addButton = (FloatingActionButton) view.findViewById(R.id.action_add_product);
        // The add button uses code 666 and is also gated by the camera permission; once it is
        // granted, the manual add dialog opens.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Prompt user to manually enter details for new product
                if(requestCameraPermission(666)){
                    showAddProductDialog();
                }
            }
        });
    }

    /**
     * Returns true only when the camera permission is already granted; otherwise it requests the
     * permission under reqType and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean requestCameraPermission(int reqType){
        boolean requestGranted = false;
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.CAMERA}, reqType);
        } else {
            requestGranted = true;
        }
        return requestGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // An empty grantResults (an interrupted request), a refusal, or any other request code
        // falls through to the denied branch and its toast.
        if (requestCode == 666 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            trackEvent("ProductListFragment", "Permission request granted ["+requestCode+"]");
            showAddProductDialog();
        } else if (requestCode == 777 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            trackEvent("ProductListFragment", "Permission request granted ["+requestCode+"]");
            startBarcodeScan();
        } else {
            trackEvent("ProductListFragment", "Permission request denied ["+requestCode+"]");
            // Notify user permissions denied
            Toast.makeText(getActivity(), getString(R.string.app_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; onViewCreated runs before onResume, so the adapters and views
        // exist by then.
        onRefresh(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handle scan barcode result
        if (requestCode == 299) {
            // The extras are read only for RESULT_OK, so a cancelled scan does nothing.
            if (resultCode == Activity.RESULT_OK) {
                String barcode = data.getStringExtra("SCAN_RESULT");
                String barcodeFormat = data.getStringExtra("SCAN_RESULT_FORMAT");
                searchByBarcode(barcode, barcodeFormat);
            }
        }
    }

    private void searchByBarcode(final String barcode, final String barcodeType) {
        new ProgressDialogTask<Object>(getActivity(), R.string.product_searching, true) {
            @Override
            protected Object doWork(String[] objects) {
                // Runs the client lookup as the task's background work.
                return lookupProduct(objects);
            }
            @Override
            protected void onPostExecute(Object product) {
                onProductFound((Product) product);
            }
            protected Product lookupProduct(String[] objects) {
                Product product = null;
                try {
                    // Find product based on the given barcode and barcode type;
                    product = clientService.findProduct(barcode.trim(), barcodeType.trim());
                } catch (Exception e) {
                    Log.e("ProductListFragment", "Error occurred whilst finding product", e);
                    AnalyticsTracker.trackException(getActivity(), e);
                }
                return product;
            }
            protected void onProductFound(Product product) {
                // The progress dialog is dismissed before either outcome is shown.
                dismissDialog();
                if (product != null) {
                    // Ask the other screens to refresh
                    Intent intent = new Intent("action_refresh_ui");
                    // Other screens listening for action_refresh_ui are asked to reload before the
                    // detail screen opens with the product's id under "item_id".
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    // Send user directly to the product detail view
                    Intent detailActivity = new Intent(getActivity(), ProductDetailActivity.class);
                    detailActivity.putExtra("item_id", product.getId());
                    startActivity(detailActivity);
                } else {
                    // Prompt user to manually enter details
                    Bundle bundle = new Bundle();
                    // Passes the scanned barcode and its format so the add-product dialog can be
                    // filled in.
                    bundle.putString("dialog.product.barcode.key", barcode);
                    bundle.putString("dialog.product.barcode_type.key", barcodeType);
                    ProductDialog.showDialog(getActivity(), getFragmentManager(), bundle);
                }
            }
        }.execute("");
    }

    private void scrollToCategory(Store category){
        // The adapter maps the category to its header position in items.
        int scrollToPosition = productsAdapter.positionOfCategory(category);
        productsRecycler.smoothScrollToPosition(scrollToPosition);
    }

    @Override
    public void onResetInterface(Intent intent) {
    }

    @Override
    public void onRefresh(Intent intent) {
        // Retrieve both categories and products from data store
        List<Product> products = priceRepository.getProducts(new AlertRecord());
        LongSparseArray<Store> categories = priceRepository.getCategories();
        // Group by category
        List<Category> groups = new DefaultPurchaseGrouper(categories).group(products);
        // Update recycler view with items to display
        items.clear();
        for(Category group: groups){
            // Create new category with name and id set correctly
            Store header = new Store();
            // Each header is a new Store copying the group's id and name, so CategoryItem always
            // wraps a Store.
            header.setId(group.id);
            header.setName(group.name);

            items.add(new CategoryItem(header));
            // Groups A(p1, p2) and B(p3) flatten to [A, p1, p2, B, p3], the layout the span lookup
            // expects.
            for(Product product: group.getProducts()){
                items.add(new ProductItem(product));
            }
        }
        productsAdapter.notifyDataSetChanged();
        // Update category list with items to display
        List<Store> sortedCategories = new ArrayList<>();
        for(int i=0; i < categories.size(); i++){
            sortedCategories.add(categories.valueAt(i));
        }
        // Orders the side list by Store's natural ordering, independently of the grid's group
        // order.
        Collections.sort(sortedCategories);
        categoryAdapter.clear();
        // The "--" entry is added first, only when there is at least one category, and no id is
        // set on it.
        if(sortedCategories.size()>0){
            // Create empty option at start of drop down of category names
            Store emptyStore = new Store();
            emptyStore.setName("--");
            categoryAdapter.add(emptyStore);
        }
        for(Store category: sortedCategories){
            categoryAdapter.add(category);
        }
        categoryAdapter.notifyDataSetChanged();
        // Show the empty view when there are no products
        if (products.size() > 0) {
            productsRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            productsRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers the list_product_actions entries: index 0 opens PriceDialog to add a price, index 1
     * opens ProductDialog to edit, and index 2 asks to confirm a delete.
     */
    private void showProductActions(final Product product) {
        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.product_dialog_action_title, product.getName()));
        builder.setItems(R.array.list_product_actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case(0):
                        Bundle bundle = new Bundle();
                        // The key strings differ between the price dialog and the product dialog,
                        // and each must match what its dialog reads.
                        bundle.putLong("dialog.product_id_key", product.getId());
                        PriceDialog priceDialog = new PriceDialog();
                        priceDialog.setArguments(bundle);
                        priceDialog.show(getActivity().getSupportFragmentManager(), "dialog_add_product_detail");
                        break;
                    case(1):
                        Bundle args = new Bundle();
                        args.putLong("dialog.product.id.key", product.getId());
                        ProductDialog productDialog = new ProductDialog();
                        productDialog.setArguments(args);
                        productDialog.show(getFragmentManager(), "dialog_amend_product");
                        break;
                    case(2):
                        confirmDeleteProduct(product);
                        break;
                }
            }
        });
        builder.show();
    }

    private void confirmDeleteProduct(final Product product) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getActivity().getString(R.string.product_dialog_delete_title, product.getName()));
        alert.setMessage(R.string.product_dialog_delete_message);
        alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Hands the product to the change recorder and then reloads this list directly,
                // without broadcasting to other screens.
                changeRecorder.recordProduct(product);
                onRefresh(null);
            }
        });
        alert.setNegativeButton(R.string.button_no, null);
        alert.show();
    }

}
