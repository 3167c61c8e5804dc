package com.talnetec.zytec.ui.home.app.asset_manage.model;

import java.util.List;

/**
 * The asset control types the server grants the current user.
 */
public class AssetAuthority {
	private static final String CONTROL_TYPE_EDIT = "edit";

	private List<String> controlTypes;

	public boolean canEdit() {
		// An empty list grants no edit. The list itself must be non-null.
		return controlTypes.contains(CONTROL_TYPE_EDIT);
	}
}
