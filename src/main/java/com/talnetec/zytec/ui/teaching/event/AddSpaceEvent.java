package com.talnetec.zytec.ui.teaching.event;

import com.talnetec.zytec.ui.teaching.model.TSpace;

/**
 * Posted when the user joins a course, so the course becomes a teaching space.
 */
public class AddSpaceEvent {
    /**
     * The course joined, as a teaching space.
     */
    private TSpace space;

    public AddSpaceEvent(TSpace space) {
        this.space = space;
    }

    public TSpace getSpace() {
        return space;
    }
}
