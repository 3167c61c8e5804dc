/*
 * Bundles a course's lesson list with the current lesson; hasBeganLearning is true only when a
 * current lesson is set.
 */
package com.talnetec.zytec.ui.teaching.model;

import java.util.List;

public class TLessonsResult {
    private List<TLesson> lessons;
    private TLesson currentLesson;

    public boolean hasBeganLearning() {
        return currentLesson != null;
    }

    public TLesson getCurrentLesson() {
        return currentLesson;
    }

    public List<TLesson> getLessons() {
        return lessons;
    }
}
