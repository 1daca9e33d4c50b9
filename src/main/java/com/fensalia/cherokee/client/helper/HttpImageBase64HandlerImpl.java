/*
 * Reads the whole response body and returns it Base64-encoded as a data URI whose prefix always
 * says JPEG, whatever the response's real content type.
 */
package com.fensalia.cherokee.client.helper;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;

public class HttpImageBase64HandlerImpl implements HttpHandler {

	@Override
	public Object handler(CloseableHttpResponse response) throws Exception {
		 byte[] bytes = IOUtils.toByteArray(response.getEntity().getContent());
		 return "data:image/jpeg;base64," + Base64.encodeBase64String(bytes);
	}
}
