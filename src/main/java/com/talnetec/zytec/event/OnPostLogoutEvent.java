/*
 * Creating this event records the logout state in the local cache.
 */
package com.talnetec.zytec.event;

import com.talnetec.zytec.local.AppLocalCache;

/**
 * 事件总线事件：当用户登出或被强制登出时触发此事件。<br>
 * 创建时即在本地缓存中记录登出状态。
 */
public class OnPostLogoutEvent {

	public OnPostLogoutEvent() {
		AppLocalCache.setLogout();
	}

}
