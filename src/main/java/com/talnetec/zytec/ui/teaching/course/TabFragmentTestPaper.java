/*
 * Narrows the lesson tab to test papers by overriding its filter hook and its empty-text resource.
 */
package com.talnetec.zytec.ui.teaching.course;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.teaching.model.TLesson;

import java.util.ArrayList;
import java.util.List;

/**
 * Test paper tab: the lesson tab limited to lessons of type "testpaper".
 */
public class TabFragmentTestPaper extends TabFragmentLesson {

    @Override
    protected List<TLesson> filterLessons(List<TLesson> lessons) {
        List<TLesson> testPapers = new ArrayList<>();
        for (TLesson lesson : lessons) {
            // Keeps items whose type is "testpaper" in their original order; from items of type
            // "video" and "testpaper", only the latter is kept.
            if (lesson.getType().equals("testpaper")) {
                testPapers.add(lesson);
            }
        }
        return testPapers;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.teaching_empty_testpaper;
    }
}
