package com.talnetec.zytec.model;

import java.io.Serializable;

/**
 * The typed content of a message, kept as its JSON text.
 */
public class TypeData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String json;

	public TypeData(String json) {
		this.json = json;
	}

	@Override
	public String toString() {
		// Returns the JSON text as given, not a description of the object.
		return json;
	}
}
