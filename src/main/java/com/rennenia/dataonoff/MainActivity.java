/*
 * Hosts a three-page ViewPager whose action bar tabs stay in sync with it in both directions, and
 * starts the widget update service, billing and ads. On back press it shows a purchase prompt, a
 * rate prompt or an other-apps prompt, chosen by launch counters in the "preferences"
 * SharedPreferences; the prompts' buttons reset those counters. The static instance and
 * billingHelper are shared with other classes. onResume rebuilds billing and loads an ad unless a
 * purchase is recorded, and onDestroy unbinds the helper.
 */
package com.rennenia.dataonoff;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rennenia.dataonoff.billing.BillingHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.plus.PlusOneButton;

public class MainActivity extends SherlockFragmentActivity {

	public static final int MARKET_REQUEST = 10002;
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/**
	 * Rewritten on every checkIfConnected call and readable from other classes without an activity
	 * reference.
	 */
	public static boolean isConnected;
	public static final String SKU_WIDGET_REMOVE_ADS = "com.rennenia.dataonoff.adblock";
	public static Activity instance = null;
	/**
	 * Replaced on every onResume through initBilling and unbound in onDestroy.
	 */
	public static BillingHelper billingHelper;
	private RelativeLayout ads;
	private CollectionPagerAdapter collectionPagerAdapter;
	private ViewPager viewPager;
	private static final String PREFS_NAME = "preferences";
	/**
	 * Set once any prompt is shown, so later back presses in this activity instance do not bump
	 * the counters again.
	 */
	private boolean dialogShown;
	private AdView adView;
	
	private PlusOneButton gplusButton;
	private Button offlineAds;

	/**
	 * Each listener passes tab.getPosition() straight to the pager as the page index, so the order
	 * in which tabs are added is the page order.
	 */
	private void initTabs() {
		// Tabs
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// For each of the sections in the app, add a tab to the action bar.
		actionBar.addTab(actionBar
				.newTab()
				.setText(getResources().getString(R.string.home))
				.setTabListener(
						new ActionBar.TabListener() {
							// Only selection matters: the unselected and reselected callbacks do
							// nothing in all three tabs.
							public void onTabUnselected(
									ActionBar.Tab tab, FragmentTransaction ft) {
	
							}
	
							public void onTabSelected(ActionBar.Tab tab,
									FragmentTransaction ft) {
								// When the tab is selected, switch to the
								// corresponding page in the ViewPager.
								viewPager.setCurrentItem(tab.getPosition());
							}
	
							public void onTabReselected(ActionBar.Tab tab,
									FragmentTransaction ft) {
							}
						})
		);
		actionBar.addTab(actionBar
				.newTab()
				.setText(getResources().getString(R.string.trafic))
				.setTabListener(
						new ActionBar.TabListener() {
							public void onTabUnselected(
									ActionBar.Tab tab, FragmentTransaction ft) {
	
							}
	
							public void onTabSelected(ActionBar.Tab tab,
									FragmentTransaction ft) {
								// When the tab is selected, switch to the
								// corresponding page in the ViewPager.
								viewPager.setCurrentItem(tab.getPosition());
							}
	
							public void onTabReselected(ActionBar.Tab tab,
									FragmentTransaction ft) {
	
							}
						})
		);
		actionBar.addTab(actionBar
				.newTab()
				.setText(getResources().getString(R.string.info))
				.setTabListener(
						new ActionBar.TabListener() {
							public void onTabUnselected(
									ActionBar.Tab tab, FragmentTransaction ft) {
	
							}
	
							public void onTabSelected(ActionBar.Tab tab,
									FragmentTransaction ft) {
								// When the tab is selected, switch to the
								// corresponding page in the ViewPager.
								viewPager.setCurrentItem(tab.getPosition());
							}
	
							public void onTabReselected(ActionBar.Tab tab,
									FragmentTransaction ft) {
	
							}
						})
		);

	}

