/*
 * Wraps the UserApi module of a remote API as static calls, each passing named parameters to the
 * inherited request helpers and, where a result is expected, decoding the returned JSON with Gson
 * into model objects. The class keeps no state of its own, but getAllUserApps reads the current
 * user from App, so one must be set first. getUserInfo also moves the configured official
 * organization to the front of the user's list, and the detail overloads all funnel into one
 * method that picks the lookup key.
 */
package com.talnetec.zytec.api.biz;

import cn.zytec.android.utils.Compress;
import cn.zytec.android.utils.http.model.FormFile;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.zytec.App;
import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.model.Headline;
import com.talnetec.zytec.model.NewMessageCount;
import com.talnetec.zytec.model.Organization;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.model.UserDetail;
import com.talnetec.zytec.model.ZyApp;

import java.io.File;
import java.util.List;

public class UserBiz extends BaseBiz {
    /**
     * Module name given to every request and URL built here, so changing it changes the module
     * each call targets.
     */
    public static final String MODULE_USER = "UserApi";

    /**
     * Passes the access token as an explicit parameter through doRequest with a built URL, instead
     * of using request, then reorders the organizations.
     */
    public static User getUserInfo(String access_token) throws BizFailure, ZYException {
        JsonElement content = doRequest(null, false, buildRequestUrl(MODULE_USER, "user_info"), null, "access_token", access_token);  //内容
        Gson gson = new GsonBuilder().serializeNulls().create();


        User user = gson.fromJson(content, User.class);
        if (user.getOrganizations() != null) {
            //app对应的机构一般情况下在第一位
            Organization org = new Organization();
            // A probe carrying only the official id; indexOf compares it through
            // Organization.equals, so a hit depends on that equality covering the id.
            org.setId(AppConfig.OFFICIAL_ORG_ID);
            List<Organization> orgs = user.getOrganizations();
            int index = orgs.indexOf(org);
            // Moves the match to the front: for [A, B, OFFICIAL] the index is 2, removal leaves
            // [A, B], and insertion at 0 gives [OFFICIAL, A, B]; with no match the order stays as
            // received.
            if (index != -1) {
                Organization temp = orgs.get(index);
                orgs.remove(index);
                orgs.add(0, temp);
            }
        }
        return user;
    }

    /** Makes an account with this code and password. */
    public static void register(String code, String password) throws BizFailure, ZYException {
        request(MODULE_USER, "register", "code", code, "password", password);
    }

    //注册手机组件
    public static void bindClientForPush(String clientId) throws BizFailure, ZYException {
        request(MODULE_USER, "bindClient", "client_id", clientId);
    }

    public static UserDetail detail() throws BizFailure, ZYException {
        return detail(0, null);
    }

    public static UserDetail detail(int userId) throws BizFailure, ZYException {
        return detail(userId, null);
    }

    public static UserDetail detail(String userCode) throws BizFailure, ZYException {
        return detail(0, userCode);
    }

    /**
     * userId wins whenever it is nonzero, so detail(5, "x") queries by id and ignores the code;
     * the code is sent only when userId is 0 and userCode is non-null, and both unset asks for the
     * current user.
     */
    public static UserDetail detail(int userId, String userCode) throws BizFailure, ZYException {
        JsonElement content;
        // 如果userId和userCode都为空，则获取的是当前用户信息
        if (userId == 0 && userCode == null) {
            content = request(MODULE_USER, "detail");
        } else if (userId != 0) { // 如果userId不为空，根据userId获取用户信息
            content = request(MODULE_USER, "detail", "user_id", userId);
        } else { // 如果userId为空，根据usercode获取用户信息
            content = request(MODULE_USER, "detail", "code", userCode);
        }

        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(content, UserDetail.class);
    }

    public static NewMessageCount countNew(int companyId, int sinceId) throws BizFailure, ZYException {
        JsonElement content = request(MODULE_USER, "countNew", "company_id", companyId, "since_id", sinceId);
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(content, NewMessageCount.class);
    }

    /**
     * 获取首页中所有类型的未读消息数量。
     * @param lastNewId 上次查询时所拿到的最后一条新消息的id
     * @return
     * @throws BizFailure
     * @throws ZYException
     */
    public static NewMessageCount countNew(String lastNewId) throws BizFailure, ZYException {
        // Fixes company_id and since_id at 0, leaving lastNewId, sent as all_weibo_since_id, as
        // the only cursor.
        JsonElement content = request(MODULE_USER, "countNew", "company_id", 0, "since_id", 0, "all_weibo_since_id", lastNewId);
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(content, NewMessageCount.class);
    }

