/*
 * Builds the recommend space in one load: the recommended columns are fetched, then the first page
 * of courses for each column, and each column becomes one inflated row in the container. The
 * loading view shows progress, hides on success and offers a reload on failure; a reload runs the
 * whole load again. The running load is kept so onDestroy can cancel it.
 */
package com.talnetec.zytec.ui.teaching.recomend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zytec.android.view.loadingview.OnReloadListener;
import cn.zytec.android.view.loadingview.impl.LoadingView;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.teaching.BaseTeachingChannelFragment;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;
import com.talnetec.zytec.ui.teaching.model.TColumn;
import com.talnetec.zytec.ui.teaching.model.TCourse;
import com.talnetec.zytec.ui.teaching.view.TeachingTopicCourseAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The recommend space: one row per recommended column, each a horizontal list of its first
 * courses followed by an item that opens the whole column.
 */
public class RecomendFragment extends BaseTeachingChannelFragment {
    /**
     * Page size of each column's course request; with page 1, this asks for the first six courses
     * of a column.
     */
    private static final int COURSES_PER_COLUMN = 6;

    private LoadingView promptView;
    private LinearLayout llColumns;
    private BizDataAsyncTask<Map<TColumn, List<TCourse>>> loadTask;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_recomend;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        llColumns = (LinearLayout) findViewById(R.id.ll_recomend_columns);
        promptView = (LoadingView) findViewById(R.id.prompt_view);
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                loadColumns();
            }
        });
        loadColumns();
    }

    private void loadColumns() {
        loadTask = new BizDataAsyncTask<Map<TColumn, List<TCourse>>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                promptView.showForLoading();
            }

            @Override
            protected Map<TColumn, List<TCourse>> doExecute() throws ZYException, BizFailure {
                // A LinkedHashMap keeps the columns in the order the server listed them, so the
                // rows appear in that order when the map is walked later.
                Map<TColumn, List<TCourse>> columns = new LinkedHashMap<>();
                for (TColumn column : TeachingBiz.getRecommendColumns()) {
                    // Each column makes its own course request. An exception from any of them ends
                    // doExecute, so no partial set of rows is returned.
                    columns.put(column, TeachingBiz.getCourseListByColumn(column.getCategoryId(),
                            column.getOrderType(), 1, COURSES_PER_COLUMN));
                }
                return columns;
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
            protected void onExecuteSucceeded(Map<TColumn, List<TCourse>> columns) {
                // Old rows are removed first, so a reload replaces the rows instead of adding new
                // ones under the old ones.
                llColumns.removeAllViews();
                for (Map.Entry<TColumn, List<TCourse>> entry : columns.entrySet()) {
                    View row = View.inflate(getActivity(), R.layout.item_recomend_column, null);
                    ((TextView) row.findViewById(R.id.tv_column_name)).setText(entry.getKey().getName());
                    RecyclerView rvCourses = (RecyclerView) row.findViewById(R.id.rv_column_courses);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    // Each row scrolls sideways on its own, while the rows stack vertically in the
                    // container.
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    rvCourses.setLayoutManager(layoutManager);
                    // The adapter also gets the column, which it needs for the trailing item that
                    // opens the whole column.
                    rvCourses.setAdapter(new TeachingTopicCourseAdapter(getActivity(), entry.getValue(),
                            entry.getKey()));
                    llColumns.addView(row);
                }
            }
        };
        loadTask.execute();
    }

    @Override
    public void onDestroy() {
        // Cancels the most recently started load when the fragment goes away. The field is null
        // only if onActivityCreated never ran.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
