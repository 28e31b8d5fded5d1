package com.zaldefen.scdp.framework.util;

import com.zaldefen.scdp.framework.attributes.CommonAttribute;
import com.zaldefen.scdp.framework.core.exception.SysException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * JSON conversion (Jackson).
 *
 * Reading: objects become LinkedHashMap, arrays ArrayList, integers Long, fractions Double,
 * true/false Boolean. Writing: maps, lists, arrays, beans, numbers, booleans and nulls; dates as
 * "yyyy-MM-dd HH:mm:ss" in the default time zone; Class values as their names; input streams as
 * {}; map keys are sorted, so equal maps give the same text.
 */
public class JsonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	static {
		MAPPER.enable(DeserializationFeature.USE_LONG_FOR_INTS);
		MAPPER.enable(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS);
		MAPPER.setDateFormat(new SimpleDateFormat(CommonAttribute.LONG_DATE_FORMAT));
		MAPPER.setTimeZone(TimeZone.getDefault());
		// Streams (common-file-upload's file_inputstream_list) have no JSON form: each is written as {}.
		SimpleModule streams = new SimpleModule();
		streams.addSerializer(InputStream.class, new JsonSerializer<InputStream>() {
			@Override
			public void serialize(InputStream value, JsonGenerator gen, SerializerProvider provider)
					throws IOException {
				gen.writeStartObject();
				gen.writeEndObject();
			}
		});
		MAPPER.registerModule(streams);
	}

	private JsonUtil() {
	}

	/**
	 * Read JSON text; null or blank text gives null.
	 *
	 * @throws SysException for malformed text
	 */
	public static Object deserialize(String json) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			return MAPPER.readValue(json, Object.class);
		} catch (JsonProcessingException e) {
			throw new SysException(e);
		}
	}

	/**
	 * Write an object as JSON text; null gives null.
	 *
	 * @throws SysException when the object cannot be written
	 */
	public static String serialize(Object o) {
		if (o == null) {
			return null;
		}
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new SysException(e);
		}
	}
}
