/*
 * Reads the whole response body into memory and returns the raw byte array unchanged.
 */
package com.fensalia.cherokee.client.helper;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;

public class HttpStreamHandlerImpl implements HttpHandler {

	@Override
	public Object handler(CloseableHttpResponse response) throws Exception {
		 return IOUtils.toByteArray(response.getEntity().getContent());
	}
}
