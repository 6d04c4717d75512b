/*
 * Holds intent action names and extra keys as string constants, each prefixed with the app's
 * package name. The ACTION_* strings are action names: four end in _receive, and two refer to a
 * service. The PARAM_* strings are keys for message source, content, request id, request URI and
 * load origin.
 */
package com.talmeria.venues.receiver;

public class ReceiverConstants {

	public static final String ACTION_MESSAGE_RECEIVE = "com.talmeria.venues.action.message_receive";
	public static final String ACTION_BINARY_RESPONSE_RECEIVE = "com.talmeria.venues.action.binary_response_receive";
	public static final String ACTION_TEXT_RESPONSE_RECEIVE = "com.talmeria.venues.action.text_response_receive";
	public static final String ACTION_RESPONSE_RECEIVE = "com.talmeria.venues.action.response_receive";
	public static final String PARAM_MESSAGE_SOURCE = "com.talmeria.venues.param.MESSAGE_SOURCE";
	public static final String PARAM_MESSAGE_CONTENT = "com.talmeria.venues.param.MESSAGE_CONTENT";
	public static final String PARAM_MESSAGE_REQUEST_ID = "com.talmeria.venues.param.MESSAGE_REQUEST_ID";
	public static final String PARAM_MESSAGE_REQUEST_URI = "com.talmeria.venues.param.MESSAGE_REQUEST_URI";
	public static final String PARAM_LOAD_FROM = "com.talmeria.venues.param.LOAD_FROM";

	public static final String ACTION_DESTROY_SERVICE = "com.talmeria.venues.action.DESTROY_SERVICE";
	public static final String ACTION_CHECK_SERVICE = "com.talmeria.venues.action.CHECK_SERVICE";
	
}
