package com.talnetec.zytec.ui.home.app.cloud_disk.event;

import com.talnetec.zytec.ui.home.app.cloud_disk.model.CloudNode;

import java.util.List;

/**
 * Posted when the cloud file picker is confirmed; requestId echoes the id its starter passed.
 */
public class OnSelectedCloudFileOkEvent {
    private final long requestId;
    private final List<CloudNode> selectedCloudFileList;

    public OnSelectedCloudFileOkEvent(long requestId, List<CloudNode> selectedCloudFileList) {
        this.requestId = requestId;
        // The list is kept as given, not copied, so later changes by the sender show through to
        // subscribers.
        this.selectedCloudFileList = selectedCloudFileList;
    }

    public long getRequestId() {
        return requestId;
    }

    public List<CloudNode> getSelectedCloudFileList() {
        return selectedCloudFileList;
    }
}
