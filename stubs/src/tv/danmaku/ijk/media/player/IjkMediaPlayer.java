package tv.danmaku.ijk.media.player;

import android.util.Log;

/**
 * Stand-in for ijkplayer's native player class (not on Maven Central). The stand-in video view
 * plays through the platform player, so there are no native libraries to load or profile.
 */
public class IjkMediaPlayer {

	private static final String TAG = "IjkMediaPlayer";

	/**
	 * The loader argument is ignored; ijkplayer loads its libraries through it.
	 */
	public static void loadLibrariesOnce(Object libLoader) {
		Log.i(TAG, "platform player in use, no native libraries to load");
	}

	public static void native_profileBegin(String libName) {
		Log.i(TAG, "no native profiling for " + libName);
	}
}
