package com.talnetec.zytec.api.biz;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

/**
 * Follow relation with another user. Each call returns the new relation:
 * "unfollow", "havefollow" (I follow him) or "eachfollow" (we follow each other).
 */
public class FriendsBiz extends BaseBiz {
    private static final String MODULE_FRIENDS = "FriendsApi";

    public static String follow(int userId) throws BizFailure, ZYException {
        return request(MODULE_FRIENDS, "follow", "user_id", userId).getAsString();
    }

    public static String unfollow(int userId) throws BizFailure, ZYException {
        return request(MODULE_FRIENDS, "unfollow", "user_id", userId).getAsString();
    }
}
