/*
 * Pages through every course in one CourseCell, one detail view per course. The constructor builds
 * all pages up front for the selected week, and instantiateItem and destroyItem only attach and
 * detach those same views. Teacher names become clickable spans that open TeacherDetailActivity
 * with the teacher's code. Tapping a card whose course has two or more teachers shows a dialog of
 * their names. Both click paths do nothing when setOther(true) was called or the AppConfig
 * timetable-to-teaching flag is off, and they read isOther at click time.
 */
package com.talnetec.zytec.ui.home.app.timetable.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.zytec.App;
import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.home.app.timetable.model.Course;
import com.talnetec.zytec.ui.home.app.timetable.model.CourseCell;
import com.talnetec.zytec.ui.home.app.timetable.model.Teacher;
import com.talnetec.zytec.ui.teaching.teacher.TeacherDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class CourseCellPagerAdapter extends PagerAdapter {

	private Context context;
	/**
	 * Built once and never rebuilt, so the page count stays fixed. The adapter keeps no reference
	 * to the cell, so later changes to it are not reflected.
	 */
	private List<View> views;

	private boolean isOther;

	public CourseCellPagerAdapter(Context context, CourseCell cell,
			int selectedWeek) {
		this.context = context;
		// context must be assigned first because building the views inflates layouts with it.
		views = getCourseCellView(cell, selectedWeek);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the kept view frees it from its parent, so a later instantiateItem can add it
		// again without addView failing on a view that already has a parent.
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view itself as the page key.
		return view == object;
	}

	private List<View> getCourseCellView(CourseCell cell, int selectedWeek) {
		List<View> result = new ArrayList<View>();
		for (int i = 0, courseNums = cell.getCourseList().size(); i < courseNums; i++) {
			Course course = cell.getCourseList().get(i);

			View itemView = View.inflate(context,
					R.layout.page_item_course_cell_detail, null);
			itemView.setBackgroundResource(course
					.getCourseBgRes(selectedWeek));

			TextView tvCellName = ((TextView) itemView
					.findViewById(R.id.tv_cell_name));
			// Each label's selected state tracks whether the course is attended in the selected
			// week.
			tvCellName.setSelected(course
					.isNeedLearnAtSelectedWeek(selectedWeek));
			App.Logger.e("sssssssssssssss",
					"tvCellName.setSelected"
							+ course.isNeedlearnAtSelectedLesson(selectedWeek));

			TextView tvCellRootName = ((TextView) itemView
					.findViewById(R.id.tv_cell_rootname));
			tvCellRootName.setSelected(course
					.isNeedLearnAtSelectedWeek(selectedWeek));

			TextView tv_cell_teacher_name = ((TextView) itemView
					.findViewById(R.id.tv_cell_teacher_name));
			tv_cell_teacher_name.setSelected(course
					.isNeedLearnAtSelectedWeek(selectedWeek));

			TextView tv_cell_time = ((TextView) itemView
					.findViewById(R.id.tv_cell_time));
			tv_cell_time.setSelected(course
					.isNeedLearnAtSelectedWeek(selectedWeek));

			TextView tv_cell_clazzname = ((TextView) itemView
					.findViewById(R.id.tv_cell_clazzname));
			tv_cell_clazzname.setSelected(course
					.isNeedLearnAtSelectedWeek(selectedWeek));

			TextView tvName = (TextView) itemView
					.findViewById(R.id.tv_course_cell_name);
			tvName.setText(course.getName());
			tvName.setTextColor(course.getTextColor(selectedWeek));

			TextView tvRoomName = (TextView) itemView
					.findViewById(R.id.tv_course_cell_rootname);
			tvRoomName.setText(course.getRoomName());
			tvRoomName.setTextColor(course.getTextColor(selectedWeek));
			TextView tvTeacherName = (TextView) itemView
					.findViewById(R.id.tv_teacher_name);
			// The text is built by appending, with one span per teacher and a newline between them
			// but not after the last. Two teachers A and B give "A >\nB >".
			tvTeacherName.setText("");
			int teacherSize = course.getTeacherList().size();
			for (int j = 0; j < teacherSize; j++) {
				final Teacher teacher = course.getTeacherList().get(j);

				String teacherName = teacher.getName();
				SpannableString spannableString2 = new SpannableString(
						teacherName + " >");
				// The span covers the whole "name >" text and draws it in the course's text color
				// for this week.
				spannableString2.setSpan(new TeacherClickableSpan(teacher,
						course.getTextColor(selectedWeek)), 0,
						spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// ClickableSpan only receives taps when LinkMovementMethod is set. Here it is set
				// only if at least one teacher exists.
				tvTeacherName.setMovementMethod(LinkMovementMethod.getInstance());
				tvTeacherName.append(spannableString2
						);
				if (j != teacherSize - 1) {
					tvTeacherName.append("\n");
				}

			}

			TextView tvWeekAndClassName = (TextView) itemView
					.findViewById(R.id.tv_course_cell_weeks_classNums);
			tvWeekAndClassName.setText(context.getString(R.string.course_cell_weeks_classnums, course.getWeeks(), course.getClassNums()));
					
			tvWeekAndClassName.setTextColor(course.getTextColor(selectedWeek));

			TextView tvClassName = (TextView) itemView
					.findViewById(R.id.tv_course_cell_clazzname);
			tvClassName.setText(course.getClazzNames());
			tvClassName.setTextColor(course.getTextColor(selectedWeek));

			LinearLayout llCourse = (LinearLayout) itemView
					.findViewById(R.id.ll_course);
			// The course is stored as the tag so that the one shared listener can tell which card
			// was tapped.
			llCourse.setTag(course);
			llCourse.setOnClickListener(onClickCourseCardListener);

			result.add(itemView);
		}

		return result;
	}

	private View.OnClickListener onClickCourseCardListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (isOther) {
				return;
			}

			if (!AppConfig.IS_SUPPORT_TIMETABLE_TO_TEACHING) {
				return;
			}

			List<Teacher> teacherList = ((Course) view.getTag())
					.getTeacherList();
			// No teachers, or exactly one, ends with no action. Two or more list the names in
			// teacher-list order.
			if(teacherList==null||teacherList.size()==0){
				return;
			}else if(teacherList.size()==1){
				return;
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				
				String[] teachernames=new String[teacherList.size()];
				for (int i = 0; i < teacherList.size(); i++) {
					teachernames[i]=teacherList.get(i).getName();
				}
				builder.setTitle(R.string.please_choose_teacher);
				
				builder.setItems(teachernames, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			
			}
		}

	};
	

	public void setOther(boolean isOther) {
		this.isOther = isOther;
	}
	
	
	/**
	 * A non-static inner class, so it reads the adapter's current isOther and context when tapped.
	 */
	private class TeacherClickableSpan extends ClickableSpan {

		private Teacher teacher;
		private int color;

		public TeacherClickableSpan(Teacher teacher, int color) {
			this.teacher = teacher;
			this.color = color;
		}

		@Override
		public void updateDrawState(TextPaint paint) {
			// Only the color is set, and super is not called, so the default link underline is not
			// applied.
			paint.setColor(color);
		}

		@Override
		public void onClick(View view) {
			if (isOther) {
				return;
			}
			
			if (!AppConfig.IS_SUPPORT_TIMETABLE_TO_TEACHING) {
				return;
			}
			
			Intent intent = new Intent(context, TeacherDetailActivity.class);
			intent.putExtra("tteacher_code", teacher.getCode());
			context.startActivity(intent);
		} 

	}

}
