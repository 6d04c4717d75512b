/*
 * Frames messages as JSON text. decode requires uri, reqId, version and source, then takes
 * "output" when source is SOURCE_RECEIVE and "input" otherwise. It keeps that payload for
 * getJson() and returns false on a missing key or bad JSON. encode(Request) builds a send message
 * from the request's parameters. encode(Map) builds a message from whatever header fields the
 * instance holds, such as those set by decode.
 */
package com.talmeria.venues.service.websocket;

import com.talmeria.venues.common.utils.AppUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TextProtocol extends Protocol {
	public final static int CURRENT_SOCKET_VERSION = 0;
	private String json;

	@Override
	public boolean decode(Object protocol) {
		if (protocol==null || !(protocol instanceof String)) {
			return false;
		}
		
		try {
			JSONObject jObj = new JSONObject((String)protocol);
			if (jObj.has("uri")) {
				uri = jObj.getString("uri");
			} else {
				// Each missing key throws so that one catch turns every failure into false; fields
				// set before the throw stay set.
				throw new JSONException("uri is null");
			}
			
			if (jObj.has("reqId")) {
				requestId = jObj.getLong("reqId");
			} else {
				throw new JSONException("reqId is null");
			}
			
			if (jObj.has("version")) {
				version = jObj.getInt("version");
			} else {
				throw new JSONException("version is null");
			}
			
			if (jObj.has("source")) {
				source = jObj.getInt("source");
			} else {
				throw new JSONException("source is null");
			}
			
			if (source == SOURCE_RECEIVE) {
				if (jObj.has("output")) {
					json = jObj.getString("output");
				} else {
					throw new JSONException("output is null");
				}	
			} else {		
				if (jObj.has("input")) {
					json = jObj.getString("input");
				} else {
					throw new JSONException("input is null");
				}	
			}
			
			return true;
		} catch (JSONException e) {
		}
	
		return false;
	}
	
	@Override
	public String encode(Request request) throws IOException {
		JSONObject jObj = new JSONObject();
		try {			
			// Source and version are fixed here rather than taken from the fields; only uri comes
			// from the instance.
			jObj.put("source", SOURCE_SEND);
			jObj.put("reqId", request.getRequestId());
			jObj.put("version", CURRENT_SOCKET_VERSION);
			jObj.put("uri", uri);
			
			// Device fields go in first, so a parameter with the same key replaces them, unlike in
			// BinaryProtocol, where they are written last.
			JSONObject paramObj = new JSONObject();
			paramObj.put("deviceVersion", AppUtil.getVersionName());
			paramObj.put("deviceType", DEVICE_TYPE);
			paramObj.put("deviceId", "");
			
			Map<String, Object> paramMap = request.getParams();
			if (paramMap != null) {
				for (String key : paramMap.keySet()) {
					Object value = paramMap.get(key);
					// A null value is skipped, as BinaryProtocol does.
					if (value == null) {
						continue;
					}
					paramObj.put(key, value.toString());				
				}
			}
			
			jObj.put("input", paramObj);
			return jObj.toString();
		} catch (JSONException e) {
		}
		
		// Reached only when a JSONException was caught.
		return null;
	}

	@Override
	public String encode(Map<String, String> params) {
		try {
			JSONObject jObj = new JSONObject();
			// The header echoes this instance's source, requestId, version and uri, so they must
			// be set before calling.
			jObj.put("cookie", "");
			jObj.put("source", source);
			jObj.put("reqId", requestId);
			jObj.put("version", version);
			jObj.put("uri", uri);
			
			JSONObject paramObj = new JSONObject();
			paramObj.put("deviceVersion", AppUtil.getVersionName());
			paramObj.put("deviceType", DEVICE_TYPE);
			paramObj.put("deviceId", "");
			
			if (params != null && params.size() > 0) {
				Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<?, ?> entry = iter.next();
					// Entries with null values are skipped; keys and values are written as their
					// toString() text.
					if (entry.getValue() == null) {
						continue;
					}
					String key = entry.getKey().toString();
					String val = entry.getValue().toString();
					paramObj.put(key, val);				
				}
			}
			
			// Payload key follows source, mirroring decode(): only a reply carries "output".
			if (source != SOURCE_RECEIVE) {
				jObj.put("input", paramObj);
			} else {
				jObj.put("output", paramObj);
			}
			
			return jObj.toString();
		} catch (JSONException e) {
		}
		
		return null;
	}
	
	public String getJson() {
		return json;
	}

}
