/*
 * Search variant of the cloud-node list that only asks for nodes of type "file" and ignores the
 * courseware mode. An empty search word gives no rows without any request.
 */
package com.talnetec.zytec.ui.home.app.cloud_disk;

import android.content.Context;
import android.util.AttributeSet;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;
import cn.zytec.java.utils.StringUtil;

import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.home.app.cloud_disk.biz.FileBiz;

import java.util.ArrayList;
import java.util.List;

public class CloudNodeSearchListView extends CloudNodeListView {
    public CloudNodeSearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // An empty word returns an empty list, so no request is sent before the user types.
        if (StringUtil.isEmpty(searchWord)) {
            return new ArrayList<>();
        } else {
            return FileBiz.getCloudNodeList(token, nodeId, "none", searchWord, "file", 1, teacherId);
        }
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Unlike a fresh load, this does not check the search word.
        return FileBiz.getCloudNodeList(token, nodeId, "none", searchWord, "file",
                page + 1, teacherId);
    }


}
