/*
 * Embeds a WebFragment in the note container that opens the course's notes page, built from the
 * teaching base URL and the course id. courseResult must be set before onActivityCreated;
 * onUpdateCourseData is empty, so the page does not change when the host pushes new data.
 */
package com.talnetec.zytec.ui.teaching.course;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.util.ui.WebFragment;

public class TabFragmentNote extends BaseCourseTabFragment {
    @Override
    protected int getContentViewID() {
        return R.layout.tab_note;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        WebFragment webFragment = new WebFragment();

        Bundle args = new Bundle();
        // For course id 42 the URL is the base URL followed by "/course/42/notes2".
        args.putString("url", AppConfig.TEACHING_BIZ_BASE_URL +
                "/course/" + courseResult.getCourse().getId() + "/notes2");
        webFragment.setArguments(args);
        transaction.add(R.id.ll_note_container, webFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onUpdateCourseData() {

    }
}
