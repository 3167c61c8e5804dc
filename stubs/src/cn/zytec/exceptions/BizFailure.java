package cn.zytec.exceptions;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): a failure the server reported.
 * getMessage() is the server's text unchanged, because callers compare it with string resources.
 */
public class BizFailure extends ZYException {

	public BizFailure(String message) {
		super(message);
	}
}
