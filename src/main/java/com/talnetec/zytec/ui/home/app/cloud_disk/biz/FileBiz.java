package com.talnetec.zytec.ui.home.app.cloud_disk.biz;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.zytec.api.biz.BaseBiz;
import com.talnetec.zytec.ui.home.app.cloud_disk.model.CloudNode;

import java.util.List;

/**
 * Cloud-disk files; every call carries the cloud token from UserBiz.login, not the app access token.
 */
public class FileBiz extends BaseBiz {

    /**
     * @param nodeId    folder id, 0 = root
     * @param keyword   null = list the folder; else search its subtree by name
     * @param type      "all" or "file" (folders left out)
     * @param teacherId 0 = own disk, else that teacher's disk
     */
    public static List<CloudNode> getCloudNodeList(String token, long nodeId, String order, String keyword, String type,
                                                   int page, int teacherId) throws BizFailure, ZYException {
        // Arguments alternate name and value, in this order. A null keyword is passed as it is.
        return toNodeList(cloudRequest("node_list", "token", token, "node_id", nodeId, "order", order,
                "keyword", keyword, "type", type, "page", page, "teacher_id", teacherId));
    }

    /**
     * Lists a teacher's courseware one page at a time. Here the caller chooses the page size.
     */
    public static List<CloudNode> getTeacherCoursewareList(String token, int teacherId, int page, int pageSize)
            throws BizFailure, ZYException {
        return toNodeList(cloudRequest("courseware_list", "token", token, "teacher_id", teacherId,
                "page", page, "page_size", pageSize));
    }

    /**
     * @param ids JSON array of file ids, e.g. "[12]"
     * @return the key for AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL + "?sk="
     */
    public static String getDownloadKey(String token, String ids, int teacherId) throws BizFailure, ZYException {
        // The response must be a JSON string; getAsString throws on an object or array.
        return cloudRequest("download_key", "token", token, "ids", ids, "teacher_id", teacherId).getAsString();
    }

    private static JsonElement cloudRequest(String action, Object... keyValuePairs) throws BizFailure, ZYException {
        return doRequest(null, false, buildRequestUrl(UserBiz.MODULE_CLOUD_DISK, action), null, keyValuePairs);
    }

    private static List<CloudNode> toNodeList(JsonElement content) {
        // A JSON null content yields null, not an empty list.
        return new GsonBuilder().serializeNulls().create().fromJson(content, new TypeToken<List<CloudNode>>() {
        }.getType());
    }
}
