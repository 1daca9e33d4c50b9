/*
 * Sends one HTTP GET or POST per call and turns the response into a result through a pluggable
 * HttpHandler. Each overload fixes the method, headers, multipart parts, form entity and handler,
 * then delegates to the general connect. That method builds a fresh client, chosen by the URL
 * prefix, applies one shared request config and executes the request. It then appends a 302
 * Location line to string results and closes both the response and the client. The only state kept
 * across calls is the CookieStore the caller passes, and exceptions inside connect come back as
 * null.
 */
package com.fensalia.cherokee.client.helper;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Every member is static and the class has no fields, so calls share nothing except the cookie
 * store passed in.
 */
public class HttpHelper {

	/**
	 * 创建一个新的 Cookie
	 * 
	 * @return
	 */
	public static CookieStore newCookie() {
		// Pass the same store to successive calls to keep session cookies: each call builds and
		// closes its own client, so cookies outlive a call only in this store.
		return new BasicCookieStore();
	}

	/**
	 * 1. 应用于URL get连接
	 * 
	 * @param cookieStore
	 * @param url
	 * @return
	 */
	public static String connect(CookieStore cookieStore, String url) {
		// With no charset set, the string handler falls back to UTF-8; on any failure the result
		// is null.
		return (String) connect(cookieStore, url, false, null, null, null,
				new HttpStringHandlerImpl());
	}
	
	/**
	 * 1. 应用于URL get连接
	 * 
	 * @param cookieStore
	 * @param url
	 * @return
	 */
	public static byte[] connectStream(CookieStore cookieStore, String url) {
			
		// The result is a byte array, so a 302 Location line is never appended to it.
		return (byte[]) connect(cookieStore, url, false, null, null, null,
				new HttpStreamHandlerImpl());
	}

	/**
	 * 2. 应用于url get 带有请求头的连接
	 * 
	 * @param cookieStore
	 * @param headMap
	 * @param url
	 * @return
	 */
	public static String connect(CookieStore cookieStore,
			Map<String, String> headMap, String url) {
		return (String) connect(cookieStore, url, false, headMap, null, null,
				new HttpStringHandlerImpl());
	}
	
	public static String connect(CookieStore cookieStore,
			Map<String, String> headMap, String url,String charset) {
		HttpStringHandlerImpl handler = new HttpStringHandlerImpl();
		// The charset is only a fallback; HttpStringHandlerImpl shows when the response itself
		// overrides it.
		handler.setCharset(charset);
		return (String) connect(cookieStore, url, false, headMap, null, null,
				handler);
	}

	/**
	 * 4.应用于验证码 URL 输出base64图片连接
	 * 
	 * @param cookieStore
	 * @param url
	 * @return
	 */
	public static String connectPreviewVerifyCode(CookieStore cookieStore,
			String url) {
		HttpImageBase64HandlerImpl handler = new HttpImageBase64HandlerImpl();
		// The result is a data URI string, so on a 302 the Location header line is appended to it
		// too.
		return (String) connect(cookieStore, url, false, null, null, null,
				handler);
	}

	/**
	 * 1. 应用于URL get连接
	 * 
	 * @param cookieStore
	 * @param url
	 * @param charset
	 * @return
	 */
	public static String connect(CookieStore cookieStore, String url,
			String charset) {
		HttpStringHandlerImpl handler = new HttpStringHandlerImpl();
		handler.setCharset(charset);
		return (String) connect(cookieStore, url, false, null, null, null,
				handler);
	}

	/**
	 * 3.应用于请求头中带有 contentBody的数据的POST连接 multi part
	 * 
	 * @param cookieStore
	 * @param url
	 * @param bodyMap
	 * @return
	 */
	public static String connect(CookieStore cookieStore, String url,
			Map<String, ContentBody> bodyMap) {
		// An empty or null map still sends a POST, but with no body.
		return (String) connect(cookieStore, url, true, null, bodyMap, null,
				new HttpStringHandlerImpl());
	}

	/**
	 * 3.应用于请求头中带有 contentBody的数据的POST连接 multi part
	 * 
	 * @param cookieStore
	 * @param url
	 * @param bodyMap
	 * @return
	 */
	public static String connect(CookieStore cookieStore, String url,
			Map<String, ContentBody> bodyMap, String charset) {
		HttpStringHandlerImpl handler = new HttpStringHandlerImpl();
		handler.setCharset(charset);
		return (String) connect(cookieStore, url, true, null, bodyMap, null,
				handler);
	}

