/*
 * Stand-in for the result of Google Play in-app billing (see IabHelper): a response code, 0 for
 * success, and a message.
 */
package com.rennenia.dataonoff.util;

public class IabResult
{
	private int response;
	private String message;

	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess()
	{
		return response == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String toString()
	{
		return "IabResult: " + message + " (response " + response + ")";
	}
}
