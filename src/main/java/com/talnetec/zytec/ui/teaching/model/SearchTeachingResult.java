/*
 * Holds a search's courses and teachers as two lists that start empty, so a new result has
 * neither.
 */
package com.talnetec.zytec.ui.teaching.model;

import java.util.ArrayList;
import java.util.List;

public class SearchTeachingResult {
    private List<TCourse> courseList = new ArrayList<>();
    private List<TUser> teacherList = new ArrayList<>();

    public List<TCourse> getCourseList() {
        return courseList;
    }

    public List<TUser> getTeacherList() {
        return teacherList;
    }
}
