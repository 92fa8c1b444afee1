/*
 * Shows a full-screen ad page. On create it hides the pop-up, starts a progress animation,
 * registers for connectivity changes and schedules a one-shot 3.6 second timer. When the timer
 * fires, the pop-up is revealed on the UI thread, and if a network is up both banner ads load and
 * billing is rebuilt. The connectivity receiver repeats that reveal-and-load when a connection
 * appears after the animation has stopped, with one delayed retry if it throws. onResume closes
 * the screen once the ad removal is purchased, back presses are ignored, and the static instance
 * field points at the live activity until onDestroy clears it.
 */
package com.rennenia.dataonoff;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenia.dataonoff.billing.BillingHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class AdsActivity extends Activity implements View.OnClickListener
{
	private static final String PREFS_NAME = "preferences";
	private BillingHelper mHelper;
	/**
	 * Product id handed to every BillingHelper this screen builds, used both to buy and to check
	 * the ad removal.
	 */
	private static final String SKU_WIDGET_REMOVE_ADS = "com.rennenia.dataonoff.adblock";
	private Button offlineTopAds;
	private Button offlineBottomAds;
	private Button removeAdsButton;
	private TextView adsDesc;
	private TextView homeButton;
	private AdView topAd;
	private AdView bottomAd;

	private Button closePopUp;

	private ImageView progress;
	private AnimationDrawable progressAnimation;
	private RelativeLayout popUpLayout;
	public static boolean adsActivityOn = false;
	/**
	 * Created in initTimer, which runs from onCreate on the UI thread, so posted work runs there;
	 * the receiver's retry path replaces it.
	 */
	private Handler handler;
	/**
	 * Cancelled in onDestroy so the pending task cannot touch views after the activity is gone.
	 */
	private Timer timer;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no ad screen is alive.
	 */
	public static Activity instance;

	// Shows the pop-up and loads the ads once the progress animation has had time to run
	private void initTimer()
	{
		handler = new Handler();
		timer = new Timer();
		TimerTask task = new TimerTask()
		{

			@Override
			public void run()
			{
				// TimerTask.run executes on the Timer's own thread, and views may only be changed
				// on the UI thread, so the work is posted through the handler.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						popUpLayout.setVisibility(View.VISIBLE);
						closePopUp.setVisibility(View.VISIBLE);
						progressAnimation.stop();
						progress.setVisibility(View.GONE);
						// When offline the pop-up still appears, but without ads or billing;
						// networkReceiver loads them later once a connection is reported.
						if (checkIfConnected())
						{
							AdRequest adRequestTop = new AdRequest.Builder().build();
							AdRequest adRequestBottom = new AdRequest.Builder().build();
							topAd.loadAd(adRequestTop);
							bottomAd.loadAd(adRequestBottom);
							initBilling();
						}
					}
				});
			}
		};
		// Delay in milliseconds; schedule with only a delay runs the task once, not repeatedly.
		timer.schedule(task, 3600);
	}

	private void initWidgets()
	{
		popUpLayout = (RelativeLayout) findViewById(R.id.pop_up);

		offlineTopAds = (Button) findViewById(R.id.offline_top_ads);
		offlineTopAds.setOnClickListener(this);

		offlineBottomAds = (Button) findViewById(R.id.offline_bottom_ads);
		offlineBottomAds.setOnClickListener(this);

		removeAdsButton = (Button) findViewById(R.id.ads_remove_btn);
		removeAdsButton.setOnClickListener(this);

		homeButton = (TextView) findViewById(R.id.ads_home);
		homeButton.setText(Html.fromHtml(getResources().getString(R.string.go_to_settings)));
		homeButton.setOnClickListener(this);

		adsDesc = (TextView) findViewById(R.id.ads_remove_tv);
		adsDesc.setText(Html.fromHtml(getResources().getString(R.string.remove_ads_text)));

		closePopUp = (Button) findViewById(R.id.close_pop_up);
		closePopUp.setOnClickListener(this);

		topAd = (AdView) findViewById(R.id.top_ads);
		bottomAd = (AdView) findViewById(R.id.bottom_ads);

		progress = (ImageView) findViewById(R.id.progress_image);

		progress.setBackgroundResource(R.drawable.progress_anim);

	}

	private boolean checkIfConnected()
	{
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	private BroadcastReceiver networkReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts also arrive on disconnects, so nothing is done unless a network is
			// currently connected.
			if (checkIfConnected())
			{
				// progressAnimation stays null until the post in onCreate runs and keeps running
				// until the timer task stops it, so this path acts only after the timer has
				// already revealed the pop-up.
				if (progressAnimation != null && !progressAnimation.isRunning())
					try
					{
						popUpLayout.setVisibility(View.VISIBLE);
						closePopUp.setVisibility(View.VISIBLE);
						progressAnimation.stop();
						progress.setVisibility(View.GONE);
						AdRequest adRequestTop = new AdRequest.Builder().build();
						AdRequest adRequestBottom = new AdRequest.Builder().build();
						topAd.loadAd(adRequestTop);
						bottomAd.loadAd(adRequestBottom);
						initBilling();
					}
					catch (Exception e)
					{
						// Retry after a delay
						handler = new Handler();
						// onReceive runs on the UI thread, so the handler made here posts back to
						// it; the seven second sleep runs on a separate thread so the receiver
						// does not block. Only one retry is made.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									Thread.sleep(7000);
								} catch (InterruptedException e)
								{
									e.printStackTrace();
								}
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										popUpLayout.setVisibility(View.VISIBLE);
										closePopUp.setVisibility(View.VISIBLE);
										progressAnimation.stop();
										progress.setVisibility(View.GONE);
										if (checkIfConnected())
										{
											AdRequest adRequestTop = new AdRequest.Builder().build();
											AdRequest adRequestBottom = new AdRequest.Builder().build();
											topAd.loadAd(adRequestTop);
											bottomAd.loadAd(adRequestBottom);
											initBilling();
										}
									}
								});
							}
						}).start();
					}
			}
		}
	};

	/**
	 * Each call unbinds the previous BillingHelper and replaces mHelper with a new one. A failure to
	 * start the billing service is only logged, so callers carry on either way.
	 */
	private void initBilling()
	{
		// Unbinding first keeps the replaced helper from staying bound to the billing service;
		// this runs on each resume, each timer reveal and each reconnect.
		if (mHelper != null)
			mHelper.unbindFromGooglePlay();
		String base64EncodedPublicKey = getResources().getString(R.string.rsa_key);
		mHelper = new BillingHelper(this, SKU_WIDGET_REMOVE_ADS, MARKET_REQUEST, base64EncodedPublicKey,
				PREFS_NAME, "DataOnOff");
		try
		{
			mHelper.initGooglePlayBillingService();
		} catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	/**
	 * Request code given to BillingHelper; as a static constant it can be used above its
	 * declaration.
	 */
	private static final int MARKET_REQUEST = 10002;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);
		initWidgets();
		// Gives mHelper a value before onResume, where initBilling unbinds it and installs a bound
		// replacement.
		mHelper = new BillingHelper(this, SKU_WIDGET_REMOVE_ADS, MARKET_REQUEST,
				getResources().getString(R.string.rsa_key), PREFS_NAME, "DataOnOff");
		popUpLayout.setVisibility(View.GONE);
		closePopUp.setVisibility(View.GONE);
		// The animation is started in a post so it begins once the view is attached; the receiver
		// relies on progressAnimation staying null until then.
		progress.post(new Runnable()
		{
			@Override
			public void run()
			{
				progressAnimation = (AnimationDrawable) progress.getBackground();
				progressAnimation.start();
			}
		});

		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Unregistered in onDestroy.
		registerReceiver(networkReceiver, intentFilter);
		initTimer();
		instance = this;
	}

	@Override
	protected void onResume()
	{
		// Billing is rebuilt first so the purchase check below uses a fresh helper; a purchased ad
		// removal closes the screen before it is used.
		initBilling();
		if (mHelper.checkIfAppPurchased())
			finish();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		timer.cancel();
		if (mHelper != null)
			mHelper.unbindFromGooglePlay();
		if (networkReceiver != null)
			unregisterReceiver(networkReceiver);
		instance = null;
		super.onDestroy();
	}

	/**
	 * Empty on purpose: the back key does nothing, so the screen is left through the close or home
	 * buttons or a completed purchase.
	 */
	@Override
	public void onBackPressed()
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Both offline ad buttons open the same Play Store publisher search through a market URI.
		case R.id.offline_top_ads:
			String url;
			String pub = "Sample+Studio+Ltd.";
			url = "market://search?q=pub:" + pub;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			break;
		// A failure to start the purchase is shown as a toast instead of ending the activity.
		case R.id.ads_remove_btn:
			try
			{
				mHelper.launchPurchaseFlow();
			} catch (Exception exc)
			{
				Toast.makeText(this, getResources().getString(R.string.exception_billing), Toast.LENGTH_LONG).show();
			}
			break;
		// The ad screen is finished after opening MainActivity so it does not stay on the back
		// stack.
		case R.id.ads_home:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case R.id.close_pop_up:
			finish();
			break;
		case R.id.offline_bottom_ads:
			String url2;
			String pub2 = "Sample+Studio+Ltd.";
			url2 = "market://search?q=pub:" + pub2;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url2)));
			break;
		}
	}
}
