/*
 * Gson exclusion strategy that skips any field or class assignable to Context, View or Bitmap,
 * subclasses such as Activity included. One shared instance is kept for reuse.
 */
package com.talnetec.zytec.util.gson.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Leaves out of JSON the fields that hold screen objects (contexts, views, bitmaps).
 */
public class GsonExclusion implements ExclusionStrategy {

	public static final GsonExclusion instance = new GsonExclusion();

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		// Decided by the declared type, so a field declared as Object that holds a View is not
		// skipped here.
		return shouldSkipClass(f.getDeclaredClass());
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return Context.class.isAssignableFrom(clazz) || View.class.isAssignableFrom(clazz)
				|| Bitmap.class.isAssignableFrom(clazz);
	}
}
