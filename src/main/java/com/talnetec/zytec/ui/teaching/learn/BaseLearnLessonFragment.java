/*
 * Loads one lesson's full details in the background and lets subclasses build their views and show
 * the result. onActivityCreated wires the loading view's reload action to the fetch, calls
 * initViewAndData, then starts the fetch. A successful fetch replaces the lesson field and calls
 * onPostPrepareLessonData. setLesson must be called before the activity is created, since the
 * fetch reads the lesson's id.
 */
package com.talnetec.zytec.ui.teaching.learn;

import android.os.Bundle;

import cn.zytec.android.view.loadingview.OnReloadListener;
import cn.zytec.android.view.loadingview.impl.LoadingView;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.fragment.BaseFragment;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;
import com.talnetec.zytec.ui.teaching.model.TLesson;

public abstract class BaseLearnLessonFragment extends BaseFragment {

	protected LoadingView promptView;
	protected TLesson lesson;
	/**
	 * Holds the most recent fetch task so onDestroy can cancel it; each reload overwrites it.
	 */
	private BizDataAsyncTask<Void> getLessonDetailTask;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		promptView = getPromptView();
		promptView.setOnReloadListener(new OnReloadListener() {
			@Override
			public void onReload() {
				getLessonDetail();
			}
		});

		// initViewAndData runs before the fetch starts, so a subclass's views exist by the time
		// onPostPrepareLessonData runs.
		initViewAndData();
		getLessonDetail();
	}

	private void getLessonDetail() {
		// A new task object is built on every call, including reloads from the prompt view.
		getLessonDetailTask = new BizDataAsyncTask<Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				promptView.showForLoading();
			}

			@Override
			protected void onPostExecute(Boolean succeeded) {
				super.onPostExecute(succeeded);

				// A failed fetch shows the error state, whose reload listener starts this method
				// again.
				if (!succeeded) {
					promptView.showForError();
				} else {
					promptView.hide();
				}
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Replaces the lesson passed in with the fetched one. The lesson must be non-null
				// here, or getId() throws.
				lesson = TeachingBiz.getLessonDetail(lesson.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				onPostPrepareLessonData();
			}

		};

		getLessonDetailTask.execute();
	}

	public void setLesson(TLesson lesson) {
		this.lesson = lesson;
	}

	@Override
	public void onDestroy() {
		if (getLessonDetailTask != null) {
			// Cancels the latest fetch task, if one was started, before the fragment is torn down.
			getLessonDetailTask.cancel(true);
		}

		super.onDestroy();
	}

	protected abstract LoadingView getPromptView();

	protected abstract void initViewAndData();

	protected abstract void onPostPrepareLessonData();

}
