/*
 * Measures and places items in rows from left to right, starting a new row when the next item
 * would pass the right padding. A dragged item moves by being removed and re-added at the index of
 * the item under the finger.
 */
package com.heaven7.android.dragflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replacement for heaven7's DragFlowLayout (maker-modified build, not on Maven Central): a flow
 * layout that wraps its items into rows. When draggable, it handles all touches itself: a tap goes
 * to the OnItemClickListener, a long press starts dragging (the item follows the finger's slot),
 * lifting the finger leaves the layout draggable, finishDrag() returns it to idle. Every state
 * change re-binds all items with the new state. When not draggable, items get their own taps.
 */
public class DragFlowLayout extends ViewGroup {

	public static final int DRAG_STATE_IDLE = 1;
	public static final int DRAG_STATE_DRAGGING = 2;
	public static final int DRAG_STATE_DRAGGABLE = 3;

	public interface OnItemClickListener {
		boolean performClick(DragFlowLayout dragFlowLayout, View child, MotionEvent event, int dragState);
	}

	public interface OnDragStateChangeListener {
		void onDragStateChange(DragFlowLayout dragFlowLayout, int dragState);
	}

	/** Adds and removes the layout's items through its adapter. */
	public class DragItemManager {

		/** Inflates, binds and appends an item for the data, and returns its view. */
		@SuppressWarnings("unchecked")
		public View addItem(Object data) {
			View view = LayoutInflater.from(getContext()).inflate(adapter.getItemLayoutId(), DragFlowLayout.this,
					false);
			adapter.onBindData(view, dragState, data);
			ViewGroup.LayoutParams params = adapter.getItemLayoutParams();
			addView(view, params != null ? params : view.getLayoutParams());
			return view;
		}

		public void removeItem(View child) {
			removeView(child);
		}

		public int getItemCount() {
			return getChildCount();
		}
	}

	@SuppressWarnings("rawtypes")
	private DragAdapter adapter;
	private final DragItemManager itemManager = new DragItemManager();
	private OnItemClickListener onItemClickListener;
	private OnDragStateChangeListener onDragStateChangeListener;
	private boolean draggable = true;
	private int dragState = DRAG_STATE_IDLE;
	private View draggingChild;
	private final GestureDetector gestureDetector;

	public DragFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				View child = findChildUnder(e.getX(), e.getY());
				if (child != null && onItemClickListener != null)
					return onItemClickListener.performClick(DragFlowLayout.this, child, e, dragState);
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				View child = findChildUnder(e.getX(), e.getY());
				if (child != null) {
					draggingChild = child;
					getParent().requestDisallowInterceptTouchEvent(true);
					setDragState(DRAG_STATE_DRAGGING);
				}
			}
		});
	}

	public <T> void setDragAdapter(DragAdapter<T> adapter) {
		this.adapter = adapter;
	}

	@SuppressWarnings("rawtypes")
	public DragAdapter getDragAdapter() {
		return adapter;
	}

	public DragItemManager getDragItemManager() {
		return itemManager;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		onItemClickListener = l;
	}

	public void setOnDragStateChangeListener(OnDragStateChangeListener l) {
		onDragStateChangeListener = l;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public void finishDrag() {
		draggingChild = null;
		setDragState(DRAG_STATE_IDLE);
	}

	@SuppressWarnings("unchecked")
	private void setDragState(int state) {
		if (state == dragState)
			return;
		dragState = state;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			adapter.onBindData(child, state, adapter.getData(child));
		}
		if (onDragStateChangeListener != null)
			onDragStateChangeListener.onDragStateChange(this, state);
	}

	private View findChildUnder(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom())
				return child;
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return draggable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!draggable)
			return false;
		gestureDetector.onTouchEvent(event);
		if (draggingChild != null) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				View target = findChildUnder(event.getX(), event.getY());
				if (target != null && target != draggingChild) {
					int index = indexOfChild(target);
					ViewGroup.LayoutParams params = draggingChild.getLayoutParams();
					removeView(draggingChild);
					addView(draggingChild, index, params);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				draggingChild = null;
				setDragState(DRAG_STATE_DRAGGABLE);
				break;
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int maxRight = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x + w > maxRight && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			x += w;
			usedWidth = Math.max(usedWidth, x);
			rowHeight = Math.max(rowHeight, h);
		}
		int height = y + rowHeight + getPaddingBottom();
		setMeasuredDimension(resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x + w > maxRight && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
				: new MarginLayoutParams(p);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}
