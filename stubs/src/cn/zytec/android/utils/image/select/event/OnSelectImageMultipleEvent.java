package cn.zytec.android.utils.image.select.event;

import java.util.List;

import cn.zytec.android.utils.image.select.IImage;

/**
 * Stand-in for the maker's library event (cn.zytec, not published): images were picked for the
 * requester with this id.
 */
public class OnSelectImageMultipleEvent {

	private final long requesterId;
	private final List<IImage> imageList;

	public OnSelectImageMultipleEvent(long requesterId, List<IImage> imageList) {
		this.requesterId = requesterId;
		this.imageList = imageList;
	}

	public long getRequesterId() {
		return requesterId;
	}

	public List<IImage> getImageList() {
		return imageList;
	}
}
