package com.talnetec.zytec.event;

/**
 * 事件总线事件：密码修改成功后触发，携带该账号。
 */
public class OnPostModifyPasswordEvent {

	private final String account;

	public OnPostModifyPasswordEvent(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}

}
