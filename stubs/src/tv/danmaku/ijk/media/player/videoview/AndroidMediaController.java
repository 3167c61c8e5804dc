package tv.danmaku.ijk.media.player.videoview;

import android.content.Context;

import tv.danmaku.ijk.media.player.widget.MediaController;

/**
 * Stand-in for ijkplayer's sample controller (not on Maven Central). The three flags choose
 * controller extras the stand-in does not have.
 */
public class AndroidMediaController extends MediaController {

	public AndroidMediaController(Context context, boolean b1, boolean b2, boolean b3) {
		super(context);
	}
}
