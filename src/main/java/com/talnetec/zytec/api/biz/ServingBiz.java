package com.talnetec.zytec.api.biz;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.talnetec.zytec.model.Serving;

public class ServingBiz extends BaseBiz {
    private static final String MODULE_SERVING = "ServingApi";

    public static Serving retrieveServingById(int servingId) throws BizFailure, ZYException {
        JsonElement content = request(MODULE_SERVING, "detail", "service_id", servingId);
        return new GsonBuilder().serializeNulls().create().fromJson(content, Serving.class);
    }
}
