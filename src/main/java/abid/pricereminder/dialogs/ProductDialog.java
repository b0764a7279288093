/*
 * Shows a form for creating or editing a product: name, brand, category, barcode and a square
 * picture. Arguments may carry a product id to edit, and a scanned barcode and its type; a barcode
 * argument also marks the product as not found and shows a notice. The picture comes from the
 * camera and the barcode from the scanner activity, and onActivityResult tells the two results
 * apart by request code. Saving checks the name, finds or creates the category by name, saves the
 * product and then its picture. It then broadcasts a refresh carrying the product, dismisses the
 * dialog and notifies the listener, which showDialog sets to open the price dialog.
 */
package abid.pricereminder.dialogs;

import static abid.pricereminder.utils.FormatUtils.isNotBlank;

import abid.pricereminder.R;
import abid.pricereminder.SimpleScannerActivity;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.NamedRef;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.data.service.BinaryWriter;
import abid.pricereminder.data.service.BinaryWriterImpl;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.Store;
import abid.pricereminder.utils.AnalyticsTracker;
import abid.pricereminder.utils.BitmapEncoder;
import abid.pricereminder.utils.FormatUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductDialog extends BaseDialogFragment {
    /**
     * Starts as a new product and is replaced by the stored one when a product id is passed.
     */
    private Product product = new Product();
    /**
     * True only when a barcode argument was given; it shows the not-found notice and picks the
     * analytics events for cancel and save.
     */
    private boolean notFound;
    private AppDao productRepository;
    /**
     * Categories keyed by id, loaded once in onCreateDialog; used to show the current category's
     * name and to fill the autocomplete list.
     */
    private LongSparseArray<Store> categories;
    private ProductSavedListener listener = new NoOpProductListener();
    private TextView barcodeText;
    /**
     * Working barcode and type, seeded from the product or arguments and replaced by a scan
     * result; these, not the text view, are what gets saved.
     */
    private String barcode;
    private String barcodeType;
    private ImageView pictureView;
    /**
     * Set only by a camera result; when it stays null, saving writes no picture.
     */
    private Bitmap bitmap;
    private TextView overlayText;
    private AutoCompleteTextView categoryEdit;
    private EditText nameEdit;
    private EditText brandEdit;
    private BinaryWriter imageStore;

    public interface ProductSavedListener {
        void onProductSaved(Product product);
    }

    /**
     * Default listener that ignores saved products.
     */
    public class NoOpProductListener implements ProductSavedListener {
        @Override
        public void onProductSaved(Product product) {
        }
    }

    /**
     * Opens the dialog with a listener that, after a save, opens the price dialog for the saved
     * product and logs an analytics event.
     */
    public static void showDialog(final Context context, final FragmentManager manager, Bundle arguments) {
        ProductDialog dialog = new ProductDialog();
        dialog.setCancelable(false);
        dialog.setArguments(arguments);
        dialog.setListener(new ProductSavedListener() {
            @Override
            public void onProductSaved(Product product) {
                PriceDialog.show(product, manager);
                AnalyticsTracker.trackEvent(context, "ProductDialog", "add_price");
            }
        });
        dialog.show(manager, "dialog_add_product");
    }
    public ProductDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        productRepository = new ProductStore(getActivity());
        categories = productRepository.getCategories();

        imageStore = new BinaryWriterImpl(getActivity());

        // Without arguments the dialog starts from an empty product in add mode.
        if (getArguments() != null) {
            long productId = getArguments().getLong("dialog.product.id.key", -1);
            if (productId != -1) {
                product = productRepository.getProduct(productId);
                barcode = product.getBarcode();
                barcodeType = product.getBarcodeType();
            }

            // A barcode argument overrides the edited product's barcode and marks the product as
            // not found, even when a product id was also given.
            String barcodeValue = getArguments().getString("dialog.product.barcode.key");
            if (isNotBlank(barcodeValue)) {
                notFound = true;
                barcode = barcodeValue;
                product.setBarcode(barcodeValue);
            }

            String barcodeTypeValue = getArguments().getString("dialog.product.barcode_type.key");
            if (isNotBlank(barcodeTypeValue)) {
                barcodeType = barcodeTypeValue;
                product.setBarcodeType(barcodeTypeValue);
            }
        }

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_form_product, null);

        View notFoundLayout = rootView.findViewById(R.id.product_not_found);
        notFoundLayout.setVisibility(notFound ? View.VISIBLE : View.GONE);

        nameEdit = (EditText) rootView.findViewById(R.id.product_name);
        if (isNotBlank(product.getName())) {
            nameEdit.setText(product.getName());
            nameEdit.setSelection(nameEdit.getText().length());
        }

        brandEdit = (EditText) rootView.findViewById(R.id.product_brand);
        if (isNotBlank(product.getBrand())) {
            brandEdit.setText(product.getBrand());
            brandEdit.setSelection(brandEdit.getText().length());
        }

        // The picture file is named after the product id, the same naming PriceDialog reads from.
        File image = new File(getActivity().getFilesDir(), String.valueOf(product.getId()));

        overlayText = (TextView) rootView.findViewById(R.id.product_picture_overlay);
        // The edit hint over the picture is shown only when a stored picture exists or after a new
        // capture.
        overlayText.setVisibility(image.exists() ? View.VISIBLE : View.GONE);
        overlayText.setText(R.string.product_edit_image);

        pictureView = (ImageView) rootView.findViewById(R.id.product_picture);
        if (image.exists()) {
            pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Picasso.with(getActivity()).load(image).into(pictureView);
        }
        // Tapping the picture starts the camera with request code 100. Without a camera feature a
        // toast is shown instead, and nothing is launched.
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasCamera(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.app_no_camera), Toast.LENGTH_SHORT).show();
                } else {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, 100);
                }
            }
        });

        // The current category name is filled in only when the product has a category id.
        categoryEdit = (AutoCompleteTextView) rootView.findViewById(R.id.product_category);
        if (product.getCategoryId() != null) {
            // The category list can lack this category id, so the field falls back to empty text.
            Store category = categories.get(product.getCategoryId());
            categoryEdit.setText(category != null ? category.getName() : "");
        }

        // Names are collected in the sparse array's index order to feed the autocomplete
        // suggestions.
        List<String> categoryNames = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            categoryNames.add(categories.valueAt(i).getName());
        }
        categoryEdit.setThreshold(1);//will start working from first character
        categoryEdit.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, categoryNames));

        barcodeText = (TextView) rootView.findViewById(R.id.product_barcode);
        if (isNotBlank(product.getBarcode())) {
            barcodeText.setText(product.getBarcode());
        }
        // Tapping the barcode starts the scanner activity with request code 200; the result comes
        // back through onActivityResult.
        barcodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SimpleScannerActivity.class);
                startActivityForResult(intent, 200);
            }
        });

        // Buttons start with null listeners and get their own handlers once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setCancelable(false)
                .setPositiveButton(R.string.button_save, null)
                .setNegativeButton(R.string.button_cancel, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                // Cancel is overridden only so that cancelling a not-found product can be tracked
                // before the dialog closes.
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (notFound) {
                            trackEvent("ProductDialog", "product_not_found_cancelled");
                        }
                        dialog.dismiss();
                    }
                });
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Replacing the default handler keeps the dialog open while the name is blank,
                // because only the success path calls dismiss.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validateName()) {
                            String name = FormatUtils.textOf(nameEdit);
                            String brand = FormatUtils.textOf(brandEdit);

                            String categoryName = FormatUtils.textOf(categoryEdit);
                            // A non-blank category name is looked up by name and created when no
                            // match is found, so typing a new name adds a category. The id is read
                            // after saveCategory. A blank field clears the product's category.
                            if (isNotBlank(categoryName)) {
                                trackEvent("ProductDialog", "Category: "+categoryName);
                                NamedRef ref = new NamedRef();
                                ref.setName(categoryName);
                                Store category = productRepository.getCategory(ref);
                                if (category == null) {
                                    category = new Store();
                                    category.setName(categoryName);
                                    productRepository.saveCategory(category);
                                }
                                product.setCategoryId(category.getId());
                            } else {
                                product.setCategoryId(null);
                            }

                            product.setName(name);
                            product.setBrand(brand);
                            // Barcode and type are trimmed, and a null value stays null.
                            product.setBarcode(barcode == null ? barcode : barcode.trim());
                            product.setBarcodeType(barcodeType == null ? barcodeType : barcodeType.trim());

                            // The product is saved before the picture is written, and writeFile
                            // receives the product itself.
                            productRepository.saveProduct(product);

                            final Bitmap bitmap = getBitmap();
                            if (bitmap != null) {
                                byte[] imageBytes = BitmapEncoder.encode(bitmap);
                                trackEvent("ProductDialog", bitmap.getWidth()+"x"+bitmap.getHeight());
                                trackEvent("ProductDialog", "Size: "+imageBytes.length);

                                File imageFile = imageStore.writeFile(product, imageBytes);

                                // Clears Picasso's cached copy of this file so later loads show
                                // the new picture rather than the old one.
                                Picasso.with(getActivity()).invalidate(imageFile);
                            }

                            Intent refreshIntent = new Intent("action_refresh_ui");
                            // The refresh broadcast carries the saved product under the key
                            // product_item.
                            refreshIntent.putExtra("product_item", product);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(refreshIntent);

                            // The dialog is dismissed before the listener runs, so the price
                            // dialog opened by showDialog's listener follows a closed form.
                            dialog.dismiss();

                            if (notFound) {
                                trackEvent("ProductDialog", "product_not_found_added");
                            }

                            listener.onProductSaved(product);
                        }
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Returns false and shows a required-field error on the name field when the trimmed text is
     * blank; the other fields are not checked.
     */
    private boolean validateName() {
        boolean isValid = true;
        String name = FormatUtils.textOf(nameEdit);
        if (!isNotBlank(name)) {
            nameEdit.setError(getString(R.string.field_text_required));
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results or results without an intent are ignored, leaving the picture and
        // barcode unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 100) {
                // The camera returns its image in the data extra; it is cropped to a square before
                // it is shown and kept for saving.
                bitmap = (Bitmap) data.getExtras().get("data");
                bitmap = cropToSquare(bitmap);
                pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                pictureView.setImageBitmap(bitmap);
                overlayText.setVisibility(View.VISIBLE);
            } else if (requestCode == 200) {
                // The scan result and its format replace the working barcode fields, which are
                // saved on the next valid save.
                barcode = data.getStringExtra("SCAN_RESULT");
                barcodeType = data.getStringExtra("SCAN_RESULT_FORMAT");
                barcodeText.setText(barcode);
            }
        }
    }
    public Bitmap getBitmap() {
        return bitmap;
    }

    private boolean hasCamera(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Cuts a centred square whose side is the shorter edge. Example: 320x240 gives x = 160 - 120 =
     * 40, y = 0, side 240. A portrait 240x320 gives x = 0, y = 40, side 240. The matrix scale of
     * 1.0 keeps the size unchanged.
     */
    private Bitmap cropToSquare(Bitmap bitmap) {
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(1.0f, 1.0f);

        return width >= height
                ? Bitmap.createBitmap(bitmap, width / 2 - height / 2, 0, height, height, matrix, true)
                : Bitmap.createBitmap(bitmap, 0, height / 2 - width / 2, width, width, matrix, true);
    }

    public void setListener(ProductSavedListener listener) {
        this.listener = listener;
    }
}
