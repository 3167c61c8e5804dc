/*
 * Renders `CloudNode` rows with one layout for directories and another for files, and handles taps
 * through one shared listener. The listener finds the tapped node through a view tag set in
 * `getView`. The effect depends on the hosting activity. Tapping a directory pushes a
 * `CloudNodeFragment` on either activity. Tapping a file toggles it in the selection list in
 * `ChooseCloudFileActivity`, or downloads and opens it in `MyCloudFileActivity`. `setToken` must
 * be called before a file can be opened, and `setSelectedCloudNodeList` before use in
 * `ChooseCloudFileActivity`.
 */
package com.talnetec.zytec.ui.home.app.cloud_disk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zytec.android.utils.FileUtil;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;
import cn.zytec.java.utils.DatetimeUtil;

import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.adapter.ZYAdapter;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.home.app.cloud_disk.biz.FileBiz;
import com.talnetec.zytec.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.zytec.util.CommonOperation;

import java.util.List;

public class CloudNodeAdapter extends ZYAdapter {
    /**
     * View type ids must be 0 or 1 to stay within the count returned by `getViewTypeCount`.
     */
    private static final int ITEM_TYPE_DIR = 0;
    private static final int ITEM_TYPE_FILE = 1;
    /**
     * Same instance the host activity holds; it is read only when hosted by
     * `ChooseCloudFileActivity`, so other hosts may leave it unset.
     */
    private List<CloudNode> selectedCloudNodeList;
    private String token;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CloudNode cloudNode = (CloudNode) v.getTag(R.string.convertview_clicklistener_tag);
            if (cloudNode.isDir()) {
                CloudNodeFragment fragment = new CloudNodeFragment();
                fragment.setNodeId(cloudNode.getId());
                // Under any other host, a directory tap does nothing.
                if (context instanceof ChooseCloudFileActivity) {
                    ((ChooseCloudFileActivity) context).showNextFragment(fragment);
                } else if (context instanceof MyCloudFileActivity) {
                    ((MyCloudFileActivity) context).showNextFragment(fragment);
                }
            } else {
                if (context instanceof ChooseCloudFileActivity) {
                    // Lookup uses `CloudNode` equality, so a node equal to a pre-selected one
                    // counts as already selected.
                    int index = selectedCloudNodeList.indexOf(cloudNode);
                    if (index == -1) {
                        // The cap only blocks additions: with 9 selected, tapping a new file is
                        // ignored silently, while tapping a selected one still removes it.
                        if (selectedCloudNodeList.size() == 9) {return;}
                        selectedCloudNodeList.add(cloudNode);
                    } else {
                        selectedCloudNodeList.remove(index);
                    }
                    // Redraws rows so the marks change, then lets the activity refresh its OK
                    // count.
                    notifyDataSetChanged();

                    ((ChooseCloudFileActivity) context).onUpdateSelectedNode();
                } else if (context instanceof MyCloudFileActivity) {
                    // 点击文件时启动第3方工具应用打开文件
                    openFile(cloudNode);
                }
            }
        }
    };

    public CloudNodeAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle directory and file rows separately, so a recycled view
        // always has the right layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        CloudNode cloudNode = (CloudNode) baseModelList.get(position);
        int viewType;
        if (cloudNode.isDir()) {
            viewType = ITEM_TYPE_DIR;
        } else {
            viewType = ITEM_TYPE_FILE;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        ViewHolder vh;
        // A recycled view already carries its holder, stored under a tag by the holder's
        // constructor.
        if (convertView == null) {
            switch (itemViewType) {
                case ITEM_TYPE_DIR:
                    convertView = View.inflate(context, R.layout.item_cloud_node_dir, null);
                    break;
                case ITEM_TYPE_FILE:
                    convertView = View.inflate(context, R.layout.item_cloud_node_file, null);
                    break;
            }
            vh = new ViewHolder(convertView);
        } else {
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        CloudNode cn = (CloudNode) baseModelList.get(position);

        vh.tvName.setText(cn.getName());

        vh.tvTime.setText(DatetimeUtil.convertDateTime(cn.getCtime()));
        // Only file rows get a type icon and selection mark; directory rows keep whatever their
        // layout shows.
        switch (itemViewType) {
            case ITEM_TYPE_FILE:
                vh.ivIcon.setImageResource(FileUtil.getFileTypeIcon(cn.getName()));
                if (context instanceof ChooseCloudFileActivity) {
                    vh.ivSelectedMark.setVisibility(View.VISIBLE);
                    vh.ivSelectedMark.setSelected(selectedCloudNodeList.contains(cn));
                } else {
                    vh.ivSelectedMark.setVisibility(View.GONE);
                }
                break;
        }

        // Re-tagged on every bind because a recycled view now shows a different node.
        convertView.setTag(R.string.convertview_clicklistener_tag, cn);
        convertView.setOnClickListener(onClick);
        return convertView;
    }


    /**
     * Runs in the background with a loading view. It asks `FileBiz` for a download key, passing
     * the token and the id in brackets (id 42 becomes "[42]") plus the teacher id, which is 0
     * outside `MyCloudFileActivity`. It then stores the download URL on the node and opens it on
     * success.
     */
    private void openFile(final CloudNode file) {
        new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {
            @Override
            protected Boolean doExecute() throws ZYException, BizFailure {
                int teacherId;
                if (context instanceof MyCloudFileActivity) {
                    teacherId = ((MyCloudFileActivity) context).getTeacherId();
                } else {
                    teacherId = 0;
                }
                file.setUrl(AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL
                        + "?sk=" + FileBiz.getDownloadKey(token, "[" + file.getId() + "]", teacherId));
                // The result value is unused; success alone triggers opening.
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Boolean result) {
                CommonOperation.openDocument(context, file.getUrl(), file.getName());
            }
        }.execute();
    }


    public void setSelectedCloudNodeList(List<CloudNode> selectedCloudNodeList) {
        this.selectedCloudNodeList = selectedCloudNodeList;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvTime;
        TextView tvSize;
        ImageView ivSelectedMark;

        /**
         * Stores itself on the view so `getView` can reuse it on recycling.
         */
        public ViewHolder(View v) {
            ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            tvSize = (TextView) v.findViewById(R.id.tv_size);
            ivSelectedMark = (ImageView) v.findViewById(R.id.iv_selected_mark);
            v.setTag(R.string.convertview_viewholder_tag, this);
        }
    }
}
