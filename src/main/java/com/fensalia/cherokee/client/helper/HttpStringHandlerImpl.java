/*
 * Decodes the response body as text. The charset is chosen from the optional setter, else UTF-8,
 * and is switched to GBK or GB2312 when the first Content-Type header names one in those exact
 * cases.
 */
package com.fensalia.cherokee.client.helper;

import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

public class HttpStringHandlerImpl implements HttpHandler {
	 
	 private String charset;
	 
	 public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	@Override
	public Object handler(CloseableHttpResponse response) throws Exception {
		Header[] headers = response.getHeaders("Content-Type");
		// An unknown charset name throws here, which connect turns into null.
		Charset set = charset == null  ? Charset.forName("utf-8") : Charset.forName(charset);
		if(headers != null && headers.length > 0) {
			if(headers[0].toString().contains("GBK") || headers[0].toString().contains("gbk")) {
				set = Charset.forName("gbk");
			}
			
			if(headers[0].toString().contains("gb2312") || headers[0].toString().contains("GB2312")) {
				set = Charset.forName("gb2312");
			}
		}
		// EntityUtils uses the charset chosen above only when the entity's content type names
		// none, so "text/html; charset=UTF-8" decodes as UTF-8 even after setCharset("gbk").
		return EntityUtils.toString(response.getEntity(), set);
	}
}
