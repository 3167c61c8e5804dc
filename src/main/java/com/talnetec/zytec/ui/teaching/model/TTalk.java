package com.talnetec.zytec.ui.teaching.model;

import com.talnetec.zytec.model.BaseModel;

/**
 * A discussion topic of a course: a question or a discussion.
 */
public class TTalk extends BaseModel {
    private long id;
    private long courseId;
    private long teacherId;
    private String title;
    private String content;
    /**
     * "question" or "discussion".
     */
    private String type;

    public long getId() {
        return id;
    }

    public long getCourseId() {
        return courseId;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Name of the drawable shown for the topic's type.
     */
    public String getTalkTypeIcon() {
        // Any type other than "question", null included, gets the discussion icon.
        return "question".equals(type) ? "talk_type_question" : "talk_type_discussion";
    }
}
