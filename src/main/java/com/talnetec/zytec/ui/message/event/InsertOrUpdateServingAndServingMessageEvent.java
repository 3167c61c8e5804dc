/*
 * The message list may be null, as when a screen only marks a serving read. The changed-parameters
 * flag defaults to false and is set by the chaining setter.
 */
package com.talnetec.zytec.ui.message.event;

import com.talnetec.zytec.model.Serving;
import com.talnetec.zytec.model.ServingMessage;

import java.util.List;

/**
 * Posted after a serving and its pushed messages were stored.
 */
public class InsertOrUpdateServingAndServingMessageEvent {
	private Serving serving;
	private List<ServingMessage> smList;
	private boolean servingParamsHasChanged;

	public InsertOrUpdateServingAndServingMessageEvent(Serving serving, List<ServingMessage> smList) {
		this.serving = serving;
		this.smList = smList;
	}

	public InsertOrUpdateServingAndServingMessageEvent setServingParamsHasChanged(boolean servingParamsHasChanged) {
		this.servingParamsHasChanged = servingParamsHasChanged;
		return this;
	}
}
