/*
 * Shared public static string constants: a success marker, two display texts, request and API key
 * strings such as "open_url" and "check_version", and the file names of the client jar, its update
 * jar and zip. The fields are not final, so any code can reassign them.
 */
package com.fensalia.cherokee.client.constant;

public class ClientConstants {
	
	public static String SUCCESS = "success";
	
	public static String TITLE = "大车商发车助手";
	
	public static String MSG_UPDATE = "数据更新中,请等待！";
	
	public static String OPEN_BY = "dcs_openby";
	
	public static String API_DCS_CALL_FUNC = "api_dcs_call_func";
	
	public static String API_KEY_OPEN_URL = "open_url";
	
	public static String API_KEY_OPEN_NEW_URL = "open_new_url";
	
	public static String CLIENT_JAR_NAME = "cherokee.client.jar";
	
	public static String CLIENT_JAR_UPDATE_NAME = "cherokee.client.update.jar";
	
	public static String CLIENT_ZIP_NAME = "cherokee.client.zip";
	
	public static String API_KEY_POST = "client_post";
	
	public static String API_KEY_CHECK_VERSION = "check_version";
	
}
