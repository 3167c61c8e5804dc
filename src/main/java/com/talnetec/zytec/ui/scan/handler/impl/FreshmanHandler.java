/*
 * Declares the two freshman action prefixes this handler answers to; handleResult only reads the
 * result's action and opens no screen.
 */
package com.talnetec.zytec.ui.scan.handler.impl;

import com.talnetec.zytec.ui.scan.handler.IQRCodeHandler;

import java.util.ArrayList;
import java.util.List;

public class FreshmanHandler implements IQRCodeHandler
{
    private static final String ACTION_FRESHMAN_CONFIRM = "ZY:TCH:FRESHMAN:CONFIRM:";
    private static final String ACTION_FRESHMAN_SELF_HELP_NODE = "ZY:TCH:FRESHMAN:SELF:HELP:NODE:";

    @Override
    public void handleResult(Result result)
    {
        result.getAction();
    }

    @Override
    public List<String> getNeedHandleActionList()
    {
        // A new list is built on each call, so a caller may change it without affecting the
        // prefixes.
        List<String> needHandleActionList = new ArrayList<>();

        needHandleActionList.add(ACTION_FRESHMAN_CONFIRM);
        needHandleActionList.add(ACTION_FRESHMAN_SELF_HELP_NODE);

        return needHandleActionList;
    }
}
