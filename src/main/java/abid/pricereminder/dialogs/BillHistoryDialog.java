/*
 * Shows a two-step wizard dialog for adding or editing one history entry of a bill. The bill id
 * always comes from the arguments, while a history id is present only in edit mode. The entry is
 * loaded (or created empty) and given to both steps. The first positive click advances from step
 * one and relabels the button to save. The final click copies both steps into the entry, ties it
 * to the bill, stores it and broadcasts a UI refresh.
 */
package abid.pricereminder.dialogs;

import abid.pricereminder.R;
import abid.pricereminder.data.PriceDao;
import abid.pricereminder.data.DateRange;
import abid.pricereminder.data.database.BillDao;
import abid.pricereminder.model.PriceEntry;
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

public class BillHistoryDialog extends DialogFragment {
    /**
     * Assigned in onCreateDialog before loadHistory uses it; also used by the save handler.
     */
    private PriceDao billHistoryDao;

    /**
     * Steps are added in display order: step one, then step two.
     */
    private WizardNavigator stepController = new WizardNavigator();

    /**
     * Add mode: no history id is put into the arguments, so onCreateDialog reads the -1 default.
     */
    public static void show(final FragmentManager manager, final long reminderId) {
        showWithHistoryId(manager, reminderId, null);
    }

    public static void showWithHistoryId(final FragmentManager manager, final long reminderId, final Long historyId) {
        Bundle arguments = new Bundle();
        arguments.putLong("dialog.bill_id_key", reminderId);
        // A null historyId leaves the key out entirely, which onCreateDialog treats as add mode.
        if (historyId != null) {
            arguments.putLong("dialog.bill_history_id_key", historyId);
        }

        BillHistoryDialog dialog = new BillHistoryDialog();
        dialog.setArguments(arguments);
        dialog.setCancelable(false);
        dialog.show(manager, "dialog_add_bill_history");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        billHistoryDao = new BillDao(getActivity());

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_form_history, null);

        // Read without a default, so a missing key gives Bundle's default of 0.
        final long reminderId = getArguments().getLong("dialog.bill_id_key");
        long historyId = getArguments().getLong("dialog.bill_history_id_key", -1L);

        boolean isEditMode = historyId != -1;

        // Final because the click handler fills and saves this same instance.
        final PriceEntry billHistory = loadHistory(historyId);

        BillHistoryDialogStepOneView historyStepOne = (BillHistoryDialogStepOneView) rootView.findViewById(R.id.history_step1);
        stepController.addStep(historyStepOne);

        BillHistoryDialogStepTwoView historyStepTwo = (BillHistoryDialogStepTwoView) rootView.findViewById(R.id.history_step2);
        stepController.addStep(historyStepTwo);

        // Both steps receive the same entry so that in edit mode they show its stored values.
        for (final WizardStep step : stepController.getSteps()) {
            step.setDataAnimated(billHistory, -1L, isEditMode);
        }

        // The positive button starts as "next" because there are two steps, and is relabelled to
        // save when the last step is reached.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setCancelable(false)
                .setPositiveButton(R.string.button_next, null)
                .setNegativeButton(R.string.button_cancel, null)
                .create();

        // The positive click listener is attached after show, when getButton returns the button.
        // Overriding it stops the automatic dismiss, so invalid input keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trace: on the first valid click, step one is reset and the navigator
                        // moves to step two, and the label changes to save. A second valid click
                        // reaches the save branch.
                        WizardStep currentStep = stepController.getCurrentStep();
                        if (currentStep.isValid()) {
                            currentStep.reset();
                            if (!stepController.isLastStep()) {
                                stepController.nextStep();
                                if (stepController.isLastStep()) {
                                    positiveButton.setText(R.string.button_save);
                                }
                            } else {
                                // Each step copies its fields into the shared entry.
                                for (WizardStep step : stepController.getSteps()) {
                                    step.setData(billHistory);
                                }

                                // The entry is linked to its bill right before saving. This
                                // overrides any bill id the steps wrote.
                                billHistory.setBillId(reminderId);

                                billHistoryDao.saveBillHistory(billHistory);
                                // Other screens listening on the local broadcast manager for this
                                // action can reload after the save.
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_refresh_ui"));

                                dialog.dismiss();
                            }
                        }
                    }
                });

            }
        });
        return dialog;
    }

    /**
     * Looks the entry up by history id through a DateRange query; when the DAO returns null, for
     * example with -1 in add mode, an empty PriceEntry is returned instead.
     */
    private PriceEntry loadHistory(final long historyId) {
        DateRange range = new DateRange();
        range.setHistoryId(historyId);
        PriceEntry billHistory = billHistoryDao.getBillHistory(range);
        if (billHistory == null) billHistory = new PriceEntry();
        return billHistory;
    }
}
