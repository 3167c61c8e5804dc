package com.talnetec.zytec.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.zytec.android.view.loadingview.impl.SimpleLoadingView;

import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.BaseActivity;

import java.util.List;

/**
 * Adapter over the caller's own list of models: the list is kept, not copied, so changes the
 * caller makes to it show after notifyDataSetChanged.
 */
public abstract class ZYAdapter extends BaseAdapter {

	protected List<BaseModel> baseModelList;

	protected Context context;

	public ZYAdapter(List<BaseModel> baseModelList, Context context) {
		this.baseModelList = baseModelList;
		this.context = context;
	}

	public List<BaseModel> getBaseModelList() {
		return baseModelList;
	}

	@Override
	public int getCount() {
		return baseModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return baseModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @return the loading view of the screen the adapter is shown in
	 */
	protected SimpleLoadingView getSimpleLoadingView() {
		return ((BaseActivity) context).getSimpleLoadingView();
	}
}
