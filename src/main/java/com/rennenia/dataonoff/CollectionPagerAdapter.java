/*
 * Supplies the three pager tabs: 0 home, 1 traffic and 2 info. Each is given its one-based page
 * number in a Bundle under HomeFragment.ARG_OBJECT. Any other position returns null.
 */
package com.rennenia.dataonoff;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

public class CollectionPagerAdapter extends FragmentStatePagerAdapter
{
	public CollectionPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment fragment;
		Log.d("Callback", "count = " + position);
		Bundle b = new Bundle();
		switch (position)
		{
		case 0:
			fragment = new HomeFragment();
			b.putInt(HomeFragment.ARG_OBJECT, position + 1);
			fragment.setArguments(b);
			break;
		case 1:
			fragment = new TraficFragment();
			b.putInt(HomeFragment.ARG_OBJECT, position + 1);
			fragment.setArguments(b);
			break;
		case 2:
			fragment = new InfoFragment();
			b.putInt(HomeFragment.ARG_OBJECT, position + 1);
			fragment.setArguments(b);
			break;
		default:
			fragment = null;
		}
		return fragment;
	}

	@Override
	public int getCount()
	{
		// Must match the cases in getItem, since a higher count would make the pager receive null.
		return 3;
	}
}
