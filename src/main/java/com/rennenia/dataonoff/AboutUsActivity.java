/*
 * Shows the about screen and makes its web and e-mail lines respond to taps on the links in their
 * text.
 */
package com.rennenia.dataonoff;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class AboutUsActivity extends Activity
{
	private TextView www, eMail;

	private void initWidgets()
	{
		www = (TextView) findViewById(R.id.about_www_exa);
		// Without LinkMovementMethod the links in the text would show, but taps on them would do
		// nothing.
		www.setMovementMethod(LinkMovementMethod.getInstance());

		eMail = (TextView) findViewById(R.id.about_email_exa);
		eMail.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_about_us);
		super.onCreate(savedInstanceState);

		initWidgets();
	}
}
