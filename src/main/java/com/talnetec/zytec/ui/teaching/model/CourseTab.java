package com.talnetec.zytec.ui.teaching.model;

/**
 * One tab of a course screen: the course it shows and the fragment class that shows it.
 */
public class CourseTab {
    private long courseId;
    private Class<?> fragmentClass;

    /**
     * The fragment class is instantiated for the tab; the course id identifies which course it
     * shows.
     */
    public CourseTab(long courseId, Class<?> fragmentClass) {
        this.courseId = courseId;
        this.fragmentClass = fragmentClass;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }
}
