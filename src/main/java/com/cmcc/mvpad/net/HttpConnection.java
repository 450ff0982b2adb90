/*
 * Sends HTTP GET and POST requests through Apache HttpClient and returns either the response body
 * as bytes or the raw response, depending on the caller. Each request builds a new client in
 * getClient. After the request, the static cookieStore is refreshed from that client, so the next
 * client starts with the same cookies and session. The byte-returning methods map status codes and
 * content types onto HttpResponseException codes. The image and update methods hand back the
 * HttpResponse and leave reading the entity to the caller.
 */
package com.cmcc.mvpad.net;

import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.util.MyLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpConnection  {
	/**
	 * Created lazily by getHttpConnection and then reused for every caller.
	 */
	private static HttpConnection _httpInstance;
	private static final MyLogger logger = MyLogger.getLogger();
	/**
	 * Shared by every client that getClient builds; it stays null until the first request has
	 * finished.
	 */
	private static CookieStore cookieStore = null;
	private HttpConnection() {
	}
	
	/**
	 * Builds a new client with its own connection manager on every call, so connections are never
	 * pooled across requests; only the cookie store carries over.
	 */
	private DefaultHttpClient getClient() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		SocketFactory sf = PlainSocketFactory.getSocketFactory();
		
		// Only the http scheme is registered, so this client has no socket factory for a URL with
		// any other scheme.
		schemeRegistry.register(new Scheme("http", sf, 80));
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);
		// Both the connect timeout and the read timeout are 25000 ms, which is 25 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 25000);
		HttpConnectionParams.setSoTimeout(params, 25000);
		HttpConnectionParams.setSocketBufferSize(params, 512);
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(ccm, params);
	    // Retries a failed request up to 3 times; false means a request that was already fully
	    // sent is not retried.
	    client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
	    // reuse cookies (session) from previous requests
	    if(cookieStore!=null){
	    	client.setCookieStore(cookieStore);
	    }
		return client;
	}
	
	public static HttpConnection getHttpConnection() {
		if (_httpInstance == null) {
			_httpInstance = new HttpConnection();
		}
		
		return _httpInstance;
	}

	/**
	 * GET goes to doGet, while POST and any other method value go to the body-less doPost.
	 */
	public byte[] doHttpRequest(int method,  String httpUri
								 ) throws HttpResponseException,
			ClientProtocolException, IOException {
		
		switch (method){
		case BaseUserTask.GET:
			return doGet(httpUri);
		case BaseUserTask.POST:
		default:return doPost(httpUri);
		}
	}
	 /**
	  * Always POSTs, sending the map as an URL-encoded form body.
	  */
	 public byte[] doHttpRequest(String httpUri,Map<String,String> postPair
	 ) throws HttpResponseException,
	ClientProtocolException, IOException {
	
	 return doPost(httpUri,postPair);
	 }
	
	/**
	 * Sends an empty POST with no extra headers and returns the body, or throws if there is no
	 * usable body.
	 */
	private byte[] doPost(String url) throws ClientProtocolException,
			IOException, HttpResponseException {
		HttpPost _httpPost = new HttpPost(url);
		if(_httpPost==null){
			logger.e("======_httpPost====null=====");
		}
		
		DefaultHttpClient client = getClient();
		
		HttpResponse response = client.execute(_httpPost);
		
		if(client.getCookieStore()!=null){
			cookieStore = client.getCookieStore();
		}
		
		int code = response.getStatusLine().getStatusCode();
		logger.w("url : " + url);
		logger.w("http response code : " + code);
		byte[] responseData = null;
		// A 304 or any other unlisted status leaves responseData null, so the check below throws
		// with that status. For example, a 500 reply becomes HttpResponseException(500).
		switch (code) {
		case HttpStatus.SC_OK:
			// A 200 reply with a zero-length body or a wml/html content type becomes a 422
			// exception.
			if (!checkResponseEntity(response)) {
				throw new HttpResponseException(422,
						"the content of http response is error , unprocessable entity : wml or empty");
			}
			responseData = EntityUtils.toByteArray(response.getEntity());
			break;
		case HttpStatus.SC_NOT_MODIFIED:
			break;		
		case BaseUserTask.HTTP_CODE_NOT_LOGIN:	//用户未登陆返回700，不走server别的处理
			throw new HttpResponseException(code,"user is not login");
		default:
			break;
		}
		
		if (responseData == null || responseData.length == 0) {
			throw new HttpResponseException(
					code,
					"the content of http response is error , unprocessable entity : wml or empty");
		}
		return responseData;
	
	} 
	
	
	/**
	 * Same status handling as the body-less doPost, but it adds the two headers and a form body.
	 */
	private byte[] doPost(String url,Map<String ,String>postPair) throws ClientProtocolException,
	IOException, HttpResponseException {
		HttpPost _httpPost = new HttpPost(url);
		_httpPost.addHeader("User-Agent","samsung_gt-p7510_android");
		// The sessionId header carries GlobalSetting.curPhoneNum as it stands, which may be null
		// if nothing has set it yet.
		_httpPost.addHeader("sessionId",GlobalSetting.curPhoneNum);
		// A null or empty map sends the POST with no entity at all.
		if (postPair != null && postPair.size() > 0) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			try {
				for (String key : postPair.keySet()) {
					nameValuePairs.add(new BasicNameValuePair(key, postPair
							.get(key)));
				}
				// Passing a null charset leaves the form encoding to the library's default.
				_httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, (String) null));
			} catch (UnsupportedEncodingException e) {
				logger.e(e);
			}
		}
		
		DefaultHttpClient client = getClient();
		
		HttpResponse response = client.execute(_httpPost);
		
		
		if(client.getCookieStore()!=null){
			cookieStore = client.getCookieStore();
		}
		
		int code = response.getStatusLine().getStatusCode();
		logger.w("url : " + url);
		logger.w("http response code : " + code);
		byte[] responseData = null;
		// This switch has no not-login case, so that status falls to default and is thrown by the
		// empty-data check below with the same code.
		switch (code) {
		case HttpStatus.SC_OK:
			if (!checkResponseEntity(response)) {
				throw new HttpResponseException(422,
						"the content of http response is error , unprocessable entity : wml or empty");
			}
			responseData = EntityUtils.toByteArray(response.getEntity());
			break;
		case HttpStatus.SC_NOT_MODIFIED:
			break;		
		default:
			break;
		}
		
		if (responseData == null || responseData.length == 0) {
			throw new HttpResponseException(
					code,
					"the content of http response is error , unprocessable entity : wml or empty");
		}
		return responseData;
		
	} 
	
	/** The url as the log shows it: a password parameter's value is left out. */
	static String hidePassword(String url) {
		// Case-insensitive, it keeps "password=" and drops everything up to the next '&'. For
		// example, "a?u=x&Password=abc&b=1" becomes "a?u=x&Password=&b=1", and a null url becomes
		// "null".
		return String.valueOf(url).replaceAll("(?i)(password=)[^&]*", "$1");
	}

	/**
	 * GET that returns the body bytes. A null or empty URL returns null without sending anything;
	 * every other failure throws.
	 */
	private byte[] doGet(String url) throws ClientProtocolException,
			IOException, HttpResponseException {
		
		logger.d("#######################"+" url = " + hidePassword(url));
		
		byte[] responseData = null;
		if (url != null && !"".equals(url)) {
			
			HttpGet _httpGet = new HttpGet(url);
			
			
			DefaultHttpClient client = getClient();
			_httpGet.addHeader("User-Agent","samsung_gt-p7510_android");
			_httpGet.addHeader("sessionId",GlobalSetting.curPhoneNum);
			HttpResponse response = client.execute(_httpGet);
			
			if(client.getCookieStore()!=null){
				cookieStore = client.getCookieStore();
			}
			
			
			int code = response.getStatusLine().getStatusCode();
			logger.e("url : " + hidePassword(url));
			logger.e("http response code : " + code);
			switch (code) {
			case HttpStatus.SC_OK:
				if (checkResponseEntity(response)) {
					responseData = EntityUtils
							.toByteArray(response.getEntity());
				} else if (checkResponseEntityHtml(response)) {
					throw new HttpResponseException(BaseUserTask.HTTP_CODE_NET_CMCC,
							"the content of http response is error ,cmcc: html");
				} else {
					throw new HttpResponseException(422,
							"the content of http response is error , unprocessable entity : wml or empty");
				}
				break;
			case HttpStatus.SC_NOT_MODIFIED:
				
				break;	
				
			case BaseUserTask.HTTP_CODE_NOT_LOGIN:	//用户未登陆返回700，不走server别的处理
				throw new HttpResponseException(BaseUserTask.HTTP_CODE_NOT_LOGIN,"the User is not logged");
			default:
				break;
			}

			// A 304 or any unlisted status reaches this point with no data and is thrown with its
			// own code.
			if (responseData == null || responseData.length == 0) {
				throw new HttpResponseException(
						code,
						"the content of http response is error , unprocessable entity : wml or empty");
			}
		}else{
			return null;
		}
		return responseData;
	}
	
	/**
	 * Returns the live response without reading its entity, so the caller must consume it. A null
	 * or empty URL returns null.
	 */
	public HttpResponse doGetImge(String url,String lastModified) throws ClientProtocolException,
	IOException, HttpResponseException {
		if (url != null && !"".equals(url)) {
			HttpResponse response;
			HttpGet _httpGet = new HttpGet(url);
			// Sent only when lastModified is non-empty, which lets the server answer 304.
			if(lastModified!=null && !"".equals(lastModified))
			_httpGet.addHeader("If-Modified-since",lastModified);
			DefaultHttpClient client = getClient();

			response = client.execute(_httpGet);

			if(client.getCookieStore()!=null){
				cookieStore = client.getCookieStore();
			}
			
			int code = response.getStatusLine().getStatusCode();
			
			// Unlike doGet, a 304 or any other status falls to default and is returned to the
			// caller instead of thrown.
			switch (code) {
			case HttpStatus.SC_OK:
				if (checkResponseEntity(response)) {
				} else if (checkResponseEntityHtml(response)) {
					throw new HttpResponseException(BaseUserTask.HTTP_CODE_NET_CMCC,
							"the content of http response is error ,cmcc: html");
				} else {
					throw new HttpResponseException(422,
							"the content of http response is error , unprocessable entity : wml or empty");
				}
				break;
			case BaseUserTask.HTTP_CODE_NOT_LOGIN:	//用户未登陆返回700，不走server别的处理
				throw new HttpResponseException(BaseUserTask.HTTP_CODE_NOT_LOGIN,"the User is not logged");
			default:
				break;
			}
			
			
			if(response==null){
				throw new HttpResponseException(
						code,
						"the content of http response is error , unprocessable entity : wml or empty");
			}
			return response;
		}else{
			return null;
		}
		
	}
	
	
	/**
	 * Requests a byte range of the update package and returns the response on 200, 206 or 304. Any
	 * other status returns null rather than throwing.
	 */
	public HttpResponse doAPPUpdatePost(long startPos,long packageSize,String url)throws ClientProtocolException,
	IOException, HttpResponseException{
		HttpPost _httpPost = new HttpPost(url);
		if(_httpPost==null){
			logger.e("======_httpPost====null=====");
		}
		
		long endPos = startPos+packageSize;
		// For startPos 0 and packageSize 1024 the header is "bytes=0-1024". Range ends are
		// inclusive, so this asks for up to 1025 bytes.
		String range = "bytes="+startPos+"-"+endPos;
		_httpPost.addHeader("Range",range);  
		
		DefaultHttpClient client = getClient();
		
		HttpResponse response = client.execute(_httpPost);
		
		if(client.getCookieStore()!=null){
			cookieStore = client.getCookieStore();
		}
		
		int code = response.getStatusLine().getStatusCode();
		logger.d("url : " + url);
		logger.d("http response code : " + code);
		switch (code) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_PARTIAL_CONTENT:
		case HttpStatus.SC_NOT_MODIFIED:
			return response;
		default:
			break;
		}
		return null;
	}
	
	/**
	 * True when the body length is not zero and the content type is missing or contains neither
	 * "wml" nor "html". An unknown length (-1) therefore passes.
	 */
	private boolean checkResponseEntity(HttpResponse response) {
		
		if(response==null){
			return false;
		}
		
		// For example, "text/html; charset=UTF-8" fails this check, while "application/json" with
		// length -1 passes it.
		return (response.getEntity().getContentLength() != 0 && (response
				.getEntity().getContentType() == null || (!response
				.getEntity().getContentType().getValue().contains("wml") && !response
				.getEntity().getContentType().getValue().contains("html"))));
	}
	
	/**
	 * Consulted only after checkResponseEntity failed, so that an html reply can be told apart
	 * from a wml or empty one.
	 */
	private boolean checkResponseEntityHtml(HttpResponse response) {
		if(response==null){
			return false;
		}
		
		return (response.getEntity().getContentType()!=null && response
				.getEntity().getContentType().getValue().contains("html"));

	}

}
