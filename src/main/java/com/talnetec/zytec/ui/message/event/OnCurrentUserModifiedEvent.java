package com.talnetec.zytec.ui.message.event;

/**
 * Posted after the current user's profile was changed and saved.
 */
public class OnCurrentUserModifiedEvent {
}
