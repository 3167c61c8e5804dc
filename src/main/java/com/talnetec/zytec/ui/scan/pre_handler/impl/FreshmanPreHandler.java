/*
 * Checks a raw scanned code before normal handling: a code starting with "FRESHMAN:" is claimed by
 * returning true, and any other code returns false. A claimed code's second colon-separated field
 * starts a task shown under the activity's loading view. On success, the task's result goes to
 * App.Logger.t and the activity finishes.
 */
package com.talnetec.zytec.ui.scan.pre_handler.impl;

import android.app.Activity;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.App;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.BaseActivity;
import com.talnetec.zytec.ui.scan.pre_handler.IQRCodePreHandler;

public class FreshmanPreHandler implements IQRCodePreHandler
{
    @Override
    public boolean handleQRCode(final Activity activity, String qrCode)
    {
        if (qrCode.startsWith("FRESHMAN:"))
        {
            // The field after the prefix is taken, e.g. "FRESHMAN:abc:x" splits into FRESHMAN, abc
            // and x, and passes "abc".
            processFreshmanSystemQrCode(activity, qrCode.split(":")[1]);
            return true;
        }

        return false;
    }

    private void processFreshmanSystemQrCode(final Activity activity, String value)
    {
        // The cast requires the activity to be a BaseActivity, which supplies the loading view for
        // the task.
        new BizDataAsyncTask<String>(((BaseActivity)activity).getSimpleLoadingView())
        {
            @Override
            protected String doExecute() throws ZYException, BizFailure
            {
                return null;
            }

            @Override
            protected void onExecuteSucceeded(String value)
            {
                App.Logger.t(activity, value);
                activity.finish();
            }
        }.execute();
    }
}
