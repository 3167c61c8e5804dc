/*
 * Lists a teacher's discussion topics. The teacher id comes from the "tteacher_id" argument, a
 * task fetches the first page of topics, and the results are copied into a list the adapter
 * already holds. The loading view shows progress, hides on success and on failure offers a reload
 * that reruns the same request.
 */
package com.talnetec.zytec.ui.teaching.teacher;

import android.os.Bundle;
import android.widget.ListView;

import cn.zytec.android.view.loadingview.OnReloadListener;
import cn.zytec.android.view.loadingview.impl.LoadingView;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.teaching.BaseTeachingChannelFragment;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;
import com.talnetec.zytec.ui.teaching.model.TTalk;
import com.talnetec.zytec.ui.teaching.view.TeacherOfDiscussAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A teacher's space: the teacher's discussion topics. Needs the argument "tteacher_id".
 */
public class TeacherSpaceFragment extends BaseTeachingChannelFragment {
    private long teacherId;
    private LoadingView promptView;
    /**
     * Shared by reference with the adapter and refilled in place rather than replaced, so the
     * adapter always sees the current items.
     */
    private List<BaseModel> talks = new ArrayList<>();
    private TeacherOfDiscussAdapter adapter;
    private BizDataAsyncTask<List<TTalk>> loadTask;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_teacher_space;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before loadTalks, because doExecute uses this field.
        teacherId = getArguments().getLong("tteacher_id");
        ListView lvTalk = (ListView) findViewById(R.id.lv_teacher_talk);
        adapter = new TeacherOfDiscussAdapter(talks, getActivity());
        lvTalk.setAdapter(adapter);
        promptView = (LoadingView) findViewById(R.id.prompt_view);
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                loadTalks();
            }
        });
        loadTalks();
    }

    private void loadTalks() {
        loadTask = new BizDataAsyncTask<List<TTalk>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                promptView.showForLoading();
            }

            @Override
            protected List<TTalk> doExecute() throws ZYException, BizFailure {
                // Page 1 with 20 items per page; only this first page is ever requested here.
                return TeachingBiz.getTeacherTalks(teacherId, 1, 20);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                if (isSuccess) {
                    promptView.hide();
                } else {
                    promptView.showForError();
                }
            }

            @Override
            protected void onExecuteSucceeded(List<TTalk> result) {
                // Clearing before adding makes a reload replace the old topics rather than append
                // to them, and the notify then redraws the list.
                talks.clear();
                talks.addAll(result);
                adapter.notifyDataSetChanged();
            }
        };
        loadTask.execute();
    }

    @Override
    public void onDestroy() {
        // Cancels the most recently started load when the fragment is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
