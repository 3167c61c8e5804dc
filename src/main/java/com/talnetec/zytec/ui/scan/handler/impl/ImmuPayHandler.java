/*
 * Handles the pay action prefix: the parameter is split on commas, the first four fields become a
 * PayInfo, and PayActivity opens with it under "pay_info". The scanning activity is finished
 * whether or not the parameter yields four fields.
 */
package com.talnetec.zytec.ui.scan.handler.impl;

import android.content.Intent;

import com.talnetec.zytec.ui.my.wallet.PayActivity;
import com.talnetec.zytec.ui.my.wallet.model.PayInfo;
import com.talnetec.zytec.ui.scan.handler.IQRCodeHandler;

import java.util.ArrayList;
import java.util.List;

public class ImmuPayHandler implements IQRCodeHandler
{
    public static final String ACTION_PAY = "ZY:TCH:IMMU:PAY:";

    @Override
    public void handleResult(Result result)
    {
        // finish only marks the activity to close, so it still works as the launch context for
        // PayActivity below.
        result.getActivity().finish();

        // split never returns null. For example, "a,b,c,d" gives four fields and opens the pay
        // screen, "a,b,c" gives three and opens nothing, and "a,b,c,d,e" uses only the first four.
        String payValues[] = result.getParameter().split(",");
        if(payValues != null && payValues.length >= 4)
        {
            PayInfo payInfo = new PayInfo(payValues[0] , payValues[1] , payValues[2] ,payValues[3]);
            Intent payIntent = new Intent(result.getActivity(), PayActivity.class);
            payIntent.putExtra("pay_info", payInfo);
            result.getActivity().startActivity(payIntent);
        }
        result.getActivity().finish();
    }

    @Override
    public List<String> getNeedHandleActionList()
    {
        List<String> needHandleActionList = new ArrayList<>();

        needHandleActionList.add(ACTION_PAY);
        return needHandleActionList;
    }
}
