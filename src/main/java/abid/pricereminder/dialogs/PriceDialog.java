/*
 * Shows a two-step wizard for recording or editing a price of one product, optionally preceded by
 * an overlay that the user confirms first. While the overlay is visible the buttons read yes/no.
 * The first positive click hides it and switches to next/cancel without touching the steps. After
 * that, each valid click advances a step, and the last one copies both steps into the price. That
 * final click then sets its product id and a modified time when editing, saves it, broadcasts a
 * refresh and runs the listener.
 */
package abid.pricereminder.dialogs;

import abid.pricereminder.R;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.HistoryQuery;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Product;
import abid.pricereminder.model.ShoppingItem;
import abid.pricereminder.utils.Callback;
import abid.pricereminder.utils.NoOpCallback;
import abid.pricereminder.utils.WizardNavigator;
import abid.pricereminder.utils.WizardStep;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PriceDialog extends DialogFragment {

    /**
     * Created in onCreateDialog before loadPrice reads prices through it.
     */
    private AppDao priceRepository;

    private WizardNavigator stepController = new WizardNavigator();

    /**
     * Do-nothing default so the save handler can call run() even when no callback was set.
     */
    private Callback listener = new NoOpCallback();

    private PriceDialogStepOneView stepOneView;
    private PriceDialogStepTwoView stepTwoView;

    /**
     * Full-size cover shown over the form when the overlay flag is set; its visibility also
     * decides the button labels and what a positive click does.
     */
    private View overlayView;

    private ImageView imageView;

    /**
     * Opens the dialog for a product with the overlay enabled and no price id, so it starts in add
     * mode.
     */
    public static void show(final Product product, final FragmentManager manager) {
        Bundle arguments = new Bundle();
        arguments.putLong("dialog.product_id_key", product.getId());
        arguments.putBoolean("dialog.overlay_enabled_key", true);

        PriceDialog dialog = new PriceDialog();
        dialog.setArguments(arguments);
        dialog.setCancelable(false);
        dialog.show(manager, "dialog_add_price");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        priceRepository = new ProductStore(getActivity());
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_form_price, null);

        final long productId = getArguments().getLong("dialog.product_id_key");
        // No price id key means -1, which makes loadPrice return a new ShoppingItem.
        final long priceId = getArguments().getLong("dialog.price_id_key", -1L);
        boolean isOverlayEnabled = getArguments().getBoolean("dialog.overlay_enabled_key", false);
        boolean isEditMode = priceId != -1;

        final ShoppingItem price = loadPrice(priceId);

        overlayView = rootView.findViewById(R.id.price_overlay);
        overlayView.setVisibility(isOverlayEnabled ? View.VISIBLE : View.GONE);

        //get the height of this view after layout has completed
        final View finalRootView = rootView;
        // Height is zero until layout has run, so the height is read in a posted runnable. The
        // overlay then gets at least the form's height and covers it.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                overlayView.setMinimumHeight(finalRootView.getHeight());
            }
        });

        imageView = (ImageView) rootView.findViewById(R.id.price_product_picture);
        // The product picture is a file in the app's files directory named after the product id;
        // it is shown only if that file exists.
        File image = new File(getActivity().getFilesDir(), String.valueOf(productId));
        if (image.exists()) {
            Picasso.with(getActivity()).load(image).into(imageView);
        }

        stepOneView = (PriceDialogStepOneView) rootView.findViewById(R.id.price_detail_step1);
        stepController.addStep(stepOneView);

        stepTwoView = (PriceDialogStepTwoView) rootView.findViewById(R.id.price_detail_step2);
        stepController.addStep(stepTwoView);

        // Both steps get the same price plus the product id; in edit mode they show its stored
        // values.
        for (WizardStep step : stepController.getSteps()) {
            step.setDataAnimated(price, productId, isEditMode);
        }

        // Labels follow the overlay. With the overlay visible the negative button reads "no", and
        // since it keeps the default handler, tapping it just dismisses the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setCancelable(false)
                .setPositiveButton(overlayView.getVisibility() == View.VISIBLE ? R.string.button_yes : R.string.button_next, null)
                .setNegativeButton(overlayView.getVisibility() == View.VISIBLE ? R.string.button_no : R.string.button_cancel, null)
                .create();

        // The positive listener is set after show, when the button exists. Overriding it stops the
        // automatic dismiss, so the dialog stays open between steps and on invalid input.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // First click with the overlay showing only hides it and switches the
                        // labels to next and cancel; the wizard steps are untouched until the next
                        // click.
                        if (overlayView.getVisibility() == View.VISIBLE) {
                            overlayView.setVisibility(View.GONE);
                            positiveButton.setText(R.string.button_next);
                            negativeButton.setText(R.string.button_cancel);
                        } else {
                            WizardStep currentStep = stepController.getCurrentStep();
                            if (currentStep.isValid()) {
                                currentStep.reset();
                                if (!stepController.isLastStep()) {
                                    stepController.nextStep();
                                    if (stepController.isLastStep()) {
                                        positiveButton.setText(R.string.button_save);
                                    }
                                } else {
                                    // Both steps write their fields into the shared price before
                                    // it is saved.
                                    for (WizardStep step : stepController.getSteps()) {
                                        step.setData(price);
                                    }

                                    // The product id from the arguments is set after the steps, so
                                    // it wins over anything they wrote.
                                    price.setProductId(productId);

                                    // A non-null id means a stored price. Only then is a new
                                    // modified time in milliseconds recorded.
                                    boolean isEditMode = price.getId() != null;
                                    if (isEditMode) {
                                        price.setDateModified(System.currentTimeMillis());
                                    }

                                    priceRepository.savePrice(price);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_refresh_ui"));

                                    // Runs after the save and the refresh broadcast, just before
                                    // the dialog closes.
                                    listener.run();
                                    dialog.dismiss();
                                }
                            }
                        }
                    }
                });

            }
        });

        return dialog;
    }

    /**
     * Queries prices by id and uses the result only when exactly one row comes back. Zero or
     * several rows, such as a lookup with id -1, give a new ShoppingItem.
     */
    private ShoppingItem loadPrice(final long priceId) {
        HistoryQuery priceQuery = new HistoryQuery();
        priceQuery.setId(priceId);

        List<ShoppingItem> prices = priceRepository.getPrices(priceQuery);

        ShoppingItem price = prices.size() == 1 ? prices.get(0) : new ShoppingItem();

        return price;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }
}
