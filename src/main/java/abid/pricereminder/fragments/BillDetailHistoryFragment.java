/*
 * Shows the history entries of one bill in a RecyclerView, with a message in its place when there
 * are none; the bill ID comes from the fragment arguments. onRefresh loads the entries through the
 * DAO, sorts them, copies them into the list shared with the adapter and switches which view is
 * visible. It runs once the views exist, and again whenever the inherited refresh broadcast
 * arrives while the fragment is visible. Tapping an entry offers amend or delete. Amend opens a
 * history dialog; delete asks for confirmation, hands the entry to the bill recorder and
 * broadcasts the refresh action.
 */
package abid.pricereminder.fragments;

import abid.pricereminder.R;
import abid.pricereminder.adapter.BillHistoryAdapter;
import abid.pricereminder.data.DateRange;
import abid.pricereminder.data.PriceDao;
import abid.pricereminder.data.service.BillRecorder;
import abid.pricereminder.data.service.BillRecorderImpl;
import abid.pricereminder.data.database.BillDao;
import abid.pricereminder.dialogs.BillHistoryDialog;
import abid.pricereminder.model.PriceEntry;
import abid.pricereminder.utils.AnalyticsTracker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Displays bill amend history in a scrolling list.
 */
public class BillDetailHistoryFragment extends RefreshableFragment {

    /**
     * Declared as the PriceDao interface but backed by a BillDao; this class only calls
     * getBillHistories on it.
     */
    private PriceDao historyRepository;
    private BillRecorder billRecorder;

    /** ID of the current bill. */
    private long billId;
    private RecyclerView historyList;
    private View emptyView;
    private BillHistoryAdapter historyAdapter;
    /**
     * This same list object is handed to the adapter in onViewCreated; onRefresh only replaces its
     * contents and never reassigns the field.
     */
    private List<PriceEntry> historyItems = new ArrayList<>();

    /**
     * Creates a new instance of this fragment.
     */
    public BillDetailHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // repositories
        this.historyRepository = new BillDao(getActivity());
        this.billRecorder = new BillRecorderImpl(getActivity());

        // ID of bill being displayed
        Bundle arguments = getArguments();
        // Requires an arguments bundle, and a null bundle throws here; if "item_id" is absent,
        // Bundle.getLong yields 0.
        this.billId = arguments.getLong("item_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // build the view for this fragment
        View view = inflater.inflate(R.layout.fragment_bill_detail_history, container, false);
        return view;
    }

    /**
     * Runs after onCreateView. The empty view, the RecyclerView and the adapter must all be
     * assigned before the closing onRefresh(null) call, because onRefresh touches each of them;
     * the null intent is fine since onRefresh never reads it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initialise empty message view
        this.emptyView = view.findViewById(R.id.bill_detail_list_empty);

        // initialise adapter
        this.historyAdapter = new BillHistoryAdapter(getActivity(), historyItems,
                new BillHistoryAdapter.OnHistoryItemClickListener() {
                    // Called for a tapped row and opens the amend/delete menu for that entry.
                    @Override
                    public void onBillSelected(PriceEntry priceEntry) {
                        // handle selection
                        showItemActions(priceEntry);
                    }
        });

        // initialise list view
        this.historyList = (RecyclerView) view.findViewById(R.id.bill_detail_list);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyList.setHasFixedSize(true);
        historyList.setAdapter(historyAdapter);

        // display all bill amend information
        onRefresh(null);
    }

    /**
     * A broadcast carrying a true "action_reset_interface" extra is routed here instead of to
     * onRefresh, so it changes nothing in this fragment.
     */
    @Override
    public void onResetInterface(Intent intent) {
        // nothing extra to reset in UI here
    }

    @Override
    public void onRefresh(Intent intent) {
        // get all bill amend information for this bill
        DateRange range = new DateRange();
        // Only the bill ID is set on the range before the query.
        range.setBillId(billId);
        List<PriceEntry> billHistories = this.historyRepository.getBillHistories(range);
        // Sorted in place by PriceEntry's natural ordering before being copied into the shared
        // list.
        Collections.sort(billHistories);

        // display as list
        this.historyItems.clear();
        this.historyItems.addAll(billHistories);

        // adjust visibility of views
        if (historyItems.size() > 0) {
            historyList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            historyList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // show the list
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Menu indexes follow R.array.amend_delete_actions: 0 amends and 1 asks to delete; any other
     * index falls through the switch and does nothing.
     */
    private void showItemActions(final PriceEntry bill) {
        // display available actions
        AlertDialog.Builder actionsDialog = new AlertDialog.Builder(getActivity());
        actionsDialog.setItems(R.array.amend_delete_actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Passes both the bill ID and this entry's own ID to the history dialog.
                    case 0: // amend
                        // show bill dialog to edit end date
                        BillHistoryDialog.showWithHistoryId(getFragmentManager(), billId, bill.getId());

                        // track
                        AnalyticsTracker.trackEvent(getActivity(),
                                "BillDetailHistoryFragment", "history_edit");
                        break;
                    // This only opens the confirmation, so the delete event is tracked whether or
                    // not the user later confirms.
                    case 1: // delete
                        // confirm delete
                        confirmDelete(bill);

                        // track
                        AnalyticsTracker.trackEvent(getActivity(),
                                "BillDetailHistoryFragment", "history_delete");
                        break;
                }
            }
        });
        actionsDialog.show();
    }

    private void confirmDelete(final PriceEntry billHistory) {
        // display confirm dialog
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
        confirmDialog.setMessage(R.string.bill_history_dialog_delete_message);
        confirmDialog.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            // On Yes the entry goes to the bill recorder. The "action_refresh_ui" broadcast then
            // reaches every RefreshableFragment registered between onStart and onStop, and each
            // one refreshes if it is visible. This list updates through that path, not through a
            // direct onRefresh call.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // delete bill history item
                billRecorder.recordBillHistory(billHistory);

                // send broadcast message to refresh interfaces
                LocalBroadcastManager.getInstance(getActivity())
                        .sendBroadcast(new Intent("action_refresh_ui"));

                // track
                AnalyticsTracker.trackEvent(getActivity(),
                        "BillDetailHistoryFragment", "bill_history_delete_confirmed");
            }
        });
        // With no listener, No just closes the dialog and nothing is passed to the recorder.
        confirmDialog.setNegativeButton(R.string.button_no, null);
        confirmDialog.show();
    }
}
