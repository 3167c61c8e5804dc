/*
 * Loads the fetched lesson into the WebView according to its type. "text" lessons are rendered
 * directly as HTML. "testpaper" lessons open a test page built from the user, lesson and media
 * ids. Other types open the URL-encoded media URI through an online file viewer, with a separate
 * viewer for PDF documents.
 */
package com.talnetec.zytec.ui.teaching.learn;

import com.talnetec.zytec.App;
import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.ui.teaching.TeachingFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebLessonFragment extends BaseWebLessonFragment {
	private static final String TAG = "WEB_LESSON";

	@Override
	protected void onPostPrepareLessonData() {
		try {
			String url;
			String type = lesson.getType();
			if (type.equals("text")) {
				App.Logger.e("ssss",lesson.getContent().toString());
				// With a null base URL, the HTML is loaded without an origin.
				webView.loadDataWithBaseURL(null, lesson.getContent().toString(),
						"text/html", "UTF-8", null);
			} else {
				if (type.equals("testpaper")) {
					url = AppConfig.TEACHING_BIZ_BASE_URL + "/userId/"
							+ TeachingFragment.getTuser().getId() + "/lesson/"
							+ lesson.getId() + "/test/" + lesson.getMediaId()
							+ "/do2";
				} else {
					// Java always supports UTF-8, so the catch below is not reached for this
					// encoding.
					url = AppConfig.OPEN_FILE_ONLINE_URL
							+ URLEncoder.encode(lesson.getMediaUri(), "utf-8");

					// Only a "document" with the "pdf" suffix switches viewer; other documents
					// keep the generic one.
					if (type.equals("document")
							&& lesson.getMediaFileSuffixName().equals("pdf")) {
						url = AppConfig.OPEN_TEACHING_FILE_ONLINE_URL_FOR_PDF
								+ URLEncoder.encode(lesson.getMediaUri(),
										"utf-8");
					}
				}
				App.Logger.e(TAG,url);
				webView.loadUrl(url);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
