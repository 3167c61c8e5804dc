/*
 * A course model whose getters return stored fields, except two that never return null for unset
 * data.
 */
package com.talnetec.zytec.ui.teaching.model;

import com.talnetec.zytec.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TCourse extends BaseModel {
    private long id;
    private String title;
    private String subtitle;
    private String largePicture;
    private String middlePicture;
    private int studentNum;
    private String categoryName;
    private String about;
    private List<TUser> teachers;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLargePicture() {
        return largePicture;
    }

    public String getMiddlePicture() {
        return middlePicture;
    }

    public int getStudentNum() {
        return studentNum;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getAbout() {
        // A missing description reads as an empty string, so callers can show it directly.
        return about == null ? "" : about;
    }

    public List<TUser> getTeachers() {
        // The list is created once and stored, so items added to the returned list stay on the
        // course.
        if (teachers == null) {
            teachers = new ArrayList<>();
        }
        return teachers;
    }
}
