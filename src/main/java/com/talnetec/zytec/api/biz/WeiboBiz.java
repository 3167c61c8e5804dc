package com.talnetec.zytec.api.biz;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnetec.zytec.model.Weibo;

import java.util.List;

/**
 * The weibo posts.
 */
public class WeiboBiz extends BaseBiz {
    private static final String MODULE_WEIBO = "WeiboApi";

    /** The posts of one user, newest first. */
    public static List<Weibo> userWeibos(int userId) throws BizFailure, ZYException {
        return new Gson().fromJson(request(MODULE_WEIBO, "user_weibos", "user_id", userId),
                new TypeToken<List<Weibo>>() {
                }.getType());
    }

    /** Publishes the text as a post of the organization. */
    public static void publish(int orgId, String text) throws BizFailure, ZYException {
        request(MODULE_WEIBO, "publish", "org_id", orgId, "text", text);
    }

    /** The posts whose text holds the topic ("#topic#"), newest first. */
    public static List<Weibo> topicWeibos(String topic) throws BizFailure, ZYException {
        return new Gson().fromJson(request(MODULE_WEIBO, "topic_weibos", "topic", topic),
                new TypeToken<List<Weibo>>() {
                }.getType());
    }
}
