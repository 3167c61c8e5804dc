package com.talnetec.zytec.api.biz;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnetec.zytec.model.User;

import java.util.List;

/**
 * Follow relation with another user. follow and unfollow return the new relation:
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

    /** The users that the user follows ("followed") or that follow him ("followers"). */
    public static List<User> users(String relation, int userId) throws BizFailure, ZYException {
        return new Gson().fromJson(request(MODULE_FRIENDS, relation, "user_id", userId),
                new TypeToken<List<User>>() {
                }.getType());
    }
}
