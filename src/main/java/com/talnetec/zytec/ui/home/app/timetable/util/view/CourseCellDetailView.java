package com.talnetec.zytec.ui.home.app.timetable.util.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.home.app.timetable.OtherTimeTableActivity;
import com.talnetec.zytec.ui.home.app.timetable.model.CourseCell;
import com.talnetec.zytec.ui.home.app.timetable.view.CourseCellPagerAdapter;

/**
 * Overlay showing the courses of one timetable cell as pages, between two dim areas. A tap on a
 * dim area goes to the hosting activity's onClick, which hides the overlay. It starts hidden.
 */
public class CourseCellDetailView extends FrameLayout {
	private ViewPager pager;

	public CourseCellDetailView(Context context) {
		super(context);
		View.inflate(context, R.layout.view_course_cell_detail, this);
		pager = (ViewPager) findViewById(R.id.vp_course_cell_detail);
		// The context must implement View.OnClickListener or this cast throws. Its onClick must
		// handle both dim-area ids.
		findViewById(R.id.view_course_cell_gone1).setOnClickListener((View.OnClickListener) context);
		findViewById(R.id.view_course_cell_gone2).setOnClickListener((View.OnClickListener) context);
		setVisibility(GONE);
	}

	public void showCellDetailView(CourseCell cell, int selectedWeek) {
		// A new adapter on each show, so the pages always match the tapped cell and week, starting
		// from the first page.
		CourseCellPagerAdapter adapter = new CourseCellPagerAdapter(getContext(), cell, selectedWeek);
		adapter.setOther(getContext() instanceof OtherTimeTableActivity);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		setVisibility(VISIBLE);
	}

	public void setGone() {
		setVisibility(GONE);
	}
}
