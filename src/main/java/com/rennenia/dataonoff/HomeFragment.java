/*
 * Builds the home tab: a list of action rows with social buttons as its footer, a Google +1 button
 * or a plain fallback picked by API level, and a Facebook button. The rows depend on
 * MainActivity.billingHelper: without the ad-removal purchase a shop row that starts the purchase
 * flow comes first and every later row moves down one position. The click listener checks the
 * purchase again to pick the position mapping. Every view lookup goes through getView(), so they
 * run in onActivityCreated, after onCreateView has returned the layout.
 */
package com.rennenia.dataonoff;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends SherlockFragment implements View.OnClickListener
{
	/**
	 * Bundle key under which CollectionPagerAdapter stores each tab's one-based page number.
	 */
	public static final String ARG_OBJECT = "object";
	private RelativeLayout mainLayout;
	private PlusOneButton gplusButton;
	private Button gplusStandardButton;
	private Button fbButton;
	private static final String RENNENIA_FACEBOOK_URL = "http://www.facebook.com/SampleStudio?ref=ts&fref=ts";
	private static final String RENNENIA_GPLUS_URL = "https://plus.google.com/u/0/100000000000000000000";
	private static final String PREFS_NAME = "preferences";
	private ListView listView;
	private List<HomeListRow> rowItems;

	private boolean checkIfFirstLaunch()
	{
		boolean firstLaunch = true;
		SharedPreferences settings = getView().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (settings.getBoolean("first_launch", true))
		{
			editor.putBoolean("first_launch", false);
			editor.commit();
		}
		else
			firstLaunch = false;
		return firstLaunch;
	}

	private void initWidgets()
	{
		gplusButton = (PlusOneButton) getView().findViewById(R.id.home_gplus);
		gplusButton.initialize(RENNENIA_GPLUS_URL, 0);
		gplusButton.setOnClickListener(this);

		gplusStandardButton = (Button) getView().findViewById(R.id.home_gplus_standard);
		gplusStandardButton.setOnClickListener(this);

		fbButton = (Button) getView().findViewById(R.id.home_fb);
		fbButton.setOnClickListener(this);
		// The +1 widget is used from Froyo onward; older devices get a plain button that opens the
		// same Google+ page.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
		{
			gplusButton.setVisibility(View.VISIBLE);
			gplusStandardButton.setVisibility(View.GONE);
		}
		else
		{
			gplusButton.setVisibility(View.GONE);
			gplusStandardButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.home_layout, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{

		Resources res = getView().getContext().getResources();
		String[] titles;
		String[] descriptions;
		Integer[] images;
		// The shop entry is only listed while the ad removal has not been purchased
		if (MainActivity.billingHelper.checkIfAppPurchased())
		{
			// The three arrays run in parallel: row i takes element i of each, so they must keep
			// the same length and order; the about row has an empty description.
			titles = new String[]
					{ res.getString(R.string.other_apps), res.getString(R.string.share), res.getString(R.string.about_us) };
			descriptions = new String[]
					{ res.getString(R.string.other_apps_desc), res.getString(R.string.share_desc), "" };
			images = new Integer[]
					{ R.drawable.other_apps, R.drawable.share, R.drawable.about_us };
		}
		else
		{
			titles = new String[]
					{ res.getString(R.string.shop), res.getString(R.string.other_apps), res.getString(R.string.share),
							res.getString(R.string.about_us) };
			descriptions = new String[]
					{ res.getString(R.string.shop_desc), res.getString(R.string.other_apps_desc),
							res.getString(R.string.share_desc), "" };
			images = new Integer[]
					{ R.drawable.shop, R.drawable.other_apps, R.drawable.share, R.drawable.about_us };
		}
		View bottom = LayoutInflater.from(getView().getContext()).inflate(R.layout.home_social_buttons, null);
		rowItems = new ArrayList<HomeListRow>();
		HomeListRow item;
		for (int i = 0; i < titles.length; i++)
		{
			item = new HomeListRow(images[i], titles[i], descriptions[i]);
			rowItems.add(item);
		}
		listView = (ListView) getView().findViewById(R.id.list);
		CustomListAdapter adapter = new CustomListAdapter(getView().getContext(),
				R.layout.home_listrow, rowItems);
		if (adapter == null)
			Log.d("Callback", "adapter == null");
		if (listView == null)
			Log.d("Callback", "listView == null");
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(bottom);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Purchased layout with no shop row: 0 other apps, 1 share, 2 about us. A footer
				// tap arrives with position equal to the row count, 3 here, and falls to default.
				if (MainActivity.billingHelper.checkIfAppPurchased())
				{
					Intent intent;
					Resources res;
					String url;
					String pub;
					switch (position)
					{
					case 0:
						pub = "Sample+Studio+Ltd.";
						url = "market://search?q=pub:" + pub;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						break;
					case 1:
						// A chooser is shown so the user picks the sharing app each time; the flag
						// marks the chosen app to be cleared from this task when the task is
						// reset.
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						res = getResources();
						intent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.main_share_title));
						intent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.main_share_message));
						startActivity(Intent.createChooser(intent, res.getString(R.string.main_share_ask)));
						break;
					case 2:
						startActivity(new Intent(getView().getContext(), AboutUsActivity.class));
						break;
					default:
						break;
					}
				}
				else
				{
					Intent intent;
					Resources res;
					String url;
					String pub;
					switch (position)
					{
					case 0:
						try
						{
							MainActivity.billingHelper.launchPurchaseFlow();
						} catch (Exception exc)
						{
							// A failure to start the purchase shows a toast, with
							// MainActivity.instance as its context.
							Toast.makeText(MainActivity.instance,
									getResources().getString(R.string.exception_billing), Toast.LENGTH_LONG).show();
						}
						break;
					case 1:
						pub = "Sample+Studio+Ltd.";
						url = "market://search?q=pub:" + pub;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						break;
					case 2:
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						res = getResources();
						intent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.main_share_title));
						intent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.main_share_message));
						startActivity(Intent.createChooser(intent, res.getString(R.string.main_share_ask)));
						break;
					case 3:
						startActivity(new Intent(getView().getContext(), AboutUsActivity.class));
						break;
					default:
						break;
					}
				}
			}
		});
		initWidgets();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.home_gplus_standard:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RENNENIA_GPLUS_URL)));
			break;
		// The +1 button and its plain fallback both open the same Google+ page in a viewer.
		case R.id.home_gplus:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RENNENIA_GPLUS_URL)));
			break;
		case R.id.home_fb:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RENNENIA_FACEBOOK_URL)));
			break;
		}
	}
}
