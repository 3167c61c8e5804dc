package cn.zytec.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): shrinks a picture file so its
 * longest side is at most 1280 px, re-encoded as JPEG at 80 %. Null when the file is no picture.
 */
public class Compress {

	private static final int MAX_SIDE = 1280;

	public static Bitmap compressPictureToBitmap(Context context, File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int side = Math.max(options.outWidth, options.outHeight);
		if (side <= 0)
			return null;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (side / options.inSampleSize > MAX_SIDE)
			options.inSampleSize *= 2;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	public static byte[] compressPictureToByteArray(Context context, File file) {
		Bitmap bitmap = compressPictureToBitmap(context, file);
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
