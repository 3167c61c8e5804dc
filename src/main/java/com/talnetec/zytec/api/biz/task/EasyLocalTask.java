package com.talnetec.zytec.api.biz.task;

import android.os.AsyncTask;

/**
 * Local work (e.g. database writes) run off the UI thread, with no UI of its own.
 */
public abstract class EasyLocalTask<Params, Result> extends AsyncTask<Params, Void, Result> {

}
