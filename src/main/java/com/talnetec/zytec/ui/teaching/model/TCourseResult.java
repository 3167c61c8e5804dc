/*
 * Pairs a course with the user's membership; hasJoined is true exactly when the member is
 * non-null.
 */
package com.talnetec.zytec.ui.teaching.model;

public class TCourseResult {
    private TCourse course;
    private TCourseMember member;

    public TCourse getCourse() {
        return course;
    }

    public boolean hasJoined() {
        return member != null;
    }

    public void setMember(TCourseMember member) {
        this.member = member;
    }
}
