/*
 * Sets up a WebView for lessons shown as web content, leaving subclasses only the job of loading
 * content. initViewAndData finds the WebView and a number progress bar, applies settings
 * (JavaScript, DOM storage, zoom, a default zoom chosen from screen density, and cache paths),
 * installs the clients, and then removes three named JavaScript interfaces. The WebViewClient
 * cancels pages that have SSL errors. It also sends some non-web schemes, plus tel: and mailto:,
 * to other apps through intents. The WebChromeClient drives the progress bar.
 */
package com.talnetec.zytec.ui.teaching.learn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zytec.android.view.loadingview.impl.LoadingView;
import cn.zytec.java.utils.StringUtil;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.widget.NumberProgressBar;

public abstract class BaseWebLessonFragment extends BaseLearnLessonFragment {
	protected WebView webView;
	private NumberProgressBar npb;
	protected String content;

	@Override
	protected LoadingView getPromptView() {
		return (LoadingView) findViewById(R.id.nf_prompt_view);
	}

	@Override
	protected void initViewAndData() {

		webView = (WebView) findViewById(R.id.webview);
		npb = (NumberProgressBar) findViewById(R.id.npb_progress);
		webviewSetting();
		removeDangerousJs();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void webviewSetting() {
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setBlockNetworkImage(false);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAllowFileAccess(true);
		ws.setSupportZoom(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setAppCacheEnabled(true);
		ws.setDomStorageEnabled(true);
		// App cache and database files go in the activity's cache directory. getActivity() is
		// non-null here because this runs from onActivityCreated.
		ws.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
		ws.setDatabaseEnabled(true);
		ws.setDatabasePath(getActivity().getCacheDir().getAbsolutePath());
		ws.setBuiltInZoomControls(true);
		// Hides the on-screen zoom buttons while keeping built-in pinch zoom, only on Ice Cream
		// Sandwich and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ws.setDisplayZoomControls(false);
		}
		// 下面两条让WebView适合屏幕
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ZoomDensity density = ZoomDensity.MEDIUM;
		// Low dpi maps to CLOSE, medium to MEDIUM and high to FAR. Any other density, for example
		// 320 dpi, keeps the MEDIUM default.
		switch (getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			density = ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = ZoomDensity.FAR;
			break;
		}
		ws.setDefaultZoom(density);
		webView.requestFocus();
		webView.requestFocusFromTouch();
		WebViewClient wvc = new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops the load of a page whose certificate check failed instead of
				// proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 判断URI合法性 若不合法则交给系统处理
				if (!StringUtil.isUrl(url) && url.contains("://")) {
					try {
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								android.net.Uri
										.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// Clearing the component makes the system resolve the target by action and
						// category alone.
						intent.setComponent(null);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
						App.Logger.t(
								getActivity(),
								R.string.not_install_the_app);
					}
					return true;
				} else if (url.startsWith("tel:") || url.startsWith("mailto:")){
					try {
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								android.net.Uri
										.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
						App.Logger.t(
								getActivity(),
								R.string.not_install_the_app);
					}
					return true;
				}
				// Returning false lets the WebView load every other URL itself.
				return false;
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}
		};
		webView.setWebViewClient(wvc);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar is shown again on each progress update and hidden once progress reaches
				// 90. For example, 45 shows it and 92 hides it, so it disappears before 100.
				npb.setVisibility(View.VISIBLE);
				npb.setProgress(newProgress);
				if (newProgress >= 90)
					npb.setVisibility(View.GONE);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}

	/**
	 * Removes three named JavaScript interfaces from the WebView. It is protected so subclasses
	 * can call or extend it.
	 */
	protected void removeDangerousJs() {
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
	}

	@Override
	protected int getContentViewID() {
		// The layout must contain the webview, npb_progress and nf_prompt_view ids looked up in
		// this class.
		return R.layout.fragment_web_lesson;
	}

}
