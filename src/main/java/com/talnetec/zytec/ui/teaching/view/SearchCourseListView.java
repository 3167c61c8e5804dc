/*
 * Paged course search that sends the current keyword and a page of 10 to
 * TeachingBiz.searchCourses. A full refresh asks for page 1 and resets the counter; a footer load
 * asks for the next page and advances the counter only when it succeeds. setKeyword should be
 * called before a refresh, since the keyword is read at request time.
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

public class SearchCourseListView extends BaseListView {
    private String keyword;

    /**
     * Last page that loaded; starts at 1.
     */
    private int page = 1;

    public SearchCourseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModelList,
                                    int refreshType) {
        super.onRefreshSucceed(baseModelList, refreshType);

        // Example: after a refresh page is 1, the footer requests page 2, and success moves page
        // to 2; a failed footer load leaves it unchanged, so a retry requests page 2 again.
        if (refreshType == REFRESH_NEW)
            page = 1;
        else
            page++;
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
            ZYException {
        // Passes the keyword exactly as stored; a new keyword takes effect only on the next
        // request.
        return TeachingBiz.searchCourses(1, getPageCount(),keyword);
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
            ZYException {
        return TeachingBiz.searchCourses(page + 1, getPageCount(),keyword);
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getPageCount() {
        // Page size used by both requests.
        return 10;
    }
}
