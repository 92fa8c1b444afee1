/*
 * Handles in-app billing for one remove-ads SKU and caches the result in SharedPreferences under
 * "app_purchased". initGooglePlayBillingService creates the IabHelper and starts setup; on success
 * it queries inventory, and the query listener saves the purchase state, hides the ad view and
 * finishes AdsActivity when it is open. That listener also sets the static
 * isQueryInventoryFinished, which launchPurchaseFlow requires before it will start a purchase.
 * Call initAds before any state is saved so there is a view to hide. unbindFromGooglePlay releases
 * the helper.
 */
package com.rennenia.dataonoff.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.rennenia.dataonoff.AdsActivity;
import com.rennenia.dataonoff.util.IabHelper;
import com.rennenia.dataonoff.util.IabResult;
import com.rennenia.dataonoff.util.Inventory;
import com.rennenia.dataonoff.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {

	private IabHelper iabHelper;

	private String TAG;

	private Context context;
	private View view;
	private String skuRemoveAds;
	private int marketRequest;
	private String publicKey;

	/**
	 * Static, so it is shared by every instance; it is set true only after a successful inventory
	 * query and is never reset here.
	 */
	public static boolean isQueryInventoryFinished;

	/**
	 * Starts true and turns false only when setup reports failure, so unbinding skips dispose for
	 * a helper that never set up.
	 */
	private boolean isSetup = true;

	private static final String PREFS_FIRST_LAUNCH = "first_launch";

	private String prefsName;

	public BillingHelper(Context context, String skuRemoveAds, int marketRequest, String publicKey, String prefsName, String tag) {
		this.TAG = tag;
		this.context = context;
		this.skuRemoveAds = skuRemoveAds;
		this.marketRequest = marketRequest;
		this.publicKey = publicKey;
		this.prefsName = prefsName;
		Log.d(TAG, "Billing helper initialized");
	}

	public View initAds(int layoutID) {
		Log.d(TAG, "Initializating ads");
		// The context must be an Activity or this cast throws; the stored view is what
		// savePurchaseState later hides.
		view = ((Activity) context).findViewById(layoutID);
		return view;
	}

	public void removeAds(View view) {
		view.setVisibility(View.GONE);

	}

	public boolean checkIfAppPurchased() {
		boolean result = false;

		// Defaults to false when nothing has been saved yet, for example before the first
		// successful inventory query.
		if (context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("app_purchased", false)) {
			result = true;
			Log.d(TAG, "App purchased");
		} else {
			result = false;
			Log.d(TAG, "App not purchased");
		}

		return result;
	}

	public void testConsume(Purchase testPurchase) {
		if (iabHelper != null) {
			iabHelper.consumeAsync(testPurchase, new IabHelper.OnConsumeFinishedListener() {

				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					Log.d("DataOnOff", "Test purchase is consumed");
				}
			});
		}
	}

	IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// On failure neither the saved flag nor isQueryInventoryFinished changes, so the
			// purchase flow stays blocked.
			if (result.isFailure()) {
				Log.d(TAG, "Query inventory failed");

			} else {
				if (inv.hasPurchase(skuRemoveAds)) {
					Log.d(TAG, "query inventory has purchase");
					savePurchaseState(true);
					if (AdsActivity.instance != null) {
						Log.d(TAG, "AdsActivity.instance.finish();");
						AdsActivity.instance.finish();
					}
				} else {
					Log.d(TAG, "Don't have item");
					savePurchaseState(false);
				}
				isQueryInventoryFinished = true;
				Log.d(TAG, "query inventory finished");
			}
		}
	};

	public void savePurchaseState(boolean isPurchased) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		if (isPurchased) {
			try {
				// If initAds was never called, view is null and this throws; the catch lets the
				// preference still be written.
				removeAds(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor.putBoolean("app_purchased", true);
			Log.d(TAG, "Saving app purchased");
		} else {
			editor.putBoolean("app_purchased", false);
			Log.d(TAG, "Saving app not purchased");
		}

		// commit writes synchronously, so a checkIfAppPurchased call right after sees the new
		// value.
		editor.commit();
	}

	private boolean checkIfFirstLaunch() {
		boolean result = false;

		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// A missing key counts as a first launch; the key is set false at once, so only the first
		// call on fresh preferences returns true.
		if (prefs.getBoolean(PREFS_FIRST_LAUNCH, true)) {
			result = true;
			Log.d(TAG, "application first launch");

			editor.putBoolean(PREFS_FIRST_LAUNCH, false);
			editor.commit();
		} else {
			Log.d(TAG, "application not first launch");
			result = false;
		}

		return result;
	}

	public IabHelper getIABHelper() {
		return iabHelper;
	}

	public void initGooglePlayBillingService() {
		Log.d(TAG, "InitGooglePlayBillingService()");
		iabHelper = new IabHelper(context, publicKey);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
					isSetup = false;
				} else if (iabHelper == null) {
					return;
				} else {
					try {
						List<String> additionalSkuList = new ArrayList<String>();
						// Listing the remove-ads SKU makes the inventory query fetch details for
						// it as well as owned purchases.
						additionalSkuList.add(skuRemoveAds);
						iabHelper.queryInventoryAsync(true, additionalSkuList, queryFinishedListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Log.d(TAG, "Error while purchasing");
			} else if (purchase.getSku().equals(skuRemoveAds)) {
				savePurchaseState(true);
				Log.d(TAG, "The item is successfully purchased");
			} else {
				Log.d(TAG, "query inventory failed");
			}
		}
	};

	public void launchPurchaseFlow() {
		// Without the finished inventory query this returns silently, so early taps start no
		// purchase.
		if (iabHelper != null && isQueryInventoryFinished) {
			iabHelper.launchPurchaseFlow((Activity) context, skuRemoveAds, marketRequest, purchaseFinishedListener, "kjghuig");
		}
	}

	public void unbindFromGooglePlay() {
		if (iabHelper != null && isSetup) {
			iabHelper.dispose();
		}
		// Cleared even when dispose was skipped, so later testConsume and launchPurchaseFlow calls
		// do nothing until billing is set up again.
		iabHelper = null;
	}

}