	/**
	 * 5.应用于url post 普通参数形式提交 的连接
	 * 
	 * @param cookieStore
	 * @param url
	 * @param ue
	 * @return
	 */
	public static String connect(CookieStore cookieStore, String url,
			UrlEncodedFormEntity ue) {
		return (String) connect(cookieStore, url, true, null, null, ue,
				new HttpStringHandlerImpl());
	}

	/**
	 * 5.应用于url post 普通参数形式提交 的连接
	 * 
	 * @param cookieStore
	 * @param url
	 * @param ue
	 * @return
	 */
	public static String connect(CookieStore cookieStore, String url,
			UrlEncodedFormEntity ue, Map<String, String> headMap,
			String charset) {
		HttpStringHandlerImpl handler = new HttpStringHandlerImpl();
		handler.setCharset(charset);
		return (String) connect(cookieStore, url, true, headMap, null, ue,
				handler);
	}

	/**
	 * 
	 * @param cookieStore
	 * @param url
	 * @param headMap
	 * @param bodyMap
	 * @return
	 */
	public static String connectPost(CookieStore cookieStore, String url,
			Map<String, String> headMap, Map<String, ContentBody> bodyMap) {
		return (String) connect(cookieStore, url, true, headMap, bodyMap, null,
				new HttpStringHandlerImpl());
	}
	
	/**
	 * 
	 * @param cookieStore
	 * @param url
	 * @param headMap
	 * @param bodyMap
	 * @return
	 */
	public static String connectPost(CookieStore cookieStore, String url,
			Map<String, String> headMap, Map<String, ContentBody> bodyMap, String charset) {
		
		HttpStringHandlerImpl handler = new HttpStringHandlerImpl();
		// An empty or null url returns null here before any request is built, just as the general
		// connect would.
		if(!StringUtils.isEmpty(url)) {
		  handler.setCharset(charset);
		  return (String) connect(cookieStore, url, true, headMap, bodyMap, null,
				handler);
		}
		return null;
	}

	/**
	 * post 传递表单数据和文件数据
	 * 
	 * @param cookieStore
	 * @param url
	 * @param headMap
	 * @param bodyMap
	 * @param ue
	 * @return
	 */
	public static String connectPost(CookieStore cookieStore, String url,
			Map<String, String> headMap, Map<String, ContentBody> bodyMap,
			UrlEncodedFormEntity ue) {
		// The form entity is set after the multipart entity and replaces it, so the parts in
		// bodyMap are dropped whenever ue is non-null.
		return (String) connect(cookieStore, url, true, headMap, bodyMap, ue,
				new HttpStringHandlerImpl());
	}

	/**
	 * post 传递表单数据和文件数据
	 * 
	 * @param cookieStore
	 * @param url
	 * @param headMap
	 * @param bodyMap
	 * @param ue
	 * @return
	 */
	public static String connectPost(CookieStore cookieStore, String url,
			Map<String, String> headMap, Map<String, ContentBody> bodyMap,
			UrlEncodedFormEntity ue, String charset) {
		HttpStringHandlerImpl handler = new HttpStringHandlerImpl();
		handler.setCharset(charset);
		return (String) connect(cookieStore, url, true, headMap, bodyMap, ue,
				handler);
	}

