package com.talnetec.zytec.event;

/**
 * 事件总线事件：服务器报告当前设备与账号不匹配，需要验证设备。
 */
public class VerifyDeviceEvent {

}
