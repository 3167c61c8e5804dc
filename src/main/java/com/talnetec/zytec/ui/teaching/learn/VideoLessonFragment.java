/*
 * Plays a lesson's media in an ijk video view once the base class has fetched the lesson details.
 * onPostPrepareLessonData builds a media controller, sets the path and listeners, then starts
 * playback and posts a 30-second connect timeout on a Handler. Preparation cancels that timeout. A
 * buffering start posts a 40-second timeout, which buffering end cancels. A timeout or a player
 * error shows an error string in the prompt view. Pause, resume and destroy forward to the video
 * view, and destroy also drops any pending timeouts.
 */
package com.talnetec.zytec.ui.teaching.learn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zytec.android.utils.NetworkDetector;
import cn.zytec.android.utils.PromptOk;
import cn.zytec.android.view.loadingview.impl.LoadingView;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.widget.video.LiveRoomPromptView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.videoview.AndroidMediaController;
import tv.danmaku.ijk.media.player.videoview.IjkVideoView;
import tv.danmaku.ijk.media.player.widget.MediaController;

public class VideoLessonFragment extends BaseLearnLessonFragment {

	private IjkVideoView videoView;
	/**
	 * Hides the base class's LoadingView field of the same name. Inside this class promptView
	 * means this LiveRoomPromptView, while the base fetch uses the LoadingView from getPromptView.
	 */
	private LiveRoomPromptView promptView;
	private static final String TAG = "播放视频";
	private AndroidMediaController controller;

	/**
	 * Every method is empty, so controller events do no extra work here.
	 */
	private MediaController.MediaControllerCallback controllerCallback = new MediaController.MediaControllerCallback() {

		@Override
		public void onStartTrackingTouch() {

		}

		@Override
		public void onStopTrackingTouch(long progress) {

		}

		@Override
		public void onProgressChanged(long progress) {

		}

		@Override
		public void onExpandOrCollapse(boolean expand) {

		}

		@Override
		public void onShowOrHideDanmaku(boolean show) {

		}

		@Override
		public void onShowen() {

		}

		@Override
		public void onHidden() {

		}

		@Override
		public void onPause() {

		}

		@Override
		public void onPlay() {

		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected LoadingView getPromptView() {
		return (LoadingView) findViewById(R.id.nf_prompt_view);
	}

	@Override
	protected void initViewAndData() {
		videoView = (IjkVideoView) findViewById(R.id.videoview);
		videoView.requestFocus();
		// This prompt view is separate from the nf_prompt_view LoadingView that the base fetch
		// uses.
		promptView = (LiveRoomPromptView) findViewById(R.id.prompt_view);
	}

	@Override
	protected void onPostPrepareLessonData() {
		// setup must run first because start plays the path and relies on the listeners it
		// installs.
		setup();
		start();
	}

	private void setup() {
		controller = new AndroidMediaController(getActivity(), false, false,
				false);
		controller.setCallback(controllerCallback);
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		videoView.setMediaController(controller);
		String url = lesson.getMediaUri();
		// 设置播放地址
		App.Logger.e(TAG, "URL=" + url);
		videoView.setVideoPath(url);

		videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(IMediaPlayer player) {
				// Hides the prompt, cancels the connect timeout and records that the player was
				// prepared.
				promptView.hide();
				handler.removeMessages(WHAT_CONNECT_TIME_OUT);
				videoViewPrepared = true;
			}
		});

		videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(IMediaPlayer player) {
				App.Logger.e(TAG, "onCompletion");
			}
		});

		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(IMediaPlayer player, int what, int extra) {
				occurError = true;
				App.Logger.e(TAG, "onError what = " + what + " extra = " + extra);
				// Each listed code shows a chosen string resource. Any other code leaves the
				// prompt view unchanged.
				switch (what) {
				case 1:
					// 未定义错误
					promptError(R.string.live_play_error);
					break;
				case -1004:
					promptError(R.string.connect_server_failed);
					// 读取数据错误(读取源文件错误)
					break;
				case -1007:
					promptError(R.string.live_play_error);
					// 文件格式不对(解码器解码错误)
					break;
				case -1010:
					promptError(R.string.live_play_error);
					break;
				case 100:
					promptError(R.string.connect_server_failed);
					// 和服务器通信失败
					// MediaPlayer释放了，必须重新new一个MediaPlayer并重新setDataSource和Prepere
					break;
				case -110:
					promptError(R.string.connect_server_out_time);
					// 超时
					break;
				case -10000:
					// 文件打不开
					int msgId;
					if (NetworkDetector.isNetworkAvailable(App.getAppContext())) {
						// 服务器未开播
						msgId = R.string.video_not_exist;
					} else {
						// 网络异常
						msgId = R.string.netwrok_interrupted;
					}
					// Shows a dialog first. When OK is pressed, the prompt view shows the same
					// message.
					new PromptOk(getActivity()) {

						@Override
						protected void onOk() {
							promptView.showForError(msgId);
						}
					}.show(R.string.prompt, msgId);
					break;
				case 200:
					promptError(R.string.live_not_start);
					// 直播未开始
					break;
				default:
					break;
				}
				return false;
			}
		});

		videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(IMediaPlayer player, int what, int extra) {
				App.Logger.e(TAG, "onInfo what = " + what + " extra = " + extra);
				switch (what) {
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:// 701
					promptView.showForBuffering();
					// A buffering start at time t posts a timeout for t plus 40 s. A 702 that
					// arrives before then removes it.
					handler.sendEmptyMessageDelayed(WHAT_BUFFERING_TIME_OUT,
							40000);
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:// 702
					promptView.hide();
					handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment, and both timeouts are handled on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WHAT_CONNECT_TIME_OUT:
				promptError(R.string.connect_server_out_time);
				break;
			case WHAT_BUFFERING_TIME_OUT:
				promptError(R.string.connect_server_out_time);
				break;
			default:
				break;
			}
		}
	};
	private boolean occurError;
	/**
	 * These codes only need to differ from each other within this handler.
	 */
	private static final int WHAT_CONNECT_TIME_OUT = 1230;
	private static final int WHAT_BUFFERING_TIME_OUT = 1231;
	private boolean videoViewPrepared;

	private void start() {
		videoView.start();
		promptView.showForLoading();
		// If onPrepared has not removed this message within 30000 ms, the handler shows the
		// timeout error.
		handler.sendEmptyMessageDelayed(WHAT_CONNECT_TIME_OUT, 30000);
	}

	/**
	 * Removes both timeouts so no error appears after the fragment is gone. Exceptions from
	 * stopPlayback are logged, not thrown.
	 */
	private void stop() {
		try {
			handler.removeMessages(WHAT_CONNECT_TIME_OUT);
			handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
			videoView.stopPlayback();
		} catch (Exception e) {
			App.Logger.e(TAG, "", e);
		}
	}

	private void promptError(int id) {
		promptView.showForError(id);
	}

	@Override
	public void onResume() {
		super.onResume();
		videoView.resume();
		videoView.start();
	}

	@Override
	public void onPause() {
		// Playback is paused before the superclass's onPause runs.
		videoView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_video_lesson;
	}

}
