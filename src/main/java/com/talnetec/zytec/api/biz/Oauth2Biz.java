package com.talnetec.zytec.api.biz;

import cn.zytec.android.utils.Installation;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.talnetec.zytec.App;
import com.talnetec.zytec.model.Token;
import com.talnetec.zytec.model.User;

public class Oauth2Biz extends BaseBiz {
    private static final String MODULE_OAUTH2 = "Oauth2Api";

    /**
     * Password grant: the account is the user's code. No access token exists yet, so none is sent.
     */
    public static Token accessToken(User user) throws BizFailure, ZYException {
        JsonElement content = doRequest(null, false, buildRequestUrl(MODULE_OAUTH2, "access_token"), null,
                "grant_type", "password",
                "username", user.getCode(),
                "password", user.getPassword(),
                "device_id", Installation.id(App.getAppContext()));
        return new GsonBuilder().serializeNulls().create().fromJson(content, Token.class);
    }
}
