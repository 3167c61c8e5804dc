/*
 * Sends each pushed JSON message to the processor registered for its type string. The constructor
 * builds eight processors with the given context and asks each one for the message types it
 * handles, then maps each of those types to that processor. Registration runs in a fixed order,
 * and a type listed by two processors ends up with the later one. processMessage looks up the type
 * and does nothing if no processor claimed it.
 */
package com.talnetec.zytec.im.manager;

import android.content.Context;

import com.talnetec.zytec.im.processor.MessageProcessor;
import com.talnetec.zytec.im.processor.message.ClassroomMessageProcessor;
import com.talnetec.zytec.im.processor.message.MeetingMessageProcessor;
import com.talnetec.zytec.im.processor.message.OneStepRelationMessageProcessor;
import com.talnetec.zytec.im.processor.message.PersonalLetterProcessor;
import com.talnetec.zytec.im.processor.message.RemindProcessor;
import com.talnetec.zytec.im.processor.message.ServingMessageProcessor;
import com.talnetec.zytec.im.processor.message.SystemMessageProcessor;
import com.talnetec.zytec.im.processor.message.TCourseMessageProcessor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageProcessorManager {
	/**
	 * Maps a message type string to its processor. The map is filled only in the constructor and
	 * read only by processMessage.
	 */
	private Map<String, MessageProcessor> typeMap;

	private MessageProcessor tcourseProcessor;
	private MessageProcessor personalLetterProcessor;
	private MessageProcessor servingMessageProcessor;
	private MessageProcessor classroomMessageProcessor;
	private MessageProcessor meetingMessageProcessor;
	private MessageProcessor systemMessageProcessor;
	private MessageProcessor oneStepRelationProcessor;
	private RemindProcessor remindProcessor;

	/**
	 * This class is not a singleton: each instance creates its own eight processors bound to the
	 * context it is given.
	 */
	public MessageProcessorManager(Context context) {
		typeMap = new HashMap<String, MessageProcessor>();
		tcourseProcessor = new TCourseMessageProcessor(context);

		// HashMap.put replaces an existing entry. If two processors list the same type, whichever
		// registers later handles it.
		for (String type : tcourseProcessor.getNeedProcessMessageTypeList()) {
			typeMap.put(type, tcourseProcessor);
		}

		personalLetterProcessor = new PersonalLetterProcessor(context);

		for (String type : personalLetterProcessor
				.getNeedProcessMessageTypeList()) {
			typeMap.put(type, personalLetterProcessor);
		}

		servingMessageProcessor = new ServingMessageProcessor(context);

		for (String type : servingMessageProcessor
				.getNeedProcessMessageTypeList()) {
			typeMap.put(type, servingMessageProcessor);
		}

		classroomMessageProcessor = new ClassroomMessageProcessor(context);

		for (String type : classroomMessageProcessor
				.getNeedProcessMessageTypeList()) {
			typeMap.put(type, classroomMessageProcessor);
		}

		meetingMessageProcessor = new MeetingMessageProcessor(context);

		for (String type : meetingMessageProcessor
				.getNeedProcessMessageTypeList()) {
			typeMap.put(type, meetingMessageProcessor);
		}

		systemMessageProcessor = new SystemMessageProcessor(context);

		for (String type : systemMessageProcessor
				.getNeedProcessMessageTypeList()) {
			typeMap.put(type, systemMessageProcessor);
		}
		
		oneStepRelationProcessor = new OneStepRelationMessageProcessor(context);
		
		for (String type : oneStepRelationProcessor
				.getNeedProcessMessageTypeList()) {
			typeMap.put(type, oneStepRelationProcessor);
		}

		// The remind processor registers last, so it takes over any type that an earlier processor
		// also listed.
		remindProcessor = new RemindProcessor(context);

		for (String type : remindProcessor.getNeedProcessMessageTypeList()) {
			typeMap.put(type, remindProcessor);
		}
	}

	/**
	 * A type that no processor registered is dropped without an error. A JSONException thrown by
	 * the chosen processor passes up to the caller.
	 */
	public void processMessage(String type, JSONObject message,
			boolean notificationEnable, boolean soundEnable) throws JSONException {
		if (typeMap.containsKey(type)) {
			typeMap.get(type).processPushedMessage(type, message,
					notificationEnable, soundEnable);
		}
	}
}
