/*
 * Builds every item at once in a ScrollView or HorizontalScrollView; the library RecyclerView
 * binds only visible items, placed by its LayoutManager.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Small replacement for the support-v7 RecyclerView (Google Maven only): a scrolling row or column
 * (from the LinearLayoutManager) holding one view per adapter item. It does not recycle: setAdapter
 * and notifyDataSetChanged create and bind every item again, keeping the scroll position.
 */
public class RecyclerView extends FrameLayout {

	public abstract static class Adapter<VH extends ViewHolder> {
		private RecyclerView recyclerView;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public final void notifyDataSetChanged() {
			if (recyclerView != null)
				recyclerView.rebuild();
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class LayoutManager {
	}

	private LayoutManager layoutManager;
	@SuppressWarnings("rawtypes")
	private Adapter adapter;
	private ViewGroup scroller;
	private LinearLayout content;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutManager(LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		rebuild();
	}

	@SuppressWarnings("rawtypes")
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.recyclerView = null;
		this.adapter = adapter;
		if (adapter != null)
			adapter.recyclerView = this;
		rebuild();
	}

	@SuppressWarnings("rawtypes")
	public Adapter getAdapter() {
		return adapter;
	}

	@SuppressWarnings("unchecked")
	private void rebuild() {
		// Items stack vertically without a horizontal LinearLayoutManager, even with none; the
		// library shows nothing without a layout manager.
		boolean horizontal = layoutManager instanceof LinearLayoutManager
				&& ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
		if (scroller == null || (scroller instanceof HorizontalScrollView) != horizontal) {
			removeAllViews();
			scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
			content = new LinearLayout(getContext());
			content.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
			scroller.addView(content, horizontal
					? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
					: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		content.removeAllViews();
		if (adapter == null)
			return;
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// The library passes getItemViewType(position), not 0.
			ViewHolder holder = adapter.onCreateViewHolder(this, 0);
			adapter.onBindViewHolder(holder, i);
			ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
			if (params == null)
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			content.addView(holder.itemView, params);
		}
	}
}
