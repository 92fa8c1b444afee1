package com.rennenia.dataonoff;

/**
 * One row of the home list: an icon, a title and a description.
 */
public class HomeListRow
{
	private int imageId;
	private String title;
	private String description;

	public HomeListRow(int imageId, String title, String description)
	{
		this.imageId = imageId;
		this.title = title;
		this.description = description;
	}

	public int getImageId()
	{
		return imageId;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}
}
