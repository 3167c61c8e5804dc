/*
 * Gathers the service messages in a pushed payload into a list and queues one
 * ProcessPushedServingMsgJob that carries the list, a service id and the flags. The service id
 * comes from service_id, or from the embedded service object when service_message is also present.
 * Messages come either as one object under service_message or as a list under content. Each
 * message's own service id is overwritten unless the resolved id is 0.
 */
package com.talnetec.zytec.im.processor.message;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talnetec.zytec.JobManagerHolder;
import com.talnetec.zytec.im.job.ProcessPushedServingMsgJob;
import com.talnetec.zytec.im.processor.MessageProcessor;
import com.talnetec.zytec.model.Serving;
import com.talnetec.zytec.model.ServingMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServingMessageProcessor extends MessageProcessor {
	
	
	public static final String TYPE_SUBSCRIBE_SERVING = "subscribe_service";
	
	public static final String TYPE_UNSUBSCRIBE_SERVING = "unsubscribe_service";
	
	public static final String TYPE_SERVING_MSG = "service_message";
	
	public static final String TYPE_UPDATE_SERVING = "update_service";

	
	public ServingMessageProcessor(Context context) {
		super(context);
	}

	@Override
	protected void initNeedProcessMessageTypeList() {
		needProcessMessageTypeList.add(TYPE_SERVING_MSG);
		needProcessMessageTypeList.add(TYPE_SUBSCRIBE_SERVING);
		needProcessMessageTypeList.add(TYPE_UNSUBSCRIBE_SERVING);
		needProcessMessageTypeList.add(TYPE_UPDATE_SERVING);
	}

	@Override
	public void processPushedMessage(String type, JSONObject data, boolean notificationEnable, boolean soundEnable)
			throws JSONException {
		if (type.equals(TYPE_SUBSCRIBE_SERVING) || type.equals(TYPE_UNSUBSCRIBE_SERVING)) {
		} else {
			// 0 means no id was found, and it is the value the job receives when neither source is
			// present.
			int servingId = 0;
			List<ServingMessage> smList = null;
			if (data.has("service_id")) {
				servingId = data.getInt("service_id");
			}
			if (data.has("service_message")) {
				ServingMessage sm = gson.fromJson(data.getString("service_message"), ServingMessage.class);
				if (data.has("service")) {
					// This id replaces any value read from service_id, but only when
					// service_message is also present.
					Serving s = gson.fromJson(data.getString("service"), Serving.class);
					servingId = s.getId();
				}
				if (sm != null) {
					// Example: a resolved id of 0 keeps the message's own servingId, while a
					// resolved id of 7 sets it to 7.
					sm.setServingId(servingId==0 ? sm.getServingId() : servingId);
					smList = new ArrayList<ServingMessage>();
					smList.add(sm);
				}
			}
			if (data.has("content")) {
				// This reassigns smList, so when both keys are present the content list replaces
				// the single service_message entry.
				smList = gson.fromJson(data.getString("content"), new TypeToken<List<ServingMessage>>(){}.getType());
				if (smList != null) {
					for (ServingMessage sm : smList) {
						sm.setServingId(servingId==0 ? sm.getServingId() : servingId);
					}
				}
			}
			
			// The job is queued even when smList is still null because neither service_message nor
			// content was present.
			ProcessPushedServingMsgJob job = new ProcessPushedServingMsgJob(type, notificationEnable, soundEnable);
			job.setServingId(servingId);
			job.setSmList(smList);
			JobManagerHolder.getInstance().getProcessPushedServingMsgJobManager().addJob(job);
		}
		
		
	}

}
