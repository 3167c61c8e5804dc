package cn.zytec.exceptions;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): a technical failure of a
 * business call (network, IO, unreadable reply).
 */
public class ZYException extends Exception {

	public ZYException(String message) {
		super(message);
	}

	public ZYException(String message, Throwable cause) {
		super(message, cause);
	}
}
