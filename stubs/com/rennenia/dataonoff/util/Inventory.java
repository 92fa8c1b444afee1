/*
 * Stand-in for the Google Play in-app billing inventory (see IabHelper): the products owned when
 * it was queried.
 */
package com.rennenia.dataonoff.util;

import java.util.Set;

public class Inventory
{
	private Set<String> ownedSkus;

	Inventory(Set<String> ownedSkus)
	{
		this.ownedSkus = ownedSkus;
	}

	public boolean hasPurchase(String sku)
	{
		return ownedSkus.contains(sku);
	}
}
