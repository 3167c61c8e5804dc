/*
 * Lists area names in a ListView and decides, row by row, whether a click selects the name or
 * opens the next level down. getView binds each recycled row through a holder stored under one
 * resource-id tag, and stores the row's name under a second tag that the single shared click
 * listener reads back. With an area map, a name whose sub-list is non-empty opens
 * CityChooserActivity with that list. Otherwise the name becomes currentSelectedArea and the list
 * redraws to move the check mark.
 */
package com.talnetec.zytec.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.zytec.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 供ProvinceChooserActivity和CityChooserActivity共同使用
 */
public class AreaItemAdapter extends BaseAdapter
{
	// 用来标记此条目的点击监听所用的区域名
	public final static int CONVERTVIEW_CLICKLISTENER_TAG = 
			R.string.convertview_clicklistener_tag;
	/**
	 * View.setTag(int, Object) requires application resource ids as keys, so string resource ids
	 * serve as both tag keys.
	 */
	public final static int CONVERTVIEW_VIEWHOLDER_TAG =
			R.string.convertview_viewholder_tag;
	
	private List<String> areas;
	private Context context;
	private LinkedHashMap<String, ArrayList<String>> areaMap;
	private OnAreaItemClickListener onAreaItemClickListener;
	
	private String currentSelectedArea;

	public AreaItemAdapter(Context context, List<String> areas)
	{
		this.context = context;
		this.areas = areas;
		
	}
	/**
	 * With this constructor every shown name must be a key of areaMap, because getView and the
	 * click listener look each one up.
	 */
	public AreaItemAdapter(Context context, List<String> areas, LinkedHashMap<String, ArrayList<String>> areaMap)
	{
		this.context = context;
		this.areas = areas;
		this.areaMap = areaMap;
	}
	
	
	public void setOnAreaItemClickListener(OnAreaItemClickListener listener)
	{
		this.onAreaItemClickListener = listener;
	}
	@Override
	public int getCount()
	{
		return areas.size();
	}

	@Override
	public String getItem(int position)
	{
		return areas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHoder viewHoder = null;
		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.item_choose_area, null);
			viewHoder = new ViewHoder(convertView);
			convertView.setTag(CONVERTVIEW_VIEWHOLDER_TAG, viewHoder);
		}
		else
		{
			viewHoder = (ViewHoder)convertView.getTag(CONVERTVIEW_VIEWHOLDER_TAG);
		}
		
		// The "more" arrow appears only when a map is present and this name's sub-list is
		// non-empty; without a map every row is a leaf.
		String areaName = areas.get(position);
		viewHoder.tvAreaName.setText(areaName);
		/*
		 * 有下一级区域时显示更多标识
		 */
		if (this.areaMap != null && areaMap.get(areaName).size() != 0)
		{
			viewHoder.ivChooseAreaMore.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHoder.ivChooseAreaMore.setVisibility(View.GONE);
		}
		// Calling equals on areaName keeps this working while currentSelectedArea is still null.
		if(areaName.equals(currentSelectedArea))
		{
			viewHoder.ivSelectedMark.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHoder.ivSelectedMark.setVisibility(View.GONE);
		}
		
		// One listener object serves all rows, so this tag is how it learns which name was
		// clicked; it is set on every bind because a recycled view may have shown another name.
		convertView.setTag(CONVERTVIEW_CLICKLISTENER_TAG, areaName);
		convertView.setOnClickListener(click);
		return convertView;
	}
	
	// 有下一级区域则跳转到城市选择，否则标记为选中
	private View.OnClickListener click = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			String clickedName = 
				(String)view.getTag(CONVERTVIEW_CLICKLISTENER_TAG);
			
			// The listener is called before either branch and with no null check, so one must be
			// set before the first click.
			onAreaItemClickListener.clickAreaItem();
			
			if (areaMap == null || areaMap.get(clickedName).size() == 0)
			{
				currentSelectedArea = clickedName;
				// Rebinding the visible rows moves the selected mark from the old name to the new
				// one.
				notifyDataSetChanged();
			}
			else
			{
				// 跳转界面
				Intent intent = new Intent(context, CityChooserActivity.class);
				intent.putExtra(ExtraConfig.IntentExtraKey.PROVICE, clickedName);
				intent.putStringArrayListExtra(ExtraConfig.IntentExtraKey.CITIES, 
						areaMap.get(clickedName));
				// For example, with "A" mapped to ["x","y"] and "B" to an empty list, clicking "A"
				// sends "A" and ["x","y"] here, while clicking "B" selects it. This branch
				// requires context to be a ProvinceChooserActivity.
				context.startActivity(intent);
				((ProvinceChooserActivity)context).finish();
				currentSelectedArea = "";
			}
		}
	};
	
	public interface OnAreaItemClickListener
	{
		void clickAreaItem();
	}
	
	class ViewHoder
	{
		TextView tvAreaName;
		ImageView ivChooseAreaMore;
		ImageView ivSelectedMark;
	
		public ViewHoder(View view)
		{
			tvAreaName = (TextView)view.findViewById(R.id.tv_choose_area_name);
			ivChooseAreaMore = (ImageView)view.findViewById(R.id.iv_choose_area_more);
			ivSelectedMark = (ImageView)view.findViewById(R.id.iv_selected_mark);
		}
	}
	
	/**
	 * Returns null until a leaf is clicked or setCurrentSelectedArea is called.
	 */
	public String getCurrentSelectedArea()
	{
		return currentSelectedArea;
	}
	public void setCurrentSelectedArea(String area)
	{
		currentSelectedArea = area;
	}
	

}
