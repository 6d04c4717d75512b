/*
 * Pairs an InputBase with a request id for the protocol encoders; getParams() and getUrl() read
 * from the input, while getFile() and getInputStream() return null.
 */
package com.talmeria.venues.service.websocket;

import com.talmeria.venues.model.v4.InputBase;

import java.io.InputStream;
import java.util.Map;

public class Request {
	private long requestId;
	private InputBase input;
	
	public Request(InputBase input,long requestId){
		this.input = input;
		this.requestId = requestId;
	}

	public long getRequestId() {
		return requestId;
	}

	public String getUrl() {		
		return input.toString();
	}

	public String getFile() {
		return null;
	}

	public InputStream getInputStream() {
		return null;
	}

	public Map<String, Object> getParams() {
		return input.getParams();
	}
	
}
