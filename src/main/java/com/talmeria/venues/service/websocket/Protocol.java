/*
 * Base for the wire formats. It holds the header fields shared by encode and decode (source,
 * version, requestId and uri) and the request being sent. It declares one decode and two encode
 * forms, and supplies little-endian readers for binary headers.
 */
package com.talmeria.venues.service.websocket;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

public abstract class Protocol {
	/**
	 * 数据发送的方向标记：请求
	 */
	public static final short SOURCE_SEND = 0x01;
	/**
	 * 数据发送的方向标记：回复
	 */
	public static final short SOURCE_RECEIVE = 0x02;
	
	public static final int DEVICE_TYPE = 2;
	
	/**
	 * 数据的来源，用来标志数据的请求和回复
	 */
	public int source = 0; 
	
	/**
	 * 协议版本号
	 */
	public int version;
		
	/**
	 * 请求id
	 */
	public long requestId = 0;
		
	/**
	 * 请求的uri
	 */
	public String uri;
	
	/**
	 * 保存本次请求的请求体
	 */
	protected Request request;
	
	/**
	 * 解析协议内容
	 * @param protocol 读取的协议内容
	 * @return 是否解析成功
	 * 
	 */
	public abstract boolean decode(Object protocol);
	
	/**
	 * 将请求编码为协议内容
	 * @param request 请求体
	 * @throws IOException
	 * @throws JSONException 
	 */
	public abstract Object encode(Request request) throws IOException, JSONException;

	public abstract Object encode(Map<String, String> params) throws IOException;
	
	public long getRequestId() {
		return requestId;
	}
	
	public int getVersion() {
		return version;
	}
	
	/**
	 * True only when source equals SOURCE_SEND (1).
	 */
	public boolean isRequest() {
		return source == SOURCE_SEND;
	}
	
	/**
	 * Reads eight little-endian bytes: the word at startLocation + 4 becomes the high half.
	 * Masking each int with 0xffffffffL stops a negative word from sign-extending into the other
	 * half.
	 */
	protected long bytes2long(byte[] bytes, int startLocation) {
        long result = 0;
        long temp = 0;

       temp = bytes2int(bytes, startLocation + 4) & 0xffffffffL;
       temp <<= 32;
       result |= temp;
       temp = bytes2int(bytes, startLocation) & 0xffffffffL;
       result |= temp;
       
       return result;
   }

   /**
    * Reads four bytes, least significant first; each is masked after shifting so that the sign bit
    * of a byte does not spread. Example: 34 12 00 00 gives 0x1234. startLocation + 3 must lie
    * inside the array.
    */
   protected int bytes2int(byte[] bytes, int startLocation) {
       int result = 0;
       int temp = 0;

       temp = bytes[startLocation] & 0xff;
       result |= temp;
       temp = (bytes[startLocation + 1] << 8) & 0xff00;
       result |= temp;
       temp = (bytes[startLocation + 2] << 16) & 0xff0000;
       result |= temp;
       temp = (bytes[startLocation + 3] << 24) & 0xff000000;
       result |= temp;

       return result;
   }
}
