package cn.zytec.android.utils.image.select;

/**
 * Stand-in for the maker's library interface (cn.zytec, not published): a picked image.
 */
public interface IImage {
	/** Absolute path of a readable local copy of the image. */
	String getRealPath();
}
