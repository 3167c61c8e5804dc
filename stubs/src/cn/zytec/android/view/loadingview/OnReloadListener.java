package cn.zytec.android.view.loadingview;

/**
 * Stand-in for the maker's library interface (cn.zytec, not published): a tap on a loading view's
 * error state asks for the load to run again.
 */
public interface OnReloadListener {
	void onReload();
}
