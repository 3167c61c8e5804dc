package com.heaven7.android.dragflowlayout;

import android.view.View;
import android.view.ViewGroup;

/**
 * Replacement for heaven7's DragFlowLayout adapter (maker-modified build, not on Maven Central):
 * creates and binds the item views of a DragFlowLayout. onBindData gets the layout's drag state.
 */
public abstract class DragAdapter<T> {

	public abstract int getItemLayoutId();

	public abstract void onBindData(View itemView, int dragState, T data);

	public abstract T getData(View itemView);

	/** Layout params for new items; null keeps the ones from the item layout. */
	public ViewGroup.LayoutParams getItemLayoutParams() {
		return null;
	}
}
