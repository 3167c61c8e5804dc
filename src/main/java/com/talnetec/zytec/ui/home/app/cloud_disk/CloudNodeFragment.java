package com.talnetec.zytec.ui.home.app.cloud_disk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnetec.zytec.R;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.home.app.cloud_disk.model.CloudNode;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the cloud disk, pushed over the root list. Its root is opaque and clickable, so
 * it hides and shields the views beneath. The host sets node id, token and the shared selection
 * before the fragment is committed.
 */
public class CloudNodeFragment extends Fragment {
    /**
     * These fields are read only in onCreateView, so the setters must run before the view is
     * created.
     */
    private long nodeId;
    private String token;
    /**
     * The same list object is handed to every adapter this fragment attaches.
     */
    private List<CloudNode> curSelectedCloudNodeList;
    protected CloudNodeListView lv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        lv = (CloudNodeListView) view.findViewById(R.id.lv);
        lv.setNodeId(nodeId);
        lv.setToken(token);
        // Inside a teacher's courseware the folders belong to that teacher.
        if (getActivity() instanceof MyCloudFileActivity) {
            lv.setTeacherId(((MyCloudFileActivity) getActivity()).getTeacherId());
        }
        attachAdapter();
        return view;
    }

    /**
     * Attaching a fresh adapter starts a new first-page load. The adapter gets the host activity
     * as context, since its tap handling depends on the host's type.
     */
    protected void attachAdapter() {
        // Starts empty; rows come from the load the list view runs.
        CloudNodeAdapter adapter = new CloudNodeAdapter(new ArrayList<BaseModel>(), getActivity());
        adapter.setSelectedCloudNodeList(curSelectedCloudNodeList);
        adapter.setToken(token);
        // Replacing the adapter drops the rows already shown.
        lv.setAdapter(adapter);
    }

    protected int getLayoutRes() {
        return R.layout.fragment_cloud_node;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCurSelectedCloudNodeList(List<CloudNode> curSelectedCloudNodeList) {
        this.curSelectedCloudNodeList = curSelectedCloudNodeList;
    }
}
