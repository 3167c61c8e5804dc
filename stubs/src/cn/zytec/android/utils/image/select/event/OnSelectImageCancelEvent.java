package cn.zytec.android.utils.image.select.event;

/**
 * Stand-in for the maker's library event (cn.zytec, not published): the picker of the requester
 * with this id was closed without a choice.
 */
public class OnSelectImageCancelEvent {

	private final long requesterId;

	public OnSelectImageCancelEvent(long requesterId) {
		this.requesterId = requesterId;
	}

	public long getRequesterId() {
		return requesterId;
	}
}
