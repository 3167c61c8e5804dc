package cn.zytec.android.utils.image.select.event;

import cn.zytec.android.utils.image.select.IImage;

/**
 * Stand-in for the maker's library event (cn.zytec, not published): one image was picked for the
 * requester with this id.
 */
public class OnSelectImageSingleEvent {

	private final long requesterId;
	private final IImage image;

	public OnSelectImageSingleEvent(long requesterId, IImage image) {
		this.requesterId = requesterId;
		this.image = image;
	}

	public long getRequesterId() {
		return requesterId;
	}

	public IImage getImage() {
		return image;
	}
}
