/*
 * Sends GETs and form POSTs through HttpURLConnection and carries cookies between requests in a
 * CookieManager that lives as long as the instance. send follows a redirect chain by hand. open
 * prepares each hop and adds the stored cookies. keepCookies puts the reply's headers back into
 * the jar, and only then is the Location followed or the body read through read. response and host
 * are instance state that every send overwrites, so a caller reads them right after the call it
 * cares about. getDataCode makes one request without following redirects and leaves a 302's target
 * in GlobalSetting.REDIRECTLOCATION.
 */
package com.cmcc.mvpad.wlan;

import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.util.MyLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP for the WLAN portal: one cookie jar per instance, redirects followed by hand (also from http
 * to https), the last body and the host of the last URL kept for the caller.
 */
class G3WLANHttp {
	private static final MyLogger logger = MyLogger.getLogger();
	private static final int TIMEOUT = 20000;
	private static final int MAX_REDIRECTS = 10;

	private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	private String response = "";
	private String host = "";

	/** The scheme of the URL decides between http and https. */
	boolean sendDataGet(boolean https, String url) {
		return send(url, null);
	}

	boolean sendDataPost(boolean https, String url, String body) {
		return send(url, body);
	}

	String getResponse() {
		return response;
	}

	String getHost() {
		return host;
	}

	/** One GET without following redirects; a 302's Location goes to GlobalSetting.REDIRECTLOCATION. */
	int getDataCode(String url) {
		try {
			URL u = new URL(url);
			HttpURLConnection conn = open(u);
			int code = conn.getResponseCode();
			// Cookies are stored before the status is looked at, so a cookie set on the redirect
			// reply itself is kept.
			keepCookies(u, conn);
			if (code == HttpURLConnection.HTTP_MOVED_TEMP && conn.getHeaderField("Location") != null) {
				// The Location is resolved against the request URL, so a relative value such as
				// /login still gives a full URL.
				GlobalSetting.REDIRECTLOCATION = new URL(u, conn.getHeaderField("Location")).toString();
			}
			conn.disconnect();
			return code;
		} catch (IOException e) {
			logger.e(e);
			// -1 differs from every HTTP status, so callers can tell an I/O failure from a reply.
			return -1;
		}
	}

	private boolean send(String url, String body) {
		// Cleared first so that a failed call never leaves the previous body in place.
		response = "";
		try {
			URL u = new URL(url);
			// At most MAX_REDIRECTS + 1 = 11 requests are made; if the eleventh is still a
			// redirect the loop ends and send returns false.
			for (int i = 0; i <= MAX_REDIRECTS; i++) {
				host = u.getHost();
				HttpURLConnection conn = open(u);
				if (body != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes());
					out.close();
				}
				int code = conn.getResponseCode();
				keepCookies(u, conn);
				String location = conn.getHeaderField("Location");
				if (code >= 300 && code < 400 && location != null) {
					conn.disconnect();
					u = new URL(u, location);
					// Dropping the body makes every hop after a redirect a GET, whatever the 3xx
					// code was.
					body = null;
					continue;
				}
				// A 3xx without a Location also lands here and counts as a failure.
				if (code < 200 || code >= 300) {
					conn.disconnect();
					return false;
				}
				response = read(conn);
				return true;
			}
		} catch (IOException e) {
			logger.e(e);
		}
		return false;
	}

	private HttpURLConnection open(URL u) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			Map<String, List<String>> sent = cookies.get(u.toURI(), new HashMap<String, List<String>>());
			for (Map.Entry<String, List<String>> e : sent.entrySet()) {
				for (String value : e.getValue()) {
					conn.addRequestProperty(e.getKey(), value);
				}
			}
		} catch (URISyntaxException e) {
			// Wrapped so callers have only IOException to handle; send and getDataCode log it and
			// turn it into false or -1.
			throw new IOException(e);
		}
		return conn;
	}

	private void keepCookies(URL u, HttpURLConnection conn) throws IOException {
		try {
			cookies.put(u.toURI(), conn.getHeaderFields());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	private String read(HttpURLConnection conn) throws IOException {
		String charset = "GB2312";
		String type = conn.getContentType();
		if (type != null && type.toLowerCase().contains("charset=")) {
			// GB2312 stays unless Content-Type names a charset; the +8 skips the text charset=, so
			// text/html; charset=UTF-8; q=1 gives UTF-8.
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		in.close();
		conn.disconnect();
		return buf.toString(charset);
	}
}
