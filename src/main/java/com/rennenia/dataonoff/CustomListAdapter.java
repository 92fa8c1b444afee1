/*
 * Shows HomeListRow items in a list: getView reuses the recycled row view or inflates the layout
 * id given at construction, then fills its icon, title and description from the item at that
 * position.
 */
package com.rennenia.dataonoff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Binds each HomeListRow's icon, title and description into the row layout.
 */
public class CustomListAdapter extends ArrayAdapter<HomeListRow>
{
	private int resource;

	public CustomListAdapter(Context context, int resource, List<HomeListRow> items)
	{
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflating against the parent without attaching lets the list view add the row itself.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		HomeListRow row = getItem(position);
		((ImageView) convertView.findViewById(R.id.row_icon)).setImageResource(row.getImageId());
		((TextView) convertView.findViewById(R.id.row_title)).setText(row.getTitle());
		((TextView) convertView.findViewById(R.id.row_desc)).setText(row.getDescription());
		return convertView;
	}
}
