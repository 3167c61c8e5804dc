package com.talnetec.zytec.api.biz;

import cn.zytec.android.utils.Compress;
import cn.zytec.android.utils.http.model.FormFile;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.App;

import java.io.File;

public class WorkflowBiz extends BaseBiz {
    private static final String MODULE_WORKFLOW = "WorkflowApi";

    /**
     * Uploads the compressed picture and returns the server path of the stored copy.
     */
    public static String uploadPic(File imageFile) throws BizFailure, ZYException {
        return upload(buildRequestUrl(MODULE_WORKFLOW, "uploadPic"),
                new FormFile(Compress.compressPictureToByteArray(App.getAppContext(), imageFile),
                        imageFile.getName(), "Filedata")).getAsString();
    }
}
