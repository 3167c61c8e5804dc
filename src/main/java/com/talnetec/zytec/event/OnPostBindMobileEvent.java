package com.talnetec.zytec.event;

/**
 * 成功绑定手机后触发此事件
 */
public class OnPostBindMobileEvent {

}
