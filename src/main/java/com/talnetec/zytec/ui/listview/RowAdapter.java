/*
 * Binds a list the caller keeps to a ListView. getView reuses a recycled row view or inflates
 * item_ui_row, then fills its two text views from the subclass's getTitle and getExtra. The list
 * is read live, so a caller that changes it must call notifyDataSetChanged.
 */
package com.talnetec.zytec.ui.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetec.zytec.R;

import java.util.List;

/**
 * Rows of a title on the left and a short extra text on the right, over a list the caller keeps.
 */
public abstract class RowAdapter<T> extends BaseAdapter
{
	private final Context context;
	private final List<T> rows;

	public RowAdapter(Context context, List<T> rows)
	{
		this.context = context;
		this.rows = rows;
	}

	@Override
	public int getCount()
	{
		return rows.size();
	}

	@Override
	public T getItem(int position)
	{
		return rows.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it follows the row's place in the list, not the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.item_ui_row, null);
		}
		T row = rows.get(position);
		((TextView) convertView.findViewById(R.id.tv_ui_row_title)).setText(getTitle(row));
		((TextView) convertView.findViewById(R.id.tv_ui_row_extra)).setText(getExtra(row));
		return convertView;
	}

	protected abstract String getTitle(T row);

	protected abstract String getExtra(T row);
}
