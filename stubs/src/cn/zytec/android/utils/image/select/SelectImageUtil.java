package cn.zytec.android.utils.image.select;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;

import cn.zytec.android.utils.image.select.event.OnSelectImageCancelEvent;
import cn.zytec.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.zytec.android.utils.image.select.event.OnSelectImageSingleEvent;

/**
 * Stand-in for the maker's image picker (cn.zytec, not published). Each call returns a new requester
 * id and opens the system picker (ACTION_GET_CONTENT, image/*) from a headless fragment. The picked
 * images are copied into the cache directory and posted to EventBus as OnSelectImageSingleEvent or
 * OnSelectImageMultipleEvent with that id; closing the picker posts OnSelectImageCancelEvent.
 */
@SuppressWarnings("deprecation")
public class SelectImageUtil {

	private static final String TAG = "SelectImageUtil";
	private static final AtomicLong lastRequesterId = new AtomicLong();

	public static long selectImageSingle(Activity activity) {
		return start(activity, false, 1);
	}

	/** needCrop: the stand-in has no crop screen and delivers the picked image whole. */
	public static long selectImageSingle(Activity activity, boolean needCrop) {
		return start(activity, false, 1);
	}

	/** preselected: the system picker cannot mark earlier choices, so they are not shown. */
	public static long selectImageMultiple(Activity activity, List<IImage> preselected, int maxCount) {
		return start(activity, true, maxCount);
	}

	private static long start(final Activity activity, boolean multiple, int maxCount) {
		final long requesterId = lastRequesterId.incrementAndGet();
		Bundle args = new Bundle();
		args.putLong(PickerFragment.KEY_ID, requesterId);
		args.putBoolean(PickerFragment.KEY_MULTIPLE, multiple);
		args.putInt(PickerFragment.KEY_MAX, maxCount);
		final PickerFragment fragment = new PickerFragment();
		fragment.setArguments(args);
		// callers may be on a JavaScript bridge thread
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.getFragmentManager().beginTransaction().add(fragment, TAG + requesterId)
						.commitAllowingStateLoss();
			}
		});
		return requesterId;
	}

	private static class LocalImage implements IImage {
		private final String path;

		LocalImage(String path) {
			this.path = path;
		}

		@Override
		public String getRealPath() {
			return path;
		}
	}

	/** Headless fragment that runs one picker request and reports its outcome. */
	public static class PickerFragment extends Fragment {
		static final String KEY_ID = "requester_id";
		static final String KEY_MULTIPLE = "multiple";
		static final String KEY_MAX = "max_count";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState == null) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getArguments().getBoolean(KEY_MULTIPLE));
				startActivityForResult(intent, 1);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			long requesterId = getArguments().getLong(KEY_ID);
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			List<IImage> images = new ArrayList<IImage>();
			if (resultCode == Activity.RESULT_OK && data != null) {
				List<Uri> uris = new ArrayList<Uri>();
				ClipData clip = data.getClipData();
				if (clip != null) {
					for (int i = 0; i < clip.getItemCount(); i++)
						uris.add(clip.getItemAt(i).getUri());
				} else if (data.getData() != null) {
					uris.add(data.getData());
				}
				int max = getArguments().getInt(KEY_MAX);
				for (int i = 0; i < uris.size() && images.size() < max; i++) {
					String path = copyToCache(uris.get(i), requesterId + "_" + i);
					if (path != null)
						images.add(new LocalImage(path));
				}
			}
			if (images.isEmpty())
				EventBus.getDefault().post(new OnSelectImageCancelEvent(requesterId));
			else if (getArguments().getBoolean(KEY_MULTIPLE))
				EventBus.getDefault().post(new OnSelectImageMultipleEvent(requesterId, images));
			else
				EventBus.getDefault().post(new OnSelectImageSingleEvent(requesterId, images.get(0)));
		}

		private String copyToCache(Uri uri, String name) {
			String last = uri.getLastPathSegment();
			String ext = last != null && last.lastIndexOf('.') > 0 ? last.substring(last.lastIndexOf('.')) : ".jpg";
			File dir = new File(getActivity().getCacheDir(), "select_image");
			File file = new File(dir, "image_" + name + ext);
			try {
				dir.mkdirs();
				InputStream in = getActivity().getContentResolver().openInputStream(uri);
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) > 0)
							out.write(buf, 0, n);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				return file.getAbsolutePath();
			} catch (IOException e) {
				Log.w(TAG, "cannot read picked image " + uri, e);
				return null;
			}
		}
	}
}
