package com.talnetec.zytec.ui.teaching.event;

/**
 * Posted by DeviceStatusManager when the device has a connected network.
 */
public class NetWorkChangeEvent {
}
