package cn.zytec.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): an id for this install, made
 * once and kept in files/INSTALLATION.
 */
public class Installation {

	private static final String FILE_NAME = "INSTALLATION";

	public static synchronized String id(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		try {
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int n = 0;
				while (n < bytes.length)
					n += in.read(bytes, n, bytes.length - n);
			} finally {
				in.close();
			}
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
