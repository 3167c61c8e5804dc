package com.talnetec.zytec.service.version;

/**
 * 事件总线事件：后台要求关闭程序。
 */
public class ForcibleCloseAppEvent {

}
