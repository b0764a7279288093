package abid.pricereminder.fragments;

import abid.pricereminder.BillDetailActivity;
import abid.pricereminder.R;
import abid.pricereminder.adapter.BillAdapter;
import abid.pricereminder.data.PriceDao;
import abid.pricereminder.data.service.BillRecorder;
import abid.pricereminder.data.service.BillRecorderImpl;
import abid.pricereminder.data.database.BillDao;
import abid.pricereminder.dialogs.BillDialog;
import abid.pricereminder.model.Reminder;
import abid.pricereminder.model.RepeatType;
import abid.pricereminder.views.DividerItemDecoration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Displays a list of bills in a scrolling list.
 */
public class BillListFragment extends RefreshableFragment {

    private PriceDao billRepository;
    private BillRecorder billRecorder;

    private List<BillAdapter.ListRow> billItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private View emptyView;
    private BillAdapter billAdapter;
    private FloatingActionButton addButton;

    /**
     * Creates a new instance of this fragment.
     */
    public BillListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialise repositories
        this.billRepository = new BillDao(getActivity());
        this.billRecorder = new BillRecorderImpl(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // build the view for this fragment
        return inflater.inflate(R.layout.fragment_bill_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is built before the button so onRefresh in onResume always finds the adapter
        // and views ready.
        initList(view);
        initAddButton(view);
    }

    /**
     * Initialises the list and adapter for the items to display.
     * @param view The underlying view.
     */
    private void initList(View view) {
        // find the empty message view
        this.emptyView = view.findViewById(R.id.bill_list_empty);

        // initialise adapter
        this.billAdapter = new BillAdapter(getActivity(), billItems,
                new BillAdapter.BillListener() {
                    @Override
                    public void onBillClick(Reminder reminder) {
                        // launch bill detail activity screen
                        BillDetailActivity.launch(getActivity(), reminder);
                    }

                    @Override
                    public void onBillLongClick(Reminder reminder) {
                        // display available actions with this bill
                        showBillActions(reminder);
                    }
        });

        // initialise list view
        this.recyclerView = (RecyclerView) view.findViewById(R.id.bill_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(billAdapter);
    }

    /**
     * Initialises the add bill button.
     * @param view The underlying view.
     */
    private void initAddButton(View view)
    {
        // find the FAB for adding bills
        this.addButton = (FloatingActionButton) view.findViewById(R.id.bill_action_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show selector dialog to get bill type
                BillDialog.show(getFragmentManager());

                // track
                trackEvent("BillsListFragment", "dialog_bill_type");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // retrieve all bills from database
        onRefresh(null);
    }

    private void showBillActions(final Reminder reminder) {
        // display available actions with this bill
        AlertDialog.Builder actionsDialog = new AlertDialog.Builder(getActivity());
        actionsDialog.setTitle(R.string.bill_dialog_action_title);
        // Index 0 is amend and 1 is delete, matching the order of R.array.amend_delete_actions.
        actionsDialog.setItems(R.array.amend_delete_actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // amend bill
                        // display dialog for editing bill
                        BillDialog.showWithBillId(getFragmentManager(), reminder.getId());
                        break;
                    case 1: // delete bill
                        // confirm delete
                        confirmDeleteBill(reminder);
                        break;
                }
            }
        });
        actionsDialog.show();
    }

    private void confirmDeleteBill(final Reminder bill) {
        // display confirm dialog
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
        confirmDialog.setMessage(R.string.product_dialog_delete_message);
        confirmDialog.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // delete bill from database
                billRecorder.recordBill(bill);

                // refresh interface
                onRefresh(null);
            }
        });
        confirmDialog.setNegativeButton(R.string.button_no, null);
        confirmDialog.show();
    }

    @Override
    public void onResetInterface(Intent intent) {
        // nothing extra to reset in UI here
    }

    @Override
    public void onRefresh(Intent intent) {
        // reload bills
        List<Reminder> bills = this.billRepository.getAllBills();

        // sort by next occurrence
        Collections.sort(bills, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Reminder reminder1 = (Reminder)o1;
                Reminder reminder2 = (Reminder)o2;
                return reminder1.getNextOccurrence().compareTo(reminder2.getNextOccurrence());
            }
        });

        // split into one-off and recurring
        List<BillAdapter.ListRow> oneOffList = new ArrayList<>();
        List<BillAdapter.ListRow> repeatingList = new ArrayList<>();
        for (Reminder reminder : bills) {
            // Bills with any repeat type other than NONE go into the second section.
            if (reminder.getRepeat() != RepeatType.NONE) {
                repeatingList.add(new BillAdapter.BillRow(reminder));
            } else {
                oneOffList.add(new BillAdapter.BillRow(reminder));
            }
        }

        // insert header if repeating list is present
        List<BillAdapter.ListRow> list = new ArrayList<>();
        list.addAll(oneOffList);

        if (!repeatingList.isEmpty()) {
            list.add(new BillAdapter.HeaderRow(getString(R.string.bill_list_repeating_header)));
            list.addAll(repeatingList);
        }

        // load results into list
        this.billItems.clear();
        this.billItems.addAll(list);

        // refresh the list
        this.billAdapter.notifyDataSetChanged();

        // adjust visibility of views
        if (this.billItems.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
