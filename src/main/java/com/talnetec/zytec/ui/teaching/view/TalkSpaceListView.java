/*
 * Paged, course-scoped list of discussion threads fetched 10 at a time through
 * TeachingBiz.getTalks. A full refresh requests page 1 and resets the counter; a footer load
 * requests the next page and advances the counter only on success. setCourseId must be called
 * before loading, otherwise the default id 0 is sent.
 */
package com.talnetec.zytec.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.listview.BaseListView;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;

import java.util.List;

public class TalkSpaceListView extends BaseListView {
    private long courseId;
    /**
     * Last page that loaded, counted from 1.
     */
    private int page = 1;

    public TalkSpaceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModelList,
                                    int refreshType) {
        super.onRefreshSucceed(baseModelList, refreshType);

        // Example: a refresh leaves page at 1, the footer fetches page 2, and success sets page to
        // 2; a failed footer load keeps page, so the retry fetches page 2 again.
        if (refreshType == REFRESH_NEW)
            page = 1;
        else
            page++;
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
            ZYException {
        // courseId is read at request time, so changing it takes effect on the next load.
        return TeachingBiz.getTalks(courseId, 1, getPageCount());
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
            ZYException {
        return TeachingBiz.getTalks(courseId, page + 1, getPageCount());
    }

    @Override
    public int getPageCount() {
        return 10;
    }

    @Override
    protected boolean isSilently() {
        // Always true for this list, switching on the base class's silent mode for every load.
        return true;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }
}
