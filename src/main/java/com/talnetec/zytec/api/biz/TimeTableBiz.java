package com.talnetec.zytec.api.biz;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.zytec.ui.home.app.timetable.model.Course;
import com.talnetec.zytec.ui.home.app.timetable.model.SchoolCalendarData;

import java.util.ArrayList;
import java.util.List;

/**
 * Exactly one of studentId / teacherId is given; the other is null and so not sent.
 */
public class TimeTableBiz extends BaseBiz {
    private static final String MODULE_TIMETABLE = "TimeTableApi";

    public static SchoolCalendarData getSchoolCalendarData(String studentId, String teacherId) throws BizFailure, ZYException {
        JsonElement content = request(MODULE_TIMETABLE, "school_calendar", "student_id", studentId, "teacher_id", teacherId);
        return new GsonBuilder().serializeNulls().create().fromJson(content, SchoolCalendarData.class);
    }

    /**
     * @return a mutable list (the caller removes through its iterator)
     */
    public static List<Course> getCourseList(String year, String term, String studentId, String teacherId) throws BizFailure, ZYException {
        JsonElement content = request(MODULE_TIMETABLE, "course_list", "year", year, "term", term,
                "student_id", studentId, "teacher_id", teacherId);
        return new GsonBuilder().serializeNulls().create().fromJson(content, new TypeToken<ArrayList<Course>>() {
        }.getType());
    }
}
