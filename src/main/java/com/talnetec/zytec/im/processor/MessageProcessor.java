package com.talnetec.zytec.im.processor;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.zytec.model.TypeData;
import com.talnetec.zytec.model.gson.TypeDataDeserializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the pushed message types a subclass lists in initNeedProcessMessageTypeList.
 */
public abstract class MessageProcessor {

	/**
	 * Filled by initNeedProcessMessageTypeList during construction. Each subclass here adds
	 * exactly one type.
	 */
	protected List<String> needProcessMessageTypeList;

	/**
	 * Parses pushed objects the same way ServingMessageDao parses stored ones.
	 */
	protected Gson gson;

	public MessageProcessor(Context context) {
		// Both are set before the subclass fills the list, since subclass fields are not yet
		// initialised while this constructor runs.
		needProcessMessageTypeList = new ArrayList<String>();
		gson = new GsonBuilder().registerTypeAdapter(TypeData.class,
				new TypeDataDeserializer()).create();
		// The override runs before the subclass's own constructor body, so it may use only what
		// this class has already set.
		initNeedProcessMessageTypeList();
	}

	protected abstract void initNeedProcessMessageTypeList();

	/**
	 * Returns the live list, so a caller that changes it changes what this processor claims.
	 */
	public List<String> getNeedProcessMessageTypeList() {
		return needProcessMessageTypeList;
	}

	public abstract void processPushedMessage(String type, JSONObject data, boolean notificationEnable, boolean soundEnable)
			throws JSONException;
}
