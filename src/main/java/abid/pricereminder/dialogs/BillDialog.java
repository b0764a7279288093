/*
 * Shows a one-step wizard dialog for adding or editing a bill, where a bill id of -1 means a new
 * bill. The dialog loads the bill (or starts an empty one), hands it to each wizard step, and on a
 * valid save copies the steps' input back into it. It then stores the bill, broadcasts a UI
 * refresh and notifies the listener. For a new bill, that listener opens the history dialog for
 * the saved bill.
 */
package abid.pricereminder.dialogs;

import abid.pricereminder.R;
import abid.pricereminder.data.PriceDao;
import abid.pricereminder.data.database.BillDao;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.utils.WizardNavigator;
import abid.pricereminder.utils.WizardStep;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class BillDialog extends BaseDialogFragment {

    /**
     * Created in onCreateDialog before loadBill runs, because loadBill reads through it; the save
     * handler uses it again.
     */
    private PriceDao billDao;

    /**
     * Holds the wizard steps in the order they are added; the positive button's handler asks it
     * for the current step and whether it is the last one.
     */
    private WizardNavigator stepController = new WizardNavigator();
    private BillDialogStepOneView billStepOneView;

    /**
     * Starts as a do-nothing listener so the save handler can call it without a null check when no
     * listener was set.
     */
    private BillSavedListener listener = new NoOpBillListener();

    public interface BillSavedListener {
        void onBillSaved(Reminder reminder);
    }

    /**
     * Default listener that ignores saved bills.
     */
    public class NoOpBillListener implements BillSavedListener {
        @Override
        public void onBillSaved(Reminder reminder) {

        }
    }

    public BillDialog() {
    }

    /**
     * Opens the dialog in add mode by passing the -1 sentinel as the bill id.
     */
    public static void show(final FragmentManager manager) {

        showWithBillId(manager, -1L);
    }

    /**
     * The id goes into the fragment arguments, where onCreateDialog reads it back with the same
     * key and -1 default. In edit mode no listener is set, so the default no-op listener stays in
     * place.
     */
    public static void showWithBillId(final FragmentManager manager, long reminderId) {
        boolean isEditMode = reminderId != -1;
        Bundle arguments = new Bundle();
        arguments.putLong("dialog.bill_id_key", reminderId);

        BillDialog dialog = new BillDialog();
        dialog.setCancelable(false);
        dialog.setArguments(arguments);
        if (!isEditMode) {
            // a newly added bill continues straight to its first history entry
            dialog.setListener(new BillSavedListener() {
                @Override
                public void onBillSaved(Reminder reminder) {
                    BillHistoryDialog.show(manager, reminder.getId());
                }
            });
        }
        dialog.show(manager, "dialog_add_bill");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        billDao = new BillDao(getActivity());
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_form_bill, null);

        // A missing key falls back to -1, which is the same as add mode.
        long reminderId = getArguments().getLong("dialog.bill_id_key", -1L);
        boolean isEditMode = reminderId != -1;

        // Final so the click handler below can read it; the same instance is filled by the steps
        // and then saved.
        final Reminder bill = loadBill(reminderId);

        billStepOneView = (BillDialogStepOneView) rootView.findViewById(R.id.bill_step1);
        stepController.addStep(billStepOneView);
        // Each step gets the loaded bill so it can show existing values in edit mode; -1 is passed
        // as the step's id argument.
        for (final WizardStep step : stepController.getSteps()) {
            step.setDataAnimated(bill, -1L, isEditMode);
        }

        // A null listener on the buttons keeps the AlertDialog's default click behaviour; the
        // positive button is given its own listener once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setCancelable(false)
                .setPositiveButton(R.string.button_save, null)
                .setNegativeButton(R.string.button_cancel, null)
                .create();

        // Buttons only exist after the dialog is shown, so the handler is attached here. A
        // listener set directly on the button replaces the automatic dismiss, which keeps the
        // dialog open when validation fails.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WizardStep currentStep = stepController.getCurrentStep();
                        if (currentStep.isValid()) {
                            // An invalid step leaves everything unchanged and the dialog stays
                            // open.
                            currentStep.reset();
                            if (!stepController.isLastStep()) {
                                stepController.nextStep();
                                if (stepController.isLastStep()) {
                                    positiveButton.setText(R.string.button_save);
                                }
                            } else {
                                // Every step writes its fields into the shared bill before it is
                                // saved.
                                for (WizardStep step : stepController.getSteps()) {
                                    step.setData(bill);
                                }

                                trackEvent("BillDialog", bill.getName());

                                billDao.saveBill(bill);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_refresh_ui"));
                                // Called after saveBill, so a listener that reads the bill's id
                                // sees whatever id it holds after saving.
                                listener.onBillSaved(bill);
                                dialog.dismiss();
                            }
                        }
                    }
                });

            }
        });

        return dialog;
    }

    public void setListener(BillSavedListener listener) {
        this.listener = listener;
    }

    /**
     * Falls back to a new, empty Reminder when the DAO returns null, for example in add mode with
     * id -1.
     */
    private Reminder loadBill(final long reminderId) {
        Reminder bill = billDao.loadBill(reminderId);
        if (bill == null) bill = new Reminder();
        return bill;
    }
}