    public static void update(User user) throws BizFailure, ZYException {

        // Null user name, email and mood are sent as empty strings; the other fields go as the
        // getters return them, with instructor and head teacher values under the keys zdybh, zdy,
        // bzrbh and bzr.
        request(MODULE_USER, "update",
                "user_name", user.getUserName() == null ? "" : user.getUserName(),
                "email", user.getEmail() == null ? "" : user.getEmail(),
                "sex", user.getSex(),
                "province", user.getProvince(),
                "city", user.getCity(),

                "mood", user.getMood() == null ? "" : user.getMood(),
                "birthday", user.getBirthday(),
                "zdybh", user.getInstructorCode(),
                "zdy", user.getInstructorName(),
                "bzrbh", user.getHeadTeacherCode(),
                "bzr", user.getHeadTeacherName()
        );
    }

    public static String updateFace(File imageFile) throws BizFailure, ZYException {
        // The image is compressed into bytes before upload and sent as a form file under the field
        // Filedata with the original file name; the response content is returned as a plain
        // string.
        JsonElement content = upload(
                buildRequestUrl(
                        MODULE_USER,
                        "updateFace"
                ),
                new FormFile(
                        Compress.compressPictureToByteArray(App.getAppContext(),
                                imageFile),
                        imageFile.getName(),
                        "Filedata"
                )
        );

        return content.getAsString();
    }

    /**
     * 获取用户可以使用的所有应用
     */
    public static List<ZyApp> getAllUserApps() throws BizFailure, ZYException {
        // App.getCurrentUser() must return a user here, since its code is the lookup key.
        JsonElement content = request(MODULE_USER, "getUserApps", "code",
                App.getCurrentUser().getCode());
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(content, new TypeToken<List<ZyApp>>() {
        }.getType());
    }

    public static List<BaseModel> searchUser(String content) throws BizFailure, ZYException {
        JsonElement init = request(MODULE_USER, "Fuzzy", "content", content);
        Gson gson = new GsonBuilder().serializeNulls().create();
        // Elements are decoded as User and returned through the List<BaseModel> signature.
        return gson.fromJson(init, new TypeToken<List<User>>() {
        }.getType());
    }

    public static List<Headline> getHeadlineInHome(int lastNewId) throws BizFailure, ZYException {
        // lastNewId is sent as since_id to bound which headlines come back.
        JsonElement init = request(MODULE_USER, "get_news", "since_id", lastNewId);
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(init, new TypeToken<List<Headline>>() {
        }.getType());
    }

    public static void bindMobile(String mobileNum, String verifyCode) throws BizFailure, ZYException {
        request(MODULE_USER, "bind_mobile", "identity", mobileNum, "verify", verifyCode);
    }

    public static void setMac(String mac, String verifyCode) throws BizFailure, ZYException {
        // The verify code goes under the key code here, not verify as in bindMobile.
        request(MODULE_USER, "set_mac", "mac", mac, "code", verifyCode);
    }

    /**
     * 扫描二维码登入
     *
     * @param sign      作为 clientId 提交
     * @param timestamp 解析出二维码时的时间戳。
     */
    public static void qrLoginConfirm(String sign, String timestamp)
            throws BizFailure, ZYException {
        // The scanned sign is submitted under the key clientId together with the timestamp.
        request(MODULE_USER, "qrLoginConfirm", "clientId", sign, "timestamp",
                timestamp);
    }

    public static boolean updatePassword(String user_secret) throws BizFailure, ZYException {
        JsonElement content = request(MODULE_USER, "modifyPassword", "user_secret", user_secret);
        // The response is decoded straight to a Boolean and unboxed into the return value.
        return new Gson().fromJson(content, Boolean.class);
    }

    public static boolean canOpenUserDetail(String studentCode) throws BizFailure, ZYException {
        JsonElement content = request(MODULE_USER, "canOpenUserDetail", "student_code", studentCode);
        // Same Boolean decoding as updatePassword, keyed by the student code.
        return new Gson().fromJson(content, Boolean.class);
    }

}
