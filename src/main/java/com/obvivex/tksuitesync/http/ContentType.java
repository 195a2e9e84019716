/*
 * Content-Type header values for request bodies; initiateJSONRequest always sends the JSON one.
 */
package com.obvivex.tksuitesync.http;

public class ContentType {
	public static final String JSON = "application/json; charset=utf-8";
	public static final String SYNCXML = "application/vnd.syncml+xml; charset=utf-8";
	public static final String SYNCWBXML = "application/vnd.syncml+wbxml; charset=utf-8";
}