	/**
	 * 通用方法
	 * 
	 * @param cookieStore
	 * @param url
	 * @param isPost
	 * @param headMap
	 * @param bodyMap
	 * @return
	 */
	public static Object connect(CookieStore cookieStore, String url,
			boolean isPost, Map<String, String> headMap,
			Map<String, ContentBody> bodyMap, UrlEncodedFormEntity ue,
			HttpHandler handler) {

		// This check runs before createHttpClient, which calls startsWith on the url and would
		// fail on null.
		if (StringUtils.isEmpty(url))
			return null;

		CloseableHttpClient httpclient = null;
		CloseableHttpResponse response = null;
		Object resultStr = "";
		try {
			httpclient = createHttpClient(cookieStore, url);
			// createSSLInsecureClient returns null after printing the error.
			if (httpclient == null)
				return null;
			// 300000 ms is five minutes, both for connecting and for waiting on data;
			// "compatibility" selects the library's lenient cookie policy.
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(300000).setConnectTimeout(300000)
					.setCookieSpec("compatibility").build();

			HttpPost httppost = null;
			HttpGet httpget = null;

			// From here on exactly one of httppost and httpget is non-null, and the null checks
			// below pick it.
			if (isPost) {

				/************************* post Start **********************/

				httppost = new HttpPost(url);
				httppost.setConfig(requestConfig);

				/************************* post End ***********************/
			} else {
				httpget = new HttpGet(url);
				httpget.setConfig(requestConfig);
			}

			/**************************** 普通页面Start ****************************/

			if (headMap != null && !headMap.isEmpty()) {
				// addHeader appends rather than replaces, so these headers are sent alongside the
				// client's default ones.
				for (Map.Entry<String, String> map : headMap.entrySet()) {
					if (httppost != null)
						httppost.addHeader(map.getKey(), map.getValue());
					if (httpget != null)
						httpget.addHeader(map.getKey(), map.getValue());
				}
			}

			/**************************** 普通页面End ****************************/

			/**************************** multiPart Start ****************************/
			if (bodyMap != null && !bodyMap.isEmpty()) {

				// The entity is built even for a GET, but only a POST receives it.
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				for (Map.Entry<String, ContentBody> map : bodyMap.entrySet()) {
					builder.addPart(map.getKey(), map.getValue());
				}

				// All overloads that pass ue also pass isPost true; a non-null ue set just after
				// this replaces the multipart entity.
				if (httppost != null)
					httppost.setEntity(builder.build());
			}
			/**************************** multiPart End ****************************/

			/**************************** urlEncoded Start ****************************/
			if (ue != null)
				httppost.setEntity(ue);
			/**************************** urlEncoded End ****************************/

			if (httppost != null) {
				response = httpclient.execute(httppost);
			} else {
				response = httpclient.execute(httpget);
			}

			String loc = null;

			// Only status 302 is captured; other redirect codes return the body alone.
			if (response.getStatusLine().getStatusCode() == 302) {

				Header h[] = response.getHeaders("Location");
				if (h.length > 0) {
					// toString gives the whole header line, such as "Location: /next", not just
					// its value.
					loc = h[0].toString();
				}
			}

			if (handler != null) {
				resultStr = handler.handler(response);
				// A null handler result becomes the empty string.
				resultStr = resultStr == null ? "" : resultStr;

				// a redirect target is appended to string results
				if (loc != null && resultStr instanceof String) {
					// For example, a body "ok" with Location "/next" yields "okLocation: /next".
					resultStr = resultStr + loc;
				}
			} else {
				return null;
			}

		} catch (Exception e) {
			// An I/O error, a timeout, a handler failure and an unknown charset all end here, so
			// callers can't tell them apart from an empty url.
			return null;
		} finally {
			// The finally block also runs on the early returns above; the response is closed
			// before its client.
			closeQuietly(response);
			closeQuietly(httpclient);
		}

		return resultStr;
	}

	public static CloseableHttpClient createHttpClient(CookieStore cookieStore,
			String url) {
		CloseableHttpClient httpclient = null;
		if (url.startsWith("https"))
			httpclient = createSSLInsecureClient(cookieStore);
		else {
			// Without a store the default client keeps its own cookies, which are lost when it is
			// closed.
			if (cookieStore != null)
				httpclient = HttpClients.custom()
						.setDefaultCookieStore(cookieStore).build();
			else
				httpclient = HttpClients.createDefault();
		}

		return httpclient;
	}

	/**
	 * 这个方法使用了HttpClient在进行请求https时发生异常问题。
	 * 
	 * @return
	 */
	public static CloseableHttpClient createSSLInsecureClient(
			CookieStore cookieStore) {
		try {
			// This is the library's default SSL socket factory.
			SSLConnectionSocketFactory sslsf = SSLConnectionSocketFactory
					.getSocketFactory();
			if (cookieStore == null)
				return HttpClients.custom().setSSLSocketFactory(sslsf).build();

			return HttpClients.custom().setDefaultCookieStore(cookieStore)
					.setSSLSocketFactory(sslsf).build();

		} catch (Exception e) {
			// The trace is printed and null returned, which makes connect return null.
			e.printStackTrace();
		}

		return null;
	}

	public static void closeQuietly(CloseableHttpClient closeClient) {
		if (closeClient != null) {
			try {
				// Close failures are ignored so they can't replace a result already computed.
				closeClient.close();
			} catch (Exception e) {
			}
		}
	}

	public static void closeQuietly(CloseableHttpResponse response) {
		if (response != null) {
			try {
				// Consuming drains any body a handler left unread so the connection is released; a
				// handler that read it all leaves nothing to consume.
				EntityUtils.consume(response.getEntity());
				response.close();
			} catch (Exception e) {
			}
		}
	}

}
