/*
 * Shows a help screen of three image and text pairs from info_layout. On Jelly Bean and later the
 * images and texts are replaced with alternate versions; on older versions the layout's own ones
 * stay.
 */
package com.rennenia.dataonoff;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class WidgetInfoActivity extends Activity {
	private ImageView help1Img;
	private ImageView help2Img;
	private ImageView help3Img;
	
	private TextView help1Tv;
	private TextView help2Tv;
	private TextView help3Tv;
	
	private void initWidgets(){
		this.help1Img = (ImageView)this.findViewById(R.id.info_home_img);
		this.help2Img = (ImageView)this.findViewById(R.id.info_tap_img);
		this.help3Img = (ImageView)this.findViewById(R.id.info_choose_img);
		
		this.help1Tv = (TextView)this.findViewById(R.id.info_home_tv);
		this.help2Tv = (TextView)this.findViewById(R.id.info_tap_tv);
		this.help3Tv = (TextView)this.findViewById(R.id.info_choose_tv);
		
		// Below this level nothing is changed, so the layout's defaults must suit older versions.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			this.help1Img.setBackgroundResource(R.drawable.help_01_4_1);
			this.help2Img.setBackgroundResource(R.drawable.help_02_4_1);
			this.help3Img.setBackgroundResource(R.drawable.help_03_4_1);
			this.help1Tv.setText(R.string.info_home_4_1);
			this.help2Tv.setText(R.string.info_tap_4_1);
			this.help3Tv.setText(R.string.info_choose_4_1);
		}	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info_layout);
		this.initWidgets();
	}
}
