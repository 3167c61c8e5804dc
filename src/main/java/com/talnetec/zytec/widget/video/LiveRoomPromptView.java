/*
 * Overlays a video with a centered column holding a spinner above a white text, on a tinted
 * background. Loading and buffering show the spinner with their fixed strings. An error shows only
 * the caller's string, and hide removes the whole overlay. Every show call sets the spinner's
 * visibility again, so an error shown right after buffering drops the spinner.
 */
package com.talnetec.zytec.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnetec.zytec.R;

/**
 * Overlay on a video: a spinner with a text while loading or buffering, or an error text.
 */
public class LiveRoomPromptView extends FrameLayout {

	/**
	 * Created once in the constructor and never replaced; only the busy states show it.
	 */
	private final ProgressBar progressBar;

	private final TextView tvPrompt;

	public LiveRoomPromptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(getResources().getColor(R.color.live_prompt_bg));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);

		progressBar = new ProgressBar(context);
		content.addView(progressBar);

		tvPrompt = new TextView(context);
		tvPrompt.setTextColor(getResources().getColor(R.color.text_white));
		tvPrompt.setGravity(Gravity.CENTER);
		content.addView(tvPrompt);

		addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void showForLoading() {
		show(true, R.string.live_prompt_loading);
	}

	public void showForBuffering() {
		show(true, R.string.live_prompt_buffering);
	}

	public void showForError(int msgRes) {
		show(false, msgRes);
	}

	public void hide() {
		setVisibility(GONE);
	}

	/**
	 * busy decides whether the spinner shows. textRes must be a string resource id, since
	 * setText(int) looks the text up in resources. The overlay itself is made visible only after
	 * both children are set.
	 */
	private void show(boolean busy, int textRes) {
		progressBar.setVisibility(busy ? VISIBLE : GONE);
		tvPrompt.setText(textRes);
		setVisibility(VISIBLE);
	}
}
