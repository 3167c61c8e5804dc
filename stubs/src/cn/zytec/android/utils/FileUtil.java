package cn.zytec.android.utils;

import java.util.Locale;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): file type icons. It carries no
 * resources, so it picks framework drawables by file extension.
 */
public class FileUtil {

	public static int getFileTypeIcon(String fileName) {
		String name = fileName == null ? "" : fileName.toLowerCase(Locale.US);
		String ext = name.substring(name.lastIndexOf('.') + 1);
		if (ext.matches("jpg|jpeg|png|gif|bmp|webp"))
			return android.R.drawable.ic_menu_gallery;
		if (ext.matches("mp3|wav|amr|aac|m4a|mp4|avi|3gp|mkv|mov|flv|rmvb|wmv"))
			return android.R.drawable.ic_media_play;
		return android.R.drawable.ic_menu_agenda;
	}
}
