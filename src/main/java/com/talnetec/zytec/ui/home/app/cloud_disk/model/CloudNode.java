package com.talnetec.zytec.ui.home.app.cloud_disk.model;

import com.talnetec.zytec.model.BaseModel;

/**
 * One cloud-disk folder or file. Two nodes are equal when their ids are, so copies that went
 * through an Intent still match the nodes of a fresh list.
 */
public class CloudNode extends BaseModel {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private boolean isDir;
    /**
     * Creation time as the server sends it (seconds).
     */
    private long ctime;
    /**
     * Download URL, built on the client from a download key.
     */
    private String url;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDir() {
        return isDir;
    }

    public long getCtime() {
        return ctime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts: equal nodes may still differ in name, url or any other field.
        return o instanceof CloudNode && ((CloudNode) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id the same way Long.hashCode does, so nodes with equal ids always hash
        // alike.
        return (int) (id ^ (id >>> 32));
    }
}
