package com.talnetec.zytec.util.ui.image;

import android.graphics.Bitmap;

/**
 * Picture helpers for avatars.
 */
public class ImageZoomUtil {

	/**
	 * @return the largest square in the centre of the picture, null for null
	 */
	public static Bitmap clipImage(Bitmap src) {
		if (src == null) {
			return null;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		int size = Math.min(width, height);
		// The offsets centre the square. Example: 400×300 gives a 300 square at x 50, y 0.
		return Bitmap.createBitmap(src, (width - size) / 2, (height - size) / 2, size, size);
	}
}
