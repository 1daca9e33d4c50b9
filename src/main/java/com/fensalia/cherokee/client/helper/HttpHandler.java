/*
 * Turns an executed response into a result object; HttpHelper closes the response after it
 * returns.
 */
package com.fensalia.cherokee.client.helper;

import org.apache.http.client.methods.CloseableHttpResponse;

public interface HttpHandler {
	
	 public Object handler(CloseableHttpResponse response) throws Exception;
}
