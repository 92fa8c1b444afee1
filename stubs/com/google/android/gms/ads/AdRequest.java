/*
 * Stand-in for Google's AdRequest (Google Mobile Ads): the ad network is not rebuilt here. It
 * carries nothing; AdView's stand-in only needs one to be handed in.
 */
package com.google.android.gms.ads;

public class AdRequest
{
	private AdRequest()
	{
	}

	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
