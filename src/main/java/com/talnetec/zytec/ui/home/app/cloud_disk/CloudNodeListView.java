/*
 * Paged list of cloud nodes whose data source is chosen by `isShowTeacherCourseware`. When set, it
 * loads the teacher courseware list 20 at a time; otherwise it loads the children of `nodeId`,
 * filtered by `searchWord`. `doRefreshNew` always asks for page 1, and `doRefreshFooter` for the
 * page after `page`. `page` changes only in `onRefreshSucceed`. The token and other setters must
 * be applied before a refresh is triggered.
 */
package com.talnetec.zytec.ui.home.app.cloud_disk;

import android.content.Context;
import android.util.AttributeSet;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.home.app.cloud_disk.biz.FileBiz;
import com.talnetec.zytec.ui.listview.BaseListView;

import java.util.List;

public class CloudNodeListView extends BaseListView {
    protected long nodeId;
    protected String token;
    protected String searchWord;
    /**
     * Last page loaded successfully.
     */
    protected int page = 1;
    protected int teacherId;
    protected boolean isShowTeacherCourseware;

    public CloudNodeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
         if (isShowTeacherCourseware) {
            return FileBiz.getTeacherCoursewareList(token, teacherId, 1, 20);
        } else {
             return FileBiz.getCloudNodeList(token, nodeId, "none", searchWord, "all", 1, teacherId);
        }
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        if (isShowTeacherCourseware) {
            // E.g. after page 3 has loaded, this requests page 4; a failed request leaves `page`
            // alone, so the next footer refresh asks for 4 again.
            return FileBiz.getTeacherCoursewareList(token, teacherId, page + 1, 20);
        } else {
            return FileBiz.getCloudNodeList(token, nodeId, "none", searchWord, "all",
                    page + 1, teacherId);
        }
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> list, int refreshType) {
        super.onRefreshSucceed(list, refreshType);

        // A fresh load resets to page 1, and each successful footer load moves forward by one.
        if (refreshType == REFRESH_NEW) {
            page = 1;
        } else {
            page++;
        }
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public void setShowTeacherCourseware(boolean showTeacherCourseware) {
        isShowTeacherCourseware = showTeacherCourseware;
    }
}
