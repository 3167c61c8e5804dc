package com.talnetec.zytec.ui.home.app.timetable.model;

/**
 * One entry of the week strip: the week number and, per day and pair of lessons, 1 when there is
 * a class.
 */
public class WeekCell {
	private int weekNum;
	/**
	 * [7 days][6 pairs of lessons]
	 */
	private int[][] weekData;

	public WeekCell(int weekNum, int[][] weekData) {
		this.weekNum = weekNum;
		// Kept without copying. WeekAdapter draws only the value 1 as a class; any other value
		// shows as free.
		this.weekData = weekData;
	}

	public int getWeekNum() {
		return weekNum;
	}

	public int[][] getWeekData() {
		return weekData;
	}
}