	/**
	 * onCreate calls this before initTabs, so viewPager already exists when a tab listener first
	 * runs.
	 */
	private void initFragments() {
		collectionPagerAdapter = new CollectionPagerAdapter(
				getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(collectionPagerAdapter);
		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Reverse sync: a swipe selects the matching tab, and that tab's listener
						// then sets the same page again.
						getSupportActionBar().setSelectedNavigationItem(
								position);
					}
				});
	}

	/**
	 * The default is 0, so the first counted back press stores 1; the rate prompt is due once this
	 * reaches launch_counter_count.
	 */
	private void addToLaunchCounter() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int count = settings.getInt("launch_counter", 0) + 1;
		editor.putInt("launch_counter", count);
		editor.commit();
	}
	
	private void addToLaunchBuyCounter(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The default is 1, so on a fresh install the first counted back press stores 2 and the
		// second stores 3, which triggers the purchase prompt.
		int count = settings.getInt("launch_buy_counter", 1) + 1;
		editor.putInt("launch_buy_counter", count);
		editor.commit();
	}
	
	private void addToLaunchAppsCounter() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The default is 2, so the first counted back press on a fresh install already reaches the
		// threshold of 3.
		int count = settings.getInt("launch_apps_counter", 2) + 1;
		editor.putInt("launch_apps_counter", count);
		editor.commit();
	}
	
	private boolean checkLaunchBuyCounter(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Uses the same default as the increment, so an unset key reads as 1 here and is stored as
		// 2 after the first bump.
		int count = settings.getInt("launch_buy_counter", 1);
		if (count>=3){
			return true;
		}else{
			return false;
		}
	}
	
	private boolean checkLaunchAppsCounter() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int count = settings.getInt("launch_apps_counter", 2);
		if (count >= 3) {
			return true;
		} else {
			return false;
		}

	}
 	
	private boolean checkLaunchCounter() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int count = settings.getInt("launch_counter", 0);
		// The threshold is 3 unless the rate prompt stored 3 (Later) or 10 (No).
		int countToCompare = settings.getInt("launch_counter_count", 3);
		if (count >= countToCompare) {
			return true;
		} else {
			return false;
		}
	}

	private boolean checkIfLaunchCounterActive() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// An absent key counts as active; only the Rate button stores false.
		boolean result = settings.getBoolean("counter_active", true);
		return result;
	}

	private void setLaunchCounterNotActive() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("counter_active", false);
		editor.commit();
	}

	private void setLaunchCounterToTen() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("launch_counter_count", 10);
		editor.commit();
	}

	private void setLaunchCounterToThree() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("launch_counter_count", 3);
		editor.commit();
	}

	/**
	 * Every button stores 0 in launch_apps_counter first, so this prompt comes back only after
	 * three more counted back presses (0 to 3). The two icons and Yes leave the activity open; No
	 * finishes it.
	 */
	private void showAppsDialog(Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The no-title feature has to be requested before setContentView, which the order here
		// keeps.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.apps_dialog_layout);
		Typeface vogue = Typeface.createFromAsset(getAssets(), "vogueb.ttf");

		// One editor is shared by every listener created below; each listener commits its own
		// change.
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();

		RelativeLayout cowApp = (RelativeLayout) dialog
		.findViewById(R.id.apps_dialog_cow_icon);
		cowApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putInt("launch_apps_counter", 0);
				editor.commit();
				String appPackage = "com.rennenia.thermometer";
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ appPackage)));
				dialog.dismiss();
			}
		});
		
		RelativeLayout kissApp = (RelativeLayout) dialog
				.findViewById(R.id.apps_dialog_kiss_icon);
		kissApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putInt("launch_apps_counter", 0);
				editor.commit();
				String appPackage = "com.rennenia.callback";
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ appPackage)));
				dialog.dismiss();
			}
		});
		
		Button appsDialogNo = (Button) dialog
				.findViewById(R.id.apps_dialog_no_button);
		appsDialogNo.setTypeface(vogue);
		appsDialogNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putInt("launch_apps_counter", 0);
				editor.commit();
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		Button appsDialogYes = (Button) dialog
				.findViewById(R.id.apps_dialog_yes_button);
		appsDialogYes.setTypeface(vogue);
		appsDialogYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putInt("launch_apps_counter", 0);
				editor.commit();
				String publisher = "RenneNia+S.A.";
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:" + publisher)));

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * All three buttons finish the activity. Rate opens this app's store page and turns the rate
	 * check off. Later and No both reset launch_counter to 0 but set the threshold to 3 or 10
	 * respectively, so after No the prompt returns only after ten more counted back presses.
	 */
	private void showRateDialog(Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog_layout);
		Typeface vogue = Typeface.createFromAsset(getAssets(), "vogueb.ttf");

		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();

		Button rateDialogRate = (Button) dialog
				.findViewById(R.id.rate_dialog_rate);
		rateDialogRate.setTypeface(vogue);
		rateDialogRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.rennenia.dataonoff")));
				setLaunchCounterNotActive();
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		Button rateDialogLater = (Button) dialog
				.findViewById(R.id.rate_dialog_later);
		rateDialogLater.setTypeface(vogue);
		rateDialogLater.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putInt("launch_counter", 0);
				editor.commit();
				setLaunchCounterToThree();
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		Button rateDialogNo = (Button) dialog.findViewById(R.id.rate_dialog_no);
		rateDialogNo.setTypeface(vogue);
		rateDialogNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putInt("launch_counter", 0);
				editor.commit();
				setLaunchCounterToTen();
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});

		dialog.show();
	}

	/**
	 * The buy button does nothing while billingHelper is null. Otherwise it resets the buy
	 * counter, dismisses the dialog and starts the purchase flow, leaving the activity open. Close
	 * resets the counter and finishes the activity.
	 */
	private void showRemoveAdsDialog(Context context){
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.buy_dialog_layout);
		Typeface vogue = Typeface.createFromAsset(getAssets(), "vogueb.ttf");
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		Button buyDialogBuy = (Button) dialog.findViewById(R.id.buy_dialog_buy);
		buyDialogBuy.setTypeface(vogue);
		buyDialogBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainActivity.billingHelper != null) {
					editor.putInt("launch_buy_counter", 0);
					editor.commit();
					dialog.dismiss();
					// Any exception from the purchase flow is shown as a long toast instead of
					// crashing the activity.
					try {
						MainActivity.billingHelper.launchPurchaseFlow();
					} catch (Exception e) {
						Toast.makeText(
								MainActivity.this,
								getResources().getString(
										R.string.exception_billing),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		Button buyDialogClose = (Button) dialog.findViewById(R.id.buy_dialog_close);
		buyDialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putInt("launch_buy_counter", 0);
				editor.commit();
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		
		dialog.show();
	}
	/**
	 * Opens the tutorial activity once; after that the info_showed flag stays true for as long as
	 * the preferences survive.
	 */
	private void checkAndShowInfoActivity() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		boolean wasOpen = settings.getBoolean("info_showed", false);
		if (!wasOpen) {
			Intent tutorial = new Intent(this, WidgetInfoActivity.class);
			startActivity(tutorial);
			editor.putBoolean("info_showed", true);
			editor.commit();
		}
	}

	/**
	 * A null active network, for example with no connection at all, counts as disconnected, just
	 * as a network that reports not connected does.
	 */
	private boolean checkIfConnected() {
		boolean result = false;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			result = true;
			isConnected = true;
		} else {
			isConnected = false;
		}
		return result;

	}

	private void initPlusClient() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		}

	}
	
	/**
	 * The button opens a publisher search in the market app.
	 */
	private void initOfflineAds(){
		 offlineAds = (Button) findViewById(R.id.main_offline_ads);
		 offlineAds.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pub = "RenneNia+S.A.";
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:" + pub)));
				
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initFragments and initOfflineAds look up their
		// views.
		setContentView(R.layout.activity_main);
		initFragments();
		initTabs();
		checkIfConnected();
		initPlusClient();
		instance = this;
		initOfflineAds();
		// This helper is replaced when onResume calls initBilling, which unbinds it first.
		billingHelper = new BillingHelper(MainActivity.this,
				SKU_WIDGET_REMOVE_ADS, MARKET_REQUEST,
				getResources().getString(R.string.rsa_key), PREFS_NAME,
				"DataOnOff");

		runConnectivityService();
		checkAndShowInfoActivity();
	}

	private void initBilling() {
		if (billingHelper != null) {
			billingHelper.unbindFromGooglePlay();
		}
		billingHelper = new BillingHelper(MainActivity.this,
				SKU_WIDGET_REMOVE_ADS, MARKET_REQUEST,
				getResources().getString(R.string.rsa_key), PREFS_NAME,
				"DataOnOff");

		// The billing service is bound only when a network is up, but ads are still set up and
		// hidden whenever a purchase is recorded.
		if (checkIfConnected()) {
			billingHelper.initGooglePlayBillingService();
		}
		ads = (RelativeLayout) billingHelper.initAds(R.id.ads);
		if (billingHelper.checkIfAppPurchased()) {
			billingHelper.removeAds(ads);
		}
	}

	/**
	 * The static flag kept by WidgetUpdateService stops a second start request while the service
	 * reports itself running.
	 */
	private void runConnectivityService() {
		Log.d("DataOnOff", "runConnectivityService");
		if (!WidgetUpdateService.connectivityServiceRunning) {
			Log.d("DataOnOff", "!WidgetUpdateService.connectivityServiceRunning");
			Intent intent = new Intent(this, WidgetUpdateService.class);
			startService(intent);
		}
	}

	@Override
	protected void onResume() {
		// initBilling has to come first because it replaces billingHelper, and the purchase check
		// below reads the new helper.
		initBilling();
		if (!billingHelper.checkIfAppPurchased()) {
		// Look up the AdView as a resource and load a request.
	    adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
		}
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// Users with a recorded purchase get normal back handling and never see the prompts.
		if (!billingHelper.checkIfAppPurchased()) {
			// Counters only advance until a prompt has been shown in this activity.
			if (!dialogShown) {
				addToLaunchAppsCounter();
				addToLaunchCounter();
				addToLaunchBuyCounter();
			}
			// The checks go in priority order: purchase prompt, then rate prompt while it is
			// active, then apps prompt, otherwise finish. On a fresh install the first back press
			// stores apps=3, launch=1 and buy=2, so the apps prompt shows. The second stores buy=3
			// and shows the purchase prompt. The third stores launch=3 and shows the rate prompt.
			if (checkLaunchBuyCounter()) {
				dialogShown = true;
				showRemoveAdsDialog(this);
			} else {
				if (checkIfLaunchCounterActive()) {
					if (checkLaunchCounter()) {
						dialogShown = true;
						showRateDialog(this);
					} else {
						if (checkLaunchAppsCounter()) {
							dialogShown = true;
							showAppsDialog(this);
						} else {
							MainActivity.this.finish();
						}
					}
				} else {
					if (checkLaunchAppsCounter()) {
						dialogShown = true;
						showAppsDialog(this);
					} else {
						MainActivity.this.finish();
					}
				}
			}
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds the shared helper; another activity that still holds MainActivity.billingHelper
		// would be left with an unbound instance.
		if (MainActivity.billingHelper != null) {
			MainActivity.billingHelper.unbindFromGooglePlay();
		}

		super.onDestroy();
	}

}
