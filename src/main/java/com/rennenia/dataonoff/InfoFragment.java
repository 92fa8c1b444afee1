/*
 * Shows the help page with three image-and-text pairs. onCreateView inflates the layout, and
 * onActivityCreated then looks up the widgets in that inflated view. On Jelly Bean and later, the
 * fragment swaps the images and texts for their 4_1 variants.
 */
package com.rennenia.dataonoff;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class InfoFragment extends SherlockFragment {
	public static final String ARG_OBJECT = "object";
	private static final String PREFS_NAME = "preferences";
	private MainActivity activity;
	private ImageView help1Img;
	private ImageView help2Img;
	private ImageView help3Img;
	private TextView help1Tv;
	private TextView help2Tv;
	private TextView help3Tv;

	/**
	 * Uses getView(), so it only works after onCreateView has returned a view; onActivityCreated
	 * runs at that point. Below API 16 the images and texts stay as the layout declares them.
	 */
	private void initWidgets() {
		this.help1Img = (ImageView) getView().findViewById(R.id.info_home_img);
		this.help2Img = (ImageView) getView().findViewById(R.id.info_tap_img);
		this.help3Img = (ImageView) getView()
				.findViewById(R.id.info_choose_img);
		this.help1Tv = (TextView) getView().findViewById(R.id.info_home_tv);
		this.help2Tv = (TextView) getView().findViewById(R.id.info_tap_tv);
		this.help3Tv = (TextView) getView().findViewById(R.id.info_choose_tv);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.help1Img.setBackgroundResource(R.drawable.help_01_4_1);
			this.help2Img.setBackgroundResource(R.drawable.help_02_4_1);
			this.help3Img.setBackgroundResource(R.drawable.help_03_4_1);
			this.help1Tv.setText(R.string.info_home_4_1);
			this.help2Tv.setText(R.string.info_tap_4_1);
			this.help3Tv.setText(R.string.info_choose_4_1);
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The last two arguments ensure LayoutParams are inflated
		// properly.
		View rootView = inflater.inflate(R.layout.info_layout, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Reads the static instance that MainActivity sets in its onCreate; it is null if that has
		// not run yet.
		this.activity = (MainActivity) MainActivity.instance;
		this.initWidgets();
		super.onActivityCreated(savedInstanceState);
	}
}
