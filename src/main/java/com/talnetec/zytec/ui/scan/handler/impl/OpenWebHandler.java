/*
 * Maps the open-URL action prefix to WebActivity. The result's parameter is passed as the "url"
 * extra, and the scanning activity closes once the web screen is started.
 */
package com.talnetec.zytec.ui.scan.handler.impl;

import android.content.Intent;

import com.talnetec.zytec.ui.scan.handler.IQRCodeHandler;
import com.talnetec.zytec.util.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class OpenWebHandler implements IQRCodeHandler
{
    public static final String ACTION_OPEN_URL = "ZY:TCH:OPEN_URL:";

    @Override
    public void handleResult(Result result)
    {
        Intent intent = new Intent(result.getActivity(), WebActivity.class);
        intent.putExtra("url", result.getParameter());
        result.getActivity().startActivity(intent);
        result.getActivity().finish();
    }

    @Override
    public List<String> getNeedHandleActionList()
    {
        // A new list is built on each call, so callers cannot change the registered prefix.
        List<String> needHandleActionList = new ArrayList<>();
        needHandleActionList.add(ACTION_OPEN_URL);
        return needHandleActionList;

    }
}
