package cn.zytec.android.utils.image.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the maker's image loader (cn.zytec, not published): shows the loading image at once,
 * then the picture from an http(s) URL, a file path or "drawable://name|id", or the fail image.
 * Pictures load off the main thread into a memory cache and are set only if the ImageView still
 * asks for the same uri (list rows are recycled).
 */
public class LoadImageUtil {

	public static final String PREFIX_DRAWABLE = "drawable://";

	private static final String TAG = "LoadImageUtil";
	/** Key of the ImageView tag that holds the uri it currently wants. */
	private static final int TAG_URI = 0x0F000002;
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void loadImage(Context context, final String uri, int loadingResId, final int failResId,
			final ImageView iv) {
		iv.setTag(TAG_URI, uri);
		iv.setImageResource(loadingResId);
		if (TextUtils.isEmpty(uri)) {
			iv.setImageResource(failResId);
			return;
		}
		if (uri.startsWith(PREFIX_DRAWABLE)) {
			String name = uri.substring(PREFIX_DRAWABLE.length());
			int id = TextUtils.isDigitsOnly(name) && name.length() > 0 ? Integer.parseInt(name)
					: context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			iv.setImageResource(id != 0 ? id : failResId);
			return;
		}
		Bitmap cached = cache.get(uri);
		if (cached != null) {
			iv.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(uri);
				if (bitmap != null)
					cache.put(uri, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(iv.getTag(TAG_URI)))
							return;
						if (bitmap != null)
							iv.setImageBitmap(bitmap);
						else
							iv.setImageResource(failResId);
					}
				});
			}
		});
	}

	private static Bitmap decode(String uri) {
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				try {
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
			return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
		} catch (Exception e) {
			Log.w(TAG, "cannot load " + uri, e);
			return null;
		}
	}
}
