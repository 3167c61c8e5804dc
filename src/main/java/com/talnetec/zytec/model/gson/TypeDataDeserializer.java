/*
 * Turns any JSON element into a TypeData holding its text, without inspecting its shape.
 */
package com.talnetec.zytec.model.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.talnetec.zytec.model.TypeData;

import java.lang.reflect.Type;

/**
 * Reads the typed content of a message.
 */
public class TypeDataDeserializer implements JsonDeserializer<TypeData> {

	@Override
	public TypeData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		// typeOfT and context are unused; {"a":1} becomes the text {"a":1}.
		return new TypeData(json.toString());
	}
}
