package com.talnetec.zytec.ui.home.app.cloud_disk.biz;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.api.biz.BaseBiz;

/**
 * Cloud-disk account: logs in with the app account and returns the cloud token that FileBiz carries.
 */
public class UserBiz extends BaseBiz {
    static final String MODULE_CLOUD_DISK = "CloudDiskApi";

    /**
     * Logs in to the CloudDiskApi module with the app account's code and password; the whole reply
     * is read as one string.
     */
    public static String login(String code, String password) throws BizFailure, ZYException {
        return doRequest(null, false, buildRequestUrl(MODULE_CLOUD_DISK, "login"), null,
                "code", code, "password", password).getAsString();
    }
}
