package com.talnetec.zytec.ui.teaching.model;

/**
 * The user's membership of a course; its presence in TCourseResult means "joined".
 */
public class TCourseMember {
    /**
     * Has no fields; only whether it is present matters.
     */
    public TCourseMember() {
    }
}
