/*
 * Forwards playback calls and adapted callbacks to one platform VideoView that fills the frame.
 */
package tv.danmaku.ijk.media.player.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.MediaController;

/**
 * Stand-in for ijkplayer's video view (native, not on Maven Central): a platform VideoView that
 * passes its prepared, completion, error and info callbacks (what, extra unchanged) to the
 * IMediaPlayer listeners. Errors are always reported as handled, so the platform shows no dialog.
 */
public class IjkVideoView extends FrameLayout {

	private final VideoView videoView;
	/**
	 * Listeners get this empty placeholder, unlike ijkplayer's view, which passes its actual media
	 * player.
	 */
	private final IMediaPlayer player = new IMediaPlayer() {
	};

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void setMediaController(MediaController controller) {
		videoView.setMediaController(controller);
	}

	public void setVideoPath(String path) {
		videoView.setVideoPath(path);
	}

	public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener l) {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				l.onPrepared(player);
			}
		});
	}

	public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener l) {
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				l.onCompletion(player);
			}
		});
	}

	public void setOnErrorListener(final IMediaPlayer.OnErrorListener l) {
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The listener's result is dropped: ijkplayer's view shows an error dialog when
				// the listener returns false, and this stub never does.
				l.onError(player, what, extra);
				return true;
			}
		});
	}

	public void setOnInfoListener(final IMediaPlayer.OnInfoListener l) {
		videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return l.onInfo(player, what, extra);
			}
		});
	}

	public void start() {
		videoView.start();
	}

	public void pause() {
		videoView.pause();
	}

	public void resume() {
		videoView.resume();
	}

	public void stopPlayback() {
		videoView.stopPlayback();
	}
}
