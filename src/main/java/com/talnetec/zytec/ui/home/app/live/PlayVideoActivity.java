/*
 * Plays the address in the extra "url" with an IjkVideoView that is added in code to the header
 * screen's content container, and starts it as soon as the screen is created.
 */
package com.talnetec.zytec.ui.home.app.live;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.BaseHeaderActivity;

import tv.danmaku.ijk.media.player.videoview.IjkVideoView;

/**
 * Plays the video whose address comes in the extra "url".
 */
public class PlayVideoActivity extends BaseHeaderActivity
{
	private IjkVideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_list);
		setHeaderCenterTextRes(R.string.play_video);

		videoView = new IjkVideoView(this, null);
		llContentContainer.addView(videoView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoView.setVideoPath(getIntent().getStringExtra("url"));
		videoView.start();
	}

	@Override
	protected void onDestroy()
	{
		// Playback is stopped before the screen is torn down, so the player does not keep running
		// after the screen closes.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
