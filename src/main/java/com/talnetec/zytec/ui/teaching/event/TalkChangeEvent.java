package com.talnetec.zytec.ui.teaching.event;

import com.talnetec.zytec.ui.teaching.model.TTalk;

/**
 * Posted with a newly created talk, so open talk lists can show it at the top.
 */
public class TalkChangeEvent {
    /**
     * The talk as returned by the server after creation.
     */
    private TTalk talk;

    public TalkChangeEvent(TTalk talk) {
        this.talk = talk;
    }

    public TTalk getTalk() {
        return talk;
    }
}
