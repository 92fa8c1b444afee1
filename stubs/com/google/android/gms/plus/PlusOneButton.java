/*
 * Stand-in for Google's +1 button (Google Play services): the +1 service is not rebuilt here. A
 * plain button labelled +1; clicks reach its listener like any view's.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button
{
	public PlusOneButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setText("+1");
	}

	public void initialize(String url, int activityRequestCode)
	{
	}
}
