/*
 * Stand-in for a Google Play in-app purchase (see IabHelper): the product it is for.
 */
package com.rennenia.dataonoff.util;

public class Purchase
{
	private String sku;

	public Purchase(String sku)
	{
		this.sku = sku;
	}

	public String getSku()
	{
		return sku;
	}
}
