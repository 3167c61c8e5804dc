/*
 * Inflates the layout from getContentViewID() in onCreateView and keeps that view, so subclasses
 * can look up children through findViewById from onActivityCreated onwards. getWaitView hands back
 * the host activity's loading view for background tasks.
 */
package com.talnetec.zytec.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zytec.android.view.loadingview.impl.SimpleLoadingView;

import com.talnetec.zytec.ui.BaseActivity;

/**
 * Fragment whose view is the layout named by getContentViewID().
 */
public abstract class BaseFragment extends Fragment
{
	private View baseView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		baseView = inflater.inflate(getContentViewID(), container, false);
		return baseView;
	}

	protected abstract int getContentViewID();

	/**
	 * Falls back to getView() when baseView is not yet set; if both are null, the lookup throws a
	 * NullPointerException.
	 */
	protected View findViewById(int id)
	{
		if (baseView == null)
		{
			baseView = getView();
		}
		return baseView.findViewById(id);
	}

	/**
	 * The host activity's full-screen loading view.
	 */
	protected SimpleLoadingView getWaitView()
	{
		// The cast requires the host activity to be a BaseActivity.
		return ((BaseActivity) getActivity()).getSimpleLoadingView();
	}
}
