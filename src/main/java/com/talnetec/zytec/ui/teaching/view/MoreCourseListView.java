/*
 * Paged course list for one column that loads 10 courses per request through
 * TeachingBiz.getCourseListByColumn, using the column's category id and order type. A full refresh
 * always asks for page 1 and resets the counter, while a footer load asks for the page after the
 * last one that loaded and advances the counter only once that load succeeds. setTColumn must be
 * called before either load, because both dereference the column.
 */
package com.talnetec.zytec.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.listview.BaseListView;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;
import com.talnetec.zytec.ui.teaching.model.TColumn;

import java.util.List;

public class MoreCourseListView extends BaseListView {
    /**
     * Number of the last page that loaded, counted from 1.
     */
    private int page = 1;
    private TColumn tColumn;

    public MoreCourseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModelList,
                                    int refreshType) {
        super.onRefreshSucceed(baseModelList, refreshType);
        // Example: after a full refresh page is 1, the footer asks for page 2, and on success page
        // becomes 2; a footer load that never succeeds leaves the counter unchanged, so the next
        // attempt asks for the same page again.
        if (refreshType == REFRESH_NEW)
            page = 1;
        else
            page++;
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
            ZYException {
        // Always page 1, independent of the counter, which onRefreshSucceed resets once this load
        // succeeds.
        return TeachingBiz.getCourseListByColumn(tColumn.getCategoryId(), tColumn.getOrderType(), 1,
                getPageCount());
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
            ZYException {
        return TeachingBiz.getCourseListByColumn(tColumn.getCategoryId(), tColumn.getOrderType(), page + 1,
                getPageCount());
    }

    @Override
    public int getPageCount() {
        // Used as the page size in both requests.
        return 10;
    }

    public void setTColumn(TColumn tColumn) {
        this.tColumn = tColumn;
    }

}
