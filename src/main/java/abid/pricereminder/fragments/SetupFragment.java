/*
 * Drives a two-step setup screen: one step offers login or registration, the other launches a
 * subscription purchase, and the hosting activity is finished once both an account and a purchase
 * exist. onCreate builds the purchase store, the billing service and the account store.
 * onCreateView keeps the inflater that the step methods reuse. Every onResume rebuilds both steps
 * through refreshSteps, so coming back from the login or register activity re-checks progress. A
 * successful purchase also calls refreshSteps, and the billing service is disposed of in
 * onDestroy.
 */
package abid.pricereminder.fragments;

import abid.pricereminder.LoginActivity;
import abid.pricereminder.R;
import abid.pricereminder.RegisterActivity;
import abid.pricereminder.data.AccountView;
import abid.pricereminder.data.BillingStore;
import abid.pricereminder.store.local.AccountPreferences;
import abid.pricereminder.store.local.PurchaseStoreFactory;
import abid.pricereminder.purchase.PurchaseListener;
import abid.pricereminder.purchase.SubscriptionManager;
import abid.pricereminder.purchase.SubscriptionService;
import abid.pricereminder.utils.AnalyticsTracker;
import abid.pricereminder.views.HeaderBodyView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SetupFragment extends Fragment {

	private BillingStore subscription;
	private SubscriptionManager billing;
	private AccountView account;
	private LayoutInflater layoutInflater;
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		this.subscription = PurchaseStoreFactory.create(this.getActivity());
		this.billing = new SubscriptionService(this.getActivity());
		this.account = new AccountPreferences(this.getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.layoutInflater = inflater;
		this.rootView = inflater.inflate(R.layout.fragment_setup, container, false);
		
		return this.rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, after onCreateView has stored the inflater and root view that the
		// step methods need, so returning from the login or registration screen either updates the
		// steps or closes setup.
		this.refreshSteps();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.billing.dispose();
	}
	
	private void showAccountStep() {
		// A fresh frame is inflated with a null parent on each refresh and handed to the header
		// view as its body; the step counts as complete only when a stored account exists.
		View frame = this.layoutInflater.inflate(R.layout.view_setup_step1, null);

		Button login = (Button) frame.findViewById(R.id.setup_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetupFragment.this.getActivity(), LoginActivity.class));
				AnalyticsTracker.trackEvent(getActivity(), "SetupFragment", "login");
			}
		});

		Button signup = (Button) frame.findViewById(R.id.setup_register);
		signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetupFragment.this.getActivity(), RegisterActivity.class));
				AnalyticsTracker.trackEvent(getActivity(), "SetupFragment", "register");
			}
		});
		
		boolean accountSet = this.account.getAccount() != null;

		HeaderBodyView v = (HeaderBodyView)this.rootView.findViewById(R.id.setup_account);
		v.setTitle(R.string.setup_account);
		v.setBody(frame);
		v.setComplete(accountSet);
	}
	
	private void showSubscriptionStep() {

		View frame = this.layoutInflater.inflate(R.layout.view_setup_step2, null);
		
		Button purchase = (Button) frame.findViewById(R.id.backup_subscription);
		purchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A successful purchase refreshes the steps, which finishes the activity if an
					// account is already stored; a failed purchase is only tracked and leaves the
					// step as it was.
					SetupFragment.this.billing.subscribe(SetupFragment.this.getActivity(), new PurchaseListener() {
						@Override
						public void onSuccess() {
							AnalyticsTracker.trackEvent(getActivity(), "SetupFragment", "buy success");
							refreshSteps();
						}
		
						@Override
						public void onFailure() {
							AnalyticsTracker.trackEvent(getActivity(), "SetupFragment", "buy failed");
						}
					});
				} catch (Exception e) {
					// Any exception thrown while starting the purchase flow is logged and reported
					// here, so the click does not propagate it.
					Log.e("SetupFragment", "Failed to launch buy subcription");
					AnalyticsTracker.trackException(getActivity(), e);
				}
			}
		});

		boolean bought = this.subscription.hasAnyPurchase();
		
		HeaderBodyView v = (HeaderBodyView)this.rootView.findViewById(R.id.setup_subscription);
		v.setTitle(R.string.setup_subscription);
		v.setBody(frame);
		v.setComplete(bought);
	}

	private void refreshSteps() {
		// Setup is complete only when both checks hold; for example, a stored account with no
		// purchase keeps both steps on screen.
		if (this.isSetupComplete()) {
			this.getActivity().finish();
		} else {
			this.showSubscriptionStep();
			this.showAccountStep();
		}
	}
	
	private boolean isSetupComplete() {
		boolean bought = this.subscription.hasAnyPurchase(); 
		boolean accountSet = this.account.getAccount() != null; 
		
		return bought && accountSet;
	}
}
