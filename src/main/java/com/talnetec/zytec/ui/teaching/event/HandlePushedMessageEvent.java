package com.talnetec.zytec.ui.teaching.event;

/**
 * Carries the UTF-8 text of one message that arrived from the MQTT broker.
 */
public class HandlePushedMessageEvent {
	/**
	 * Decoded text of one broker message, not yet parsed.
	 */
	private String message;

	public HandlePushedMessageEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
