package com.talnetec.zytec.ui.teaching.event;

/**
 * Posted by DeviceStatusManager when the screen turns off or on.
 */
public class ScreenStatusChangeEvent {
	/**
	 * True when the screen turned off, false when it turned on.
	 */
	private boolean isScreenOff;

	public ScreenStatusChangeEvent(boolean isScreenOff) {
		this.isScreenOff = isScreenOff;
	}

	public boolean isScreenOff() {
		return isScreenOff;
	}
}
