/*
 * Answers two registration action prefixes by opening WebActivity with the result's parameter as
 * its "url" extra, then finishing the scanning activity so it leaves the back stack.
 */
package com.talnetec.zytec.ui.scan.handler.impl;

import android.content.Intent;

import com.talnetec.zytec.ui.scan.handler.IQRCodeHandler;
import com.talnetec.zytec.util.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class ImmuFreshmanHandler implements IQRCodeHandler
{
    private static final String ACTION_FRESHMAN_REGISTER_STICKER = "ZY:TCH:FRESHMAN:REGISTER:STICKER:";
    private static final String ACTION_FRESHMAN_REGISTER_SCAN = "ZY:TCH:FRESHMAN:REGISTER:SCAN:";

    @Override
    public void handleResult(Result result)
    {
        Intent intent = new Intent(result.getActivity(), WebActivity.class);
        intent.putExtra("url", result.getParameter());
        result.getActivity().startActivity(intent);

        // Finishing after startActivity means the result's activity is still live when it serves
        // as the launch context above.
        result.getActivity().finish();
    }

    @Override
    public List<String> getNeedHandleActionList()
    {
        // A new list is built on each call, so the two prefixes cannot be altered through a
        // returned list.
        List<String> needHandleActionList = new ArrayList<>();

        needHandleActionList.add(ACTION_FRESHMAN_REGISTER_STICKER);
        needHandleActionList.add(ACTION_FRESHMAN_REGISTER_SCAN);

        return needHandleActionList;
    }
}
