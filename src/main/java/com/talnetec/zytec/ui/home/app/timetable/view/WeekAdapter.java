/*
 * Builds each week item in code as a vertical layout with a label over a WeekGridView, and binds a
 * WeekCell to it. The label's colour and weight mark the current week, the background marks the
 * selected week, and the grid draws the week's data as dots. Both week numbers are compared with
 * WeekCell.getWeekNum, not with the position. Taps go to the OnItemClickListener with the item
 * view and the adapter position.
 */
package com.talnetec.zytec.ui.home.app.timetable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zytec.android.utils.DensityUtil;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.home.app.timetable.model.WeekCell;

import java.util.List;

/**
 * The week strip: one item per week with its label and a 7 x 6 mini grid (days x pairs of
 * lessons) of the classes that week. The selected week has a highlighted background; the current
 * week's label is bold and blue.
 */
public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.ViewHolder> {
	private static final int COLOR_SELECTED_BG = 0xFFD6E9FF;
	private static final int COLOR_LABEL = 0xFF555555;
	private static final int COLOR_CURRENT_LABEL = 0xFF1E88E5;

	private Context context;
	private List<WeekCell> weekCells;
	/**
	 * Compared with each cell's week number at bind time; setSelectedWeek only stores the value,
	 * and items repaint when they are rebound.
	 */
	private int selectedWeek;
	private int currentWeek;
	private OnItemClickListener listener;

	public WeekAdapter(Context context, List<WeekCell> weekCells, int selectedWeek, int currentWeek) {
		this.context = context;
		this.weekCells = weekCells;
		this.selectedWeek = selectedWeek;
		this.currentWeek = currentWeek;
	}

	public void setSelectedWeek(int week) {
		selectedWeek = week;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	@Override
	public int getItemCount() {
		return weekCells.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.VERTICAL);
		int padding = DensityUtil.dip2px(context, 4);
		item.setPadding(padding, padding, padding, padding);
		// Each item is 64 dp wide and as tall as the strip; the 4 dp padding is reused as the
		// grid's top margin.
		item.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dip2px(context, 64),
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView tvWeek = new TextView(context);
		tvWeek.setGravity(Gravity.CENTER);
		tvWeek.setTextSize(12);
		item.addView(tvWeek, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		WeekGridView grid = new WeekGridView(context);
		// Height 0 with weight 1 lets the grid take whatever height the label leaves.
		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		gridParams.topMargin = padding;
		item.addView(grid, gridParams);
		return new ViewHolder(item, tvWeek, grid);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		WeekCell weekCell = weekCells.get(position);
		int weekNum = weekCell.getWeekNum();
		holder.tvWeek.setText(context.getString(R.string.course_week, weekNum));
		holder.tvWeek.setTextColor(weekNum == currentWeek ? COLOR_CURRENT_LABEL : COLOR_LABEL);
		holder.tvWeek.setTypeface(weekNum == currentWeek ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		holder.itemView.setSelected(weekNum == selectedWeek);
		holder.itemView.setBackgroundColor(weekNum == selectedWeek ? COLOR_SELECTED_BG : Color.TRANSPARENT);
		holder.grid.setWeekData(weekCell.getWeekData());
		// position is captured at each bind, so the listener gets the position this item was last
		// bound at.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.itemClickLstener(holder.itemView, position);
			}
		});
	}

	public interface OnItemClickListener {
		void itemClickLstener(View itemView, int position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tvWeek;
		private WeekGridView grid;

		public ViewHolder(View itemView, TextView tvWeek, WeekGridView grid) {
			super(itemView);
			this.tvWeek = tvWeek;
			this.grid = grid;
		}
	}

	/**
	 * Draws weekData[day][pair] as a grid of dots, days as columns: filled where there is a class.
	 */
	private static class WeekGridView extends View {
		private static final int COLOR_HAS_CLASS = 0xFF4CAF50;
		private static final int COLOR_NO_CLASS = 0xFFDDDDDD;
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int[][] weekData;

		public WeekGridView(Context context) {
			super(context);
		}

		void setWeekData(int[][] weekData) {
			this.weekData = weekData;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Nothing is drawn until setWeekData supplies data; setWeekData then invalidates the
			// view to trigger a redraw.
			if (weekData == null) {
				return;
			}
			// One column per day and one row per pair, with the row count taken from the first
			// day's array; e.g. a 56 x 60 px grid of 7 x 6 gives 8 x 10 px cells, a radius of 2.8
			// px and the first dot centred at (4, 5).
			float cellWidth = getWidth() / (float) weekData.length;
			float cellHeight = getHeight() / (float) weekData[0].length;
			float radius = Math.min(cellWidth, cellHeight) * 0.35f;
			for (int day = 0; day < weekData.length; day++) {
				for (int pair = 0; pair < weekData[day].length; pair++) {
					// Only the value 1 counts as a class; any other value draws the empty colour.
					paint.setColor(weekData[day][pair] == 1 ? COLOR_HAS_CLASS : COLOR_NO_CLASS);
					canvas.drawCircle(cellWidth * (day + 0.5f), cellHeight * (pair + 0.5f), radius, paint);
				}
			}
		}
	}
}
