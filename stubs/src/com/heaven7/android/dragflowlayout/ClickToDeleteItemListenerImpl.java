package com.heaven7.android.dragflowlayout;

import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for heaven7's click-to-delete listener (maker-modified build, not on Maven Central):
 * while the layout is not idle, a tap on an item's visible delete view removes the item and
 * reports it with its data.
 */
public class ClickToDeleteItemListenerImpl implements DragFlowLayout.OnItemClickListener {

	private final int deleteViewId;

	public ClickToDeleteItemListenerImpl(int deleteViewId) {
		this.deleteViewId = deleteViewId;
	}

	@Override
	public boolean performClick(final DragFlowLayout dragFlowLayout, final View child, MotionEvent event,
			int dragState) {
		View deleteView = child.findViewById(deleteViewId);
		if (dragState != DragFlowLayout.DRAG_STATE_IDLE && deleteView != null
				&& deleteView.getVisibility() == View.VISIBLE && isInside(deleteView, event)) {
			dragFlowLayout.post(new Runnable() {
				@Override
				public void run() {
					Object data = dragFlowLayout.getDragAdapter().getData(child);
					dragFlowLayout.removeView(child);
					onDeleteSuccess(dragFlowLayout, child, data);
				}
			});
		}
		return true;
	}

	private static boolean isInside(View view, MotionEvent event) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float x = event.getRawX();
		float y = event.getRawY();
		return x >= location[0] && x < location[0] + view.getWidth() && y >= location[1]
				&& y < location[1] + view.getHeight();
	}

	/** Called after the item was removed. */
	protected void onDeleteSuccess(DragFlowLayout dragFlowLayout, View child, Object data) {
	}
}
