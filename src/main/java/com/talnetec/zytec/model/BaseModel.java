package com.talnetec.zytec.model;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the data models: serializable, and written to JSON with all its fields, local ones
 * included, so that a stored copy reads back whole.
 */
public abstract class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String toJsonString() {
		// serializeNulls writes null fields as JSON null, so every field's key appears.
		return new GsonBuilder().serializeNulls().create().toJson(this);
	}

	/**
	 * Takes over every field of another object of this class.
	 */
	protected void copyFieldsOf(BaseModel other) {
		try {
			// Superclass fields, up to BaseModel, are copied too.
			for (Class<?> c = getClass(); c != BaseModel.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers())) {
						field.setAccessible(true);
						// Copies references, not contents; other must be of this class, or
						// Field.get throws.
						field.set(this, field.get(other));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
