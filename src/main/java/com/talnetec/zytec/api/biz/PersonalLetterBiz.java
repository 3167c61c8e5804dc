package com.talnetec.zytec.api.biz;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.talnetec.zytec.model.PLMessage;

public class PersonalLetterBiz extends BaseBiz {
    private static final String MODULE_PERSONAL_LETTER = "PersonalLetterApi";

    /**
     * A conversation group the current user belongs to; fails when it is unknown or he is no member.
     */
    public static PLMessage getPlMessageById(int groupId) throws BizFailure, ZYException {
        JsonElement content = request(MODULE_PERSONAL_LETTER, "group_info", "list_id", groupId);
        return new GsonBuilder().serializeNulls().create().fromJson(content, PLMessage.class);
    }

    /**
     * Sends a letter to the user; answers the conversation of the two with the letter as its last message.
     */
    public static PLMessage send(int toUid, String content) throws BizFailure, ZYException {
        JsonElement group = request(MODULE_PERSONAL_LETTER, "send", "to_uid", toUid, "content", content);
        return new GsonBuilder().serializeNulls().create().fromJson(group, PLMessage.class);
    }
}
