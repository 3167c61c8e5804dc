package tv.danmaku.ijk.media.player.widget;

import android.content.Context;

/**
 * Stand-in for ijkplayer's sample media controller (not on Maven Central): the platform controller
 * that reports showing and hiding to its callback.
 */
public class MediaController extends android.widget.MediaController {

	public interface MediaControllerCallback {
		void onStartTrackingTouch();

		void onStopTrackingTouch(long progress);

		void onProgressChanged(long progress);

		void onExpandOrCollapse(boolean expand);

		void onShowOrHideDanmaku(boolean show);

		void onShowen();

		void onHidden();

		void onPause();

		void onPlay();
	}

	private MediaControllerCallback callback;

	public MediaController(Context context) {
		super(context);
	}

	public void setCallback(MediaControllerCallback callback) {
		this.callback = callback;
	}

	@Override
	public void show(int timeout) {
		super.show(timeout);
		if (callback != null)
			callback.onShowen();
	}

	@Override
	public void hide() {
		super.hide();
		if (callback != null)
			callback.onHidden();
	}
}
