package com.talnetec.zytec.im.event;

/**
 * Asks IMService to open the teaching MQTT connection.
 */
public class OnStartManageTeachingMqttEvent {
}
