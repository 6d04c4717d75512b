/*
 * Frames requests as a binary packet and parses such packets back. encode writes a 32-byte header
 * and then the UTF-8 JSON of the request parameters plus device fields. It ends with the bytes of
 * an existing File parameter. The header holds little-endian request id, JSON length and file
 * length. decode checks the lengths against the array and fills source, version, operationCode,
 * requestId, jsonData and binaryData, which the getters expose. Each instance keeps the fields of
 * its last encode or decode.
 */
package com.talmeria.venues.service.websocket;

import com.talmeria.venues.common.utils.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BinaryProtocol extends Protocol {
	/**
	 * 二进制协议版本号
	 */
	private static final byte BINARY_PROTOCOL_VERSION = 0x01;
	/**
	 * 操作代码
	 */
	private static final byte OPERATION_CODE = 0x01;
	
	/**
	 * 协议版本号
	 */
	private int version = 0;
	
	/**
	 * 操作代码
	 */
	private int operationCode = 0;
	
	/**
	 * 请求id
	 */
	private long requestId = 0;
	
	/**
	 * 消息内容体
	 */
	private String jsonData = "";
	
	/**
	 * 文件内容
	 */
	private byte[] binaryData = null;
	
	@Override
	public int getVersion() {
		return version;
	}
	
	public int getOperationCode() {
		return operationCode;
	}
	
	@Override
	public long getRequestId() {
		return requestId;
	}
	
	public String getJsonData() {
		return jsonData;
	}
	
	public byte[] getBinaryData() {
		// Returns a copy so that callers cannot change the stored bytes; the field is null until
		// decode or encode sets it.
		return binaryData.clone();
	}
	
	/**
	 * Copies size bytes starting at startLocation and decodes them as UTF-8; the caller's bounds
	 * check keeps the indexes inside result.
	 */
	private String getJsonData(byte[] result, int startLocation, int size) {
		byte[] tmp = new byte[size];
		for (int i = startLocation; i < startLocation + size; i++) {
			tmp[i - startLocation] = result[i];
		}
		
		String data = null;
		try {
			data = new String(tmp, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	@Override
	public boolean decode(Object protocol) {
		if(protocol == null || !(protocol instanceof byte[])) {
			return false;
		}
		
		byte[] result = (byte[])protocol;
		// 32 bytes is the fixed header; shorter arrays are rejected before any header index is
		// read.
		if (result.length < 32) {
			return false;
		}
		
		/**
		 * 数据包位字段
		 * byte 0:				source
		 * byte 1:				version
		 * byte 2:				operation code
		 * byte 3~15:			未使用
		 * request id:			8 bytes (byte 16~23)
		 * json length:			4 bytes (byte 24~27)
		 * body length:			4 bytes (byte 28~31)
		 * json body:			x bytes
		 * body bytes:			x bytes
		 */
		//存储协议来源 send or request
		this.source = result[0];
		//协议版本号
		this.version = result[1];
		//操作代码
		this.operationCode = result[2];
		
		// The id occupies bytes 16 to 23, with the low four bytes first.
		this.requestId = bytes2long(result, 16);
		
		//消息体中，json串的长度
		int jsonLength = bytes2int(result, 24);
		//消息体的二进制数据长度
		int binaryDataLength = bytes2int(result, 28);
		// Lengths must be non-negative and fit into what follows the header; the checks subtract
		// from result.length rather than add, so they cannot overflow. Example: in a 100-byte
		// packet with jsonLength 50, binaryDataLength may be at most 18. On failure, the header
		// fields read above stay set.
		if (jsonLength < 0 || binaryDataLength < 0
				|| jsonLength > result.length - 32
				|| binaryDataLength > result.length - 32 - jsonLength) {
			return false;
		}

		//获取json串
		jsonData = getJsonData(result, 32, jsonLength);
		
		//获取json串之后的二进制数据
		binaryData = new byte[binaryDataLength];
		// Bytes after the binary section are ignored.
		int binaryDataStartPosition = 32 + jsonLength;
		for (int i = binaryDataStartPosition; i < binaryDataStartPosition + binaryDataLength; i++) {
			binaryData[i - binaryDataStartPosition] = result[i];
		}
		
		return true;
	}
	
	@Override
	public byte[] encode(Request request) throws IOException, JSONException {
		if(request == null) {
			return null;
		}
		
		this.request = request;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		//byte 1
		output.write(BINARY_PROTOCOL_VERSION);
		//byte 2
		output.write(1);
		//byte 3, write operation code
		output.write(OPERATION_CODE);
		//byte 4~16，all 0
		output.write(new byte[13]);
		
		version = BINARY_PROTOCOL_VERSION;
		operationCode = OPERATION_CODE;
		requestId = request.getRequestId();
		//byte 17~24，请求ID
		for(int index = 0; index < 8; index++){
            // Little-endian: index 0 writes the lowest byte, so id 258 becomes 02 01 00 00 00 00
            // 00 00.
            byte b = (byte) (requestId >> 8 * index);
            output.write(b);
        }
		
		//发送的文件输入流
		InputStream is = null;
		
		//请求中的参数
		Map<String, Object> paramMap = request.getParams();
		//json 串用以存储请求内容，然后作为字节数组存储在发送内容中
		JSONObject json = new JSONObject();
		
		//如果参数为空，只发送uri和设备信息
		if(paramMap != null) {
			// When several File values exist, each later one overwrites the contentType, fileKey
			// and fileName entries and the stream.
			for (String key : paramMap.keySet()) {
				Object value = paramMap.get(key);
				
				if(value == null) {
					continue;
				}
				
				// A File that does not exist adds nothing to the JSON or to the body.
				if(value instanceof File) {
					File file = (File) value;
					
					if (file.exists()) {
						String fileName = file.getName();
						// Takes the text after the last dot: "photo.jpg" gives "jpg"; a name
						// without a dot gives the whole name, since lastIndexOf returns -1.
						String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
						json.put("contentType", suffix);
						json.put("fileKey", "file");
						json.put("fileName", fileName);
						is = new FileInputStream(file);
					}
				} else {
					// Non-file values are stored as their toString() text.
					json.put(key, value.toString());
				}
			}
		}
		
		// These keys are written after the parameters, so a parameter with the same name is
		// overwritten.
		json.put("uri", uri);
        json.put("deviceVersion", AppUtil.getVersionName());
		json.put("deviceType", DEVICE_TYPE);
		json.put("deviceId", "");
        jsonData = json.toString();

		// The header stores the length in UTF-8 bytes, not characters, so a multi-byte character
		// counts as more than one.
		byte[] jsonDataBytes = jsonData.getBytes("utf-8");
		int jsonDataLen = jsonDataBytes.length;
		
		//byte 25~28，json data size(int - 4 bytes)
		for(int index = 0; index < 4; index++){
            byte b = (byte) (jsonDataLen >> 8 * index);
            output.write(b);
        }
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if(is != null) {
			byte[] buffer = new byte[1024];
			int count = 0;
			 // Reads the whole file into memory, then closes the stream, also when a read fails.
			 try {
				 while((count = is.read(buffer, 0, buffer.length))>0){
					 baos.write(buffer,0,count);
				 }
			 } finally {
				 is.close();
			 }
		}
		
		// Without a file this is an empty array, and the header length is 0.
		binaryData = baos.toByteArray();
		int dataLen = binaryData.length;
		
        //byte 29~32, file data Size(int - 4 bytes)
		for(int index = 0; index < 4; index++){
            byte b = (byte) (dataLen >> 8 * index);
            output.write(b);
        }
		
		// Both length fields are already written, so the JSON and file bytes follow the 32-byte
		// header directly.
		output.write(jsonDataBytes);
		output.write(binaryData);
		
		return output.toByteArray();
	}

	@Override
	public Object encode(Map<String, String> params) throws IOException {
		// This format offers no map-based encoding and returns null.
		return null;
	}

}
