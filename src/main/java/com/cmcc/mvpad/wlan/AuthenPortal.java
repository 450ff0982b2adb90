/*
 * Logs a device in and out of a Wi-Fi captive portal by fetching a guide page, following redirects
 * until a page carries the "cmcccs|login_req" marker, scraping a named form's action and input
 * fields into connParams, and posting credentials to that action. Every request goes through the
 * single mHttp, and later steps read its last response and host, so calls must run in order:
 * requestGuidePage, checkIsLoginned, processRedirectData, then requestAuth or requestAutoAuth. A
 * successful login refreshes connParams and the frame URLs from the response, and logout reuses
 * them. A shared cancel flag is checked between network steps, and failures leave a code in
 * cmccresCode that getCmccresCode reads once.
 */
package com.cmcc.mvpad.wlan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.util.MyLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.FormTag;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class AuthenPortal {
	private static final MyLogger logger = MyLogger.getLogger();
	/**
	 * Built when the class loads, from the application instance, so that instance must exist
	 * before AuthenPortal is first touched.
	 */
	private static AuthenPortal sInstance = new AuthenPortal(MVApplication.getInstance());
	public static int MODE_STATIC_PWD = 1;
	public static int MODE_RANDOM_PWD = 2;
	/**
	 * Lazily built by getInstance(Context) and kept apart from sInstance, so the two getInstance
	 * overloads return different objects with separate connParams and HTTP state.
	 */
	private static AuthenPortal instance = null;

	/**
	 * Form fields scraped from the portal page; the "action" entry holds the post target and is
	 * removed before the rest are sent as body fields.
	 */
	private Map<String, String> connParams = new HashMap<String, String>();
	/**
	 * Frame URL found on the login page; requestAutoAuth fetches it and getIP takes its scheme and
	 * host.
	 */
	private String CMCC_LOGIN_FRAME_URL = "";
	private String CMCC_STATUS_FRAME_URL = "";

	/**
	 * Works both as a gate, where zero or less blocks every request, and as the attempt count in
	 * isConnectedToInternet and requestConnectCode.
	 */
	private int retryTime = 3;

	private Boolean isCancelLogin = false;
	private final String KEYWORD_CMCCCS = "cmcccs";
	private final String KEYWORD_LOGINREQ = "login_req";
	private final String KEYWORD_LOGINRES = "login_res";
	private final String KEYWORD_OFFLINERES = "offline_res";
	private final String SEPARATOR = "|";
	
	private final String PREFIX_HTTPS = "https";

	/**
	 * Fixed once, at instance creation, from GlobalSetting.CMCC_AUTOLOGIN_IP; an empty setting
	 * falls back to the built-in https host.
	 */
	private final String CMCC_PORTAL_URL = ("".equals(GlobalSetting.CMCC_AUTOLOGIN_IP) ? "https://203.0.113.10" : GlobalSetting.CMCC_AUTOLOGIN_IP) + "/wlan/index.php";
	
	/**
	 * Starting targets for login and logout, replaced by a scraped form action when one is
	 * present.
	 */
	private String strLoginUrl = CMCC_PORTAL_URL;
	private String strLogoutUrl = CMCC_PORTAL_URL;
	
	private final String INDICATOR_REDIRECT_PORTALURL = "portalurl";
	private String INDICATOR_LOGIN_AC_NAME = "wlanacname";
	private String INDICATOR_LOGIN_USER_IP = "wlanuserip";
	
	private String INDICATOR_LOGIN_USERNAME = "USER";
	private String INDICATOR_LOGIN_PASSWORD = "PWD";
	private String INDICATOR_AUTO_LOGIN_USERNAME = "autousername";
	private String INDICATOR_AUTO_LOGIN_PASSWORD = "autopassword";

	private final String CMCC_LOGINFORM_NAME = "loginform";
	private final String CMCC_STATUSFORM_NAME = "portal";

	private G3WLANHttp mHttp;
	private String strGuideUrl;
	private String strGuideHost;
	/**
	 * Last portal or network error code; -1 means none, and getCmccresCode resets it to -1 after
	 * reading.
	 */
	private int cmccresCode = -1;
	private boolean isLogOut = false;
	private Context context = null;

	/**
	 * Guide URL and host come from WifiSetting; the context is kept for the Wi-Fi check, resources
	 * and the backup guide address.
	 */
	public AuthenPortal(Context context) {
		mHttp = new G3WLANHttp();
		strGuideUrl = WifiSetting.getInstance(context).getWlanGuideUrl();
		strGuideHost = WifiSetting.getInstance(context).getWlanGuideHost();
		this.context = context;
	}

	public static AuthenPortal getInstance(Context con) {
		if (instance == null) {
			instance = new AuthenPortal(con);
		}
		return instance;
	}

	public static AuthenPortal getInstance() {
		return sInstance;
	}

	/**
	 * @return the retryTime
	 */
	public int getRetryTime() {
		return retryTime;
	}

	/**
	 * @param retryTime
	 *            the retryTime to set
	 */
	public void setRetryTime(int retryTime) {
		this.retryTime = retryTime;
	}

	/**
	 * Returns true either after a login response with code 0 or when the guide page shows the
	 * session is already logged in; a cancel seen after success is logged but does not change the
	 * result.
	 */
	public boolean login(String username, String password) {
		if (checkCancel()) {
			logger.i("checkCancel is true");
			return false;
		}

		if (!requestGuidePage(strGuideUrl)) {
			logger.i("requestGuidePage is false , Fail to get Guide Page html!");
			return false;
		}

		if (checkCancel()) {
			logger.i("cancelled before processGuideData.");
			return false;
		}

		if (checkIsLoginned()) {
			logger.i("Already loginned!~");
			return true;
		}

		// Uses the guide response still held by mHttp and fills connParams, which requestAuth
		// consumes next.
		if (!processRedirectData(mHttp.getResponse())) {
			logger.i("Fail to get Guide Parameters from Guide page!~");
			return false;
		}

		if (checkCancel()) {
			logger.i("cancelled before requestAuth.");
			return false;
		}

		if (!requestAuth(username, password)) {
			logger.i("Fail to request Portal authentication!");
			return false;
		}

		String response = mHttp.getResponse();
		if (!parseLoginResponse(response)) {
			logger.i("Invalid Login Response!");
			return false;
		}

		if (checkCancel()) {
			logger.i("cancelled after login success, ignore!");
		}
		return true;
	}

	/**
	 * Reports failures through the handler: message 0 for a plain failure, message 1 with the
	 * portal's alert text. The already-logged-in path returns true without sending any message.
	 */
	public boolean autoLogin(String username, String password, Handler handler) {
		if (checkCancel()) {
			handler.sendEmptyMessage(0);
			return false;
		}

		if (!requestGuidePage(strGuideUrl)) {
			handler.sendEmptyMessage(0);
			return false;
		}

		if (checkCancel()) {
			handler.sendEmptyMessage(0);
			return false;
		}

		if (checkIsLoginned()) {
			return true;
		}

		if (!processRedirectData(mHttp.getResponse())) {
			handler.sendEmptyMessage(0);
			return false;
		}

		if (checkCancel()) {
			handler.sendEmptyMessage(0);
			return false;
		}

		if (!requestAutoAuth(username, password)) {
			handler.sendEmptyMessage(0);
			return false;
		}

		String response = mHttp.getResponse();
		// A response without the status-page title is a rejection; the text between alert(" (7
		// characters) and the next quote becomes the message for the user.
		if (!response.contains("<title>User Status</title>")) {
			int start = response.indexOf("alert(\"");
			if (start == -1) {
				handler.sendEmptyMessage(0);
				return false;
			}
			int end = response.indexOf("\"", start + 8);
			String message = response.substring(start + 7, end);
			handler.sendMessage(handler.obtainMessage(1, message));
			return false;
		}

		// On success the status frame is fetched and its "portal" form is scraped, so connParams
		// then holds the fields that logout will post.
		this.CMCC_STATUS_FRAME_URL = getFrameUrl(response);
		if (!"".equals(CMCC_STATUS_FRAME_URL)) {
			requestGuidePage(CMCC_STATUS_FRAME_URL);
			extractParams_CMCC(mHttp.getResponse(), CMCC_STATUSFORM_NAME);
		}
		return true;
	}

	/**
	 * Logs out only after a fresh guide-page request shows the session is logged in; connParams
	 * must already hold the logout form's fields from an earlier login.
	 */
	public boolean CMCCLogout() {
		if (!requestGuidePage(strGuideUrl)) {
			return false;
		}

		if (!checkIsLoginned()) {
			return false;
		}

		if (!requestLogout()) {
			return false;
		}

		return true;
	}

	/**
	 * Sets the flag that the login steps poll between requests; clearCancel must run before the
	 * next attempt or every step returns false at once.
	 */
	public void cancelLogin() {
		synchronized (isCancelLogin) {
			isCancelLogin = true;
		}
	}

	public void clearCancel() {
		synchronized (isCancelLogin) {
			isCancelLogin = false;
		}
	}

	private boolean checkCancel() {
		synchronized (isCancelLogin) {
			return isCancelLogin;
		}
	}

	/**
	 * Does a plain GET and leaves the page in mHttp for the caller to read; only a transport
	 * failure sets NETWORK_ERROR.
	 */
	private boolean requestGuidePage(String guideUrl) {
		if (retryTime <= 0) {
			return false;
		}
		if (checkCancel()) {
			return false;
		}
		boolean ok = mHttp.sendDataGet(false, guideUrl);

		if (ok) {
			return true;
		}
		cmccresCode = ErrorMessages.NETWORK_ERROR;
		return false;
	}

	/**
	 * Follows redirects recursively: a page holding "cmcccs|login_req" is scraped for the
	 * "loginform" form; otherwise a redirect target is pulled from the page and fetched, and the
	 * new response is processed the same way.
	 */
	private boolean processRedirectData(String guideHtml) {
		String keyword = KEYWORD_CMCCCS;
		keyword += (SEPARATOR + KEYWORD_LOGINREQ);
		if ((null == guideHtml) || "".equals(guideHtml)) {
			return false;
		}

		if ((null != keyword && guideHtml.indexOf(keyword) != -1)) {
			return extractParams_CMCC(guideHtml, CMCC_LOGINFORM_NAME);
		}

		String redirectLocation = extractRedirectLocation(guideHtml);

		if (null == redirectLocation || redirectLocation.trim().length() <= 0) {
			return false;
		}

		if (checkCancel()) {
			return false;
		}
		Log.i("AuthenPortal", "redirect url is:" + redirectLocation);
		boolean ok = mHttp.sendDataGet(false, redirectLocation);
		if (ok) {
			return processRedirectData(mHttp.getResponse());
		} 
		cmccresCode = ErrorMessages.NETWORK_ERROR;
		return false;
	}

	/**
	 * Tries the redirect sources in a fixed order, with comments stripped first so that
	 * commented-out markup does not match: portal form fields, then a window.location.href
	 * assignment, then a nextURL element.
	 */
	private String extractRedirectLocation(String html) {
		if (html == null) {
			return null;
		}

		html = removeComment(html);

		String location;

		location = extractPortalUrl(html);
		if (location != null) {
			return location;
		}

		location = extractHref(html);
		if (location != null) {
			return location;
		}

		location = extractNextUrl(html);
		if (location != null) {
			return location;
		}

		return null;
	}

	/**
	 * Needs all three of portalurl, wlanacname and wlanuserip to be non-empty. For example, values
	 * P, A and U give "P?wlanacname=A&wlanuserip=U". The lookup keys are lower case because
	 * extractFormParams lowercases the whole page.
	 */
	private String extractPortalUrl(String html) {
		Map<String, String> params = extractFormParams(html);

		if (params.size() <= 0) {
			return null;
		}

		String portalUrl = params.get(INDICATOR_REDIRECT_PORTALURL);
		String acname = params.get(INDICATOR_LOGIN_AC_NAME);
		String userip = params.get(INDICATOR_LOGIN_USER_IP);

		if (portalUrl == null || portalUrl.length() <= 0 || acname == null
				|| acname.length() <= 0 || userip == null || userip.length() <= 0) {
			return null;
		}

		StringBuffer location = new StringBuffer(portalUrl);
		location.append("?");

		location.append(INDICATOR_LOGIN_AC_NAME).append("=").append(acname);
		location.append("&");
		location.append(INDICATOR_LOGIN_USER_IP).append("=").append(userip);

		return location.toString();
	}

	/**
	 * For `window.location.href = "p";` the text after the prefix is cut after "=" and trimmed;
	 * the leading quote moves start to 1 and the closing quote gives end, so "p" is returned. An
	 * unquoted value runs up to the next semicolon.
	 */
	private String extractHref(String html) {
		final String PREFIX = "window.location.href";

		int index = html.indexOf(PREFIX);
		if (index == -1) {
			return null;
		}

		String temp = html.substring(index + PREFIX.length());
		index = temp.indexOf("=");
		if (index == -1 || index >= temp.length() - 1) {
			return null;
		}
		temp = temp.substring(index + 1).trim();
		if (temp.length() <= 0) {
			return null;
		}

		index = 0;
		int start = index, end = 0;
		if (temp.startsWith("\"")) {
			++start;
			end = temp.indexOf("\"", start);
		} else {
			end = temp.indexOf(";", start);
		}

		// Also covers a missing closing quote or semicolon, where indexOf returns -1.
		if (end <= start) {
			return null;
		}
		return temp.substring(start, end);
	}

	/**
	 * Matches the tags case-insensitively but takes the text from the original page, so the URL
	 * keeps its case.
	 */
	private String extractNextUrl(String html) {
		String openTag = "<nextURL>";
		String endTag = "</nextURL>";
		int startTagNextURL = html.toLowerCase().indexOf(openTag.toLowerCase());
		int endTagNextURL = html.toLowerCase().indexOf(endTag.toLowerCase());

		if (startTagNextURL == -1 || endTagNextURL == -1) {
			return null;
		}

		return html.substring(startTagNextURL + openTag.length(), endTagNextURL);
	}

	/**
	 * 已登录时，响应的host为引导页host，且页面内容中包含该host
	 * */
	private boolean checkIsLoginned(String host, String strHtml) {
		if ((null == strHtml) || "".equals(strHtml)) {
			return false;
		}
		if (strGuideHost.equalsIgnoreCase(host) && (strHtml.indexOf(strGuideHost) >= 0)) {
			logger.i("Already loginned!~");
			return true;
		}
		return false;
	}

	/**
	 * Splitting on "<!--" leaves each later piece starting inside a comment, so everything up to
	 * and including its first "-->" is dropped. For example, "a<!--b-->c" splits into "a" and
	 * "b-->c" and becomes "ac"; a piece with no "-->" is kept whole.
	 */
	private String removeComment(String response) {
		String start = "<!--";
		String end = "-->";
		
		if ((null == response) || "".equals(response)) {
			return "";
		}

		String[] cut1 = response.split(start);
		
		StringBuffer sb = new StringBuffer();
		for (String temp : cut1) {
			int index = temp.indexOf(end);
			if (index < 0 || end.length() + index > temp.length()) {
				sb.append(temp);
			} else {
				sb.append(temp.substring(end.length() + index));
			}
		}
		return sb.toString();
	}

	/**
	 * Parses the page as gb2312, takes the first form whose name equals formName, and replaces
	 * connParams with its action plus every input that has both name and value. A repeated name
	 * keeps the last value. The login frame URL is read from the unstripped page.
	 */
	private boolean extractParams_CMCC(String guideHtml, String formName) {
		String guideHtml_nocomment = removeComment(guideHtml);
		Parser mHtmlParser = Parser.createParser(guideHtml_nocomment,
				"gb2312");
		FormFilter filter = new FormFilter(formName);
		if (mHtmlParser == null) {
			return false;
		}

		try {
			NodeList formList = mHtmlParser.parse(filter);
			if (null != formList && formList.size() > 0) {
				// 找到loginform
				Node tag = formList.elementAt(0);
				FormTag formTag = (FormTag) tag;
				connParams.clear();// 清空

				// 加入访问地址
				String loginformAction = formTag.getFormLocation();
				if (null != loginformAction & loginformAction.trim().length() > 0) {
					connParams.put("action", loginformAction.trim());
				}

				NodeList inputTags = formTag.getFormInputs();
				for (int index = 0; index < inputTags.size(); ++index) {
					Node node = inputTags.elementAt(index);
					InputTag input = (InputTag) node;
					String attrName = input.getAttribute("name");
					String attrValue = input.getAttribute("value");
					if (null != attrName && null != attrValue) {
						connParams.put(attrName.trim(), attrValue.trim());
					}
				}

				CMCC_LOGIN_FRAME_URL = getFrameUrl(guideHtml);

				return true;
			}
		} catch (ParserException pe) {
			pe.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the quoted value after "<frame src='" (12 characters), or an empty string when that
	 * text is absent.
	 */
	public String getFrameUrl(String html) {
		String frame_url = "";
		int index = html.indexOf("<frame src='");
		if (index != -1) {
			frame_url = html.substring(index + 12, html.indexOf("'",
					index + 12));
		}

		return frame_url;
	}

	/**
	 * Unlike extractParams_CMCC, this only adds the form action and does not clear connParams, so
	 * the fields already scraped from the login form are still posted by requestAutoAuth.
	 */
	private boolean extractParams_auto_CMCC(String guideHtml,
			String formName) {
		if ((null == guideHtml) || "".equals(guideHtml)) {
			return false;
		}
		String guideHtml_nocomment = removeComment(guideHtml);
		Parser mHtmlParser = Parser.createParser(guideHtml_nocomment,
				"gb2312");
		FormFilter filter = new FormFilter(formName);
		if (mHtmlParser == null) {
			return false;
		}

		try {
			NodeList formList = mHtmlParser.parse(filter);
			if (null != formList && formList.size() > 0) {
				// 找到loginform
				Node tag = formList.elementAt(0);
				FormTag formTag = (FormTag) tag;

				// 加入访问地址
				String loginformAction = formTag.getFormLocation();
				if (null != loginformAction
						& loginformAction.trim().length() > 0) {
					connParams.put("action", loginformAction.trim());
				}
				return true;
			}
		} catch (ParserException pe) {
			pe.printStackTrace();
		}
		return false;
	}

	/**
	 * Gathers every input's name and value on the whole page, not on one form, and lowercases the
	 * page first, so both names and values come back in lower case.
	 */
	private Map<String, String> extractFormParams(String guideHtml) {
		Map<String, String> params = new HashMap<String, String>();
		String guideHtml_lowercase = guideHtml.toLowerCase();
		Parser mHtmlParser = Parser.createParser(guideHtml_lowercase, "gb2312");
		NodeClassFilter inputFilter = new NodeClassFilter(InputTag.class);
		try {
			NodeList inputList = mHtmlParser.extractAllNodesThatMatch(inputFilter);
			for (int i = 0; i < inputList.size(); i++) {
				Node tag = inputList.elementAt(i);
				InputTag inputTag = (InputTag) tag;
				String attrName = inputTag.getAttribute("name");
				String attrValue = inputTag.getAttribute("value");
				if (null != attrName && null != attrValue) {
					params.put(attrName.trim(), attrValue.trim());
				}
			}
		} catch (ParserException pe) {
			pe.printStackTrace();
		}
		return params;
	}

	/**
	 * Sends the URI-encoded username and password first, then the remaining scraped fields. The
	 * https check decides how mHttp posts.
	 */
	private boolean requestAuth(String name, String passwd) {
		StringBuffer loginReq = new StringBuffer();
		// Removing "action" keeps it out of the posted fields and makes a later call fall back to
		// the last stored URL unless a fresh scrape adds it again.
		String action = connParams.remove("action");
		if (null != action && action.trim().length() > 0) {
			strLoginUrl = action.trim();
		}
		boolean isHttps = strLoginUrl.startsWith(PREFIX_HTTPS);
		loginReq.append(INDICATOR_LOGIN_USERNAME + "=" + Uri.encode(name));
		loginReq.append("&" + INDICATOR_LOGIN_PASSWORD + "=" + Uri.encode(passwd));

		String key;
		String value;
		Iterator<String> it = connParams.keySet().iterator();
		while (it.hasNext()) {
			key = it.next();
			value = connParams.get(key);
			loginReq.append("&" + key + "=" + value);
		}
		logger.i("login request: " + strLoginUrl);

		if (retryTime <= 0) {
			return false;
		}
		if (checkCancel()) {
			return false;
		}
		boolean ok = mHttp.sendDataPost(isHttps, strLoginUrl, loginReq.toString());
		if (ok) {
			return true;
		}
		cmccresCode = ErrorMessages.NETWORK_ERROR;
		return false;
	}

	/**
	 * Fetches the login frame and takes the action of its "autologin" form as the target when it
	 * has one. The credentials and loginmode=auto go in the query string, and the body is "1=1"
	 * followed by the remaining connParams.
	 */
	private boolean requestAutoAuth(String name, String passwd) {
		boolean isHttps;
		boolean ok;
		String loginUrl = ("".equals(GlobalSetting.CMCC_AUTOLOGIN_IP) ? "https://203.0.113.10:443" : GlobalSetting.CMCC_AUTOLOGIN_IP) + "/do_login.php";

		if (CMCC_LOGIN_FRAME_URL != null && CMCC_LOGIN_FRAME_URL.trim().length() > 0) {
			isHttps = CMCC_LOGIN_FRAME_URL.startsWith(PREFIX_HTTPS);
			mHttp.sendDataGet(isHttps, CMCC_LOGIN_FRAME_URL);
			extractParams_auto_CMCC(mHttp.getResponse(), "autologin");		
		}
		
		StringBuffer loginReq = new StringBuffer();
		String action = connParams.remove("action");
		if (null != action && action.trim().length() > 0) {
			loginUrl = action.trim();
		}
		isHttps = strLoginUrl.startsWith(PREFIX_HTTPS);

		loginReq.append("1=1");

		String key;
		String value;
		Iterator<String> it = connParams.keySet().iterator();
		while (it.hasNext()) {
			key = it.next();
			value = connParams.get(key);
			loginReq.append("&" + key + "=" + value);
		}

		logger.i("login request: " + loginUrl + "?"
				+ INDICATOR_AUTO_LOGIN_USERNAME + "=" + name + "&"
				+ "loginmode=auto");

		if (retryTime <= 0) {
			return false;
		}
		if (checkCancel()) {
			return false;
		}
		ok = mHttp.sendDataPost(isHttps, loginUrl + "?"
				+ INDICATOR_AUTO_LOGIN_USERNAME + "=" + Uri.encode(name) + "&"
				+ INDICATOR_AUTO_LOGIN_PASSWORD + "=" + Uri.encode(passwd) + "&"
				+ "loginmode=auto", loginReq.toString());
		if (ok) {
			return true;
		}
		cmccresCode = ErrorMessages.NETWORK_ERROR;

		return false;
	}

	/**
	 * Needs "cmcccs|login_res" on the page and a code of 0 after it; any other code is stored for
	 * getCmccresCode.
	 */
	private boolean parseLoginResponse(String LoginRspHtml) {
		String keyword = KEYWORD_CMCCCS;
		keyword += (SEPARATOR + KEYWORD_LOGINRES);

		if (null == keyword || LoginRspHtml.indexOf(keyword) == -1) {
			logger.i("Invalid Login response.");
			return false;
		}

		int loginResult = getCMCCResponseCode(keyword, LoginRspHtml);
		if (loginResult != 0) {
			cmccresCode = loginResult;
			return false;
		}

		// 登录成功，更新一下Form中的参数
		if (!extractParams_CMCC(LoginRspHtml, CMCC_LOGINFORM_NAME)) {
			logger.i("extract logout params failed.");
		}

		return true;
	}

	/**
	 * Posts the scraped fields, adding actiontype=LOGOUT when the form did not supply one. The
	 * first pair is written without a leading "&". Field order follows HashMap iteration.
	 */
	private boolean requestLogout() {
		StringBuffer logoutReq = new StringBuffer();
		String action = connParams.remove("action");
		if (null != action && action.trim().length() > 0) {
			strLogoutUrl = action.trim();
		}
		boolean isHttps = strLogoutUrl.startsWith(PREFIX_HTTPS);
		
		if (!(connParams.containsKey("actiontype"))) {
			connParams.put("actiontype", "LOGOUT");
		}

		String key;
		String value;

		Iterator<String> it = connParams.keySet().iterator();
		if (it.hasNext()) {
			key = it.next();
			value = connParams.get(key);
			logoutReq.append(key + "=" + value);
			while (it.hasNext()) {
				key = it.next();
				value = connParams.get(key);
				logoutReq.append("&" + key + "=" + value);
			}
		}
		logger.i("logout request: " + strLogoutUrl + "?" + logoutReq);

		if (retryTime <= 0) {
			return false;
		}
		return mHttp.sendDataPost(isHttps, strLogoutUrl, logoutReq.toString());
	}

	/**
	 * Read-once: the code is reset to -1, so a second call returns -1 until another failure is
	 * recorded.
	 */
	public int getCmccresCode() {
		int code = cmccresCode;
		cmccresCode = -1;
		return code;
	}

	/**
	 * 解析响应中 keyword 之后、下一个分隔符之前的返回码，解析失败返回 -1
	 */
	private int getCMCCResponseCode(String keyword, String response) {
		int code = -1;

		if (!keyword.endsWith(SEPARATOR)) {
			keyword += SEPARATOR;
		}

		int start = response.indexOf(keyword) + keyword.length();
		String temp = response.substring(start);
		int end = temp.indexOf("|");

		if (end != -1) {
			temp = temp.substring(0, end);
			try {
				code = Integer.valueOf(temp);
			} catch (NumberFormatException e) {
				logger.i("Invalid response code: " + temp);
			}
		}

		return code;
	}

	/**
	 * Retries only when the GET itself fails. Once any response arrives, the logged-in check
	 * decides the result and the loop stops, so with retryTime 3 there are at most three transport
	 * attempts.
	 */
	public boolean isConnectedToInternet() {
		for (int i = 0; i < retryTime; i++) {
			if (!mHttp.sendDataGet(false, strGuideUrl)) {
				continue;// try again
			}
			String guideHtml = mHttp.getResponse();
			
			String host = mHttp.getHost();

			if (guideHtml != null && host != null && checkIsLoginned(host, guideHtml)) {
				return true;
			}

			break;
		}

		return false;
	}

	/**
	 * Runs requestLogout off the UI thread and then, on the UI thread, parses the offline response
	 * and sends message 0 with the boolean outcome. Like any AsyncTask it can be executed only
	 * once.
	 */
	AsyncTask<Handler, Integer, Boolean> logoutTask = new AsyncTask<Handler, Integer, Boolean>() {
		private Handler handler = null;

		@Override
		protected Boolean doInBackground(Handler... hds) {
			if (hds[0] != null) {
				handler = hds[0];
			}
			return requestLogout();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				String logoutRsp = mHttp.getResponse();
				if (parseLogoutResponseCmcc(logoutRsp)) {
					isLogOut = true;
				} else {
					isLogOut = false;
				}
			} else {
				isLogOut = false;
				cmccresCode = ErrorMessages.NETWORK_ERROR;
			}
			handler.sendMessage(handler.obtainMessage(0, isLogOut));

		}
	};

	/**
	 * Same check as parseLoginResponse but with the "cmcccs|offline_res" marker; a non-zero code
	 * is stored for getCmccresCode.
	 */
	private boolean parseLogoutResponseCmcc(String logoutRspHtml) {
		String keywordOfflineRes = KEYWORD_CMCCCS;
		keywordOfflineRes += (SEPARATOR + KEYWORD_OFFLINERES);

		if (null == keywordOfflineRes || logoutRspHtml.indexOf(keywordOfflineRes) == -1) {
			logger.i("Invalid Login response.");
			return false;
		}

		int logoutResult = getCMCCResponseCode(keywordOfflineRes,logoutRspHtml);
		if (logoutResult != 0) {
			cmccresCode = logoutResult;
			return false;
		}
		return true;
	}

	/*--
	 * 仅在WIFI连接下，根据上次响应的host和内容判断是否已登录
	 * */
	public boolean checkIsLoginned() {
		ConnectivityManager mConnectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = mConnectManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return checkIsLoginned(mHttp.getHost(), mHttp.getResponse());
		}
		return false;
	}

	/*
	 * 获取引导地址的HTTP状态码，最后一次尝试改用备用地址
	 * */
	public int requestConnectCode() {
		int code = 404;

		for (int i = 0; i < retryTime; ++i) {
			if (i == retryTime - 1) {
				strGuideUrl = WifiSetting.getInstance(context)
						.getWlanGuideBackUpUrl();
				strGuideHost = WifiSetting.getInstance(context)
						.getWlanGuideBackUpHost();
			}
			code = mHttp.getDataCode(strGuideUrl);

			if (code == 200) {
				break;
			} else if (code == 302) {
				GlobalSetting.HAS_PORTALURL = verdictCMCC(GlobalSetting.REDIRECTLOCATION);
				break;
			}
		}

		return code;
	}

	/**
	 * Prefixes the portal base address, discovering it through getIP when the setting is empty and
	 * storing it there. Only the text after the first "@" is returned: "x@123" gives "123".
	 * Without an "@" the error is swallowed and the whole string, minus CRLF, is returned.
	 */
	public String getAutoPWDResult(String url) {
		String result;
		if ("".equals(GlobalSetting.CMCC_AUTOLOGIN_IP)) {
			GlobalSetting.CMCC_AUTOLOGIN_IP = getIP();
		} 
		
		url =  GlobalSetting.CMCC_AUTOLOGIN_IP + url;
		
		if (mHttp.sendDataGet(true, url)) {
			result = mHttp.getResponse();
		} else {
			result = context.getResources().getString(R.string.get_dynamic_password_failed);
		}

		try {
			result = result.replace("\r\n", "");
			result = result.split("@")[1];
		} catch (Exception e) {
			
		}
		return result;
	}

	public String getIP() {
		String ip = "https://203.0.113.10:443";
		try {
			requestGuidePage(strGuideUrl);
			processRedirectData(mHttp.getResponse());

			if (!"".equals(CMCC_LOGIN_FRAME_URL)) {
				ip = CMCC_LOGIN_FRAME_URL.substring(0,
						CMCC_LOGIN_FRAME_URL.indexOf("/", 10));
			}
		} catch (Exception e) {
		}
		return ip;
	}

	/**
	 * True only when the URL loads and its redirect chain reaches a page with the login form,
	 * which is how requestConnectCode decides that a redirect is this portal.
	 */
	public boolean verdictCMCC(String strUrl) {		
		boolean ok = requestGuidePage(strUrl);
		
		if (!ok) {
			return false;
		}

		ok = processRedirectData(mHttp.getResponse());
		if (!ok) {
			logger.i("::::::::::::::::verdictCMCC" + mHttp.getResponse());
			return false;
		}

		return true;
	}

	/**
	 * form过滤器,传入一个formName,在一个网页中获取到该form的对像
	 * 
	 */
	private class FormFilter extends NodeClassFilter {
		private static final long serialVersionUID = 7347235619802963630L;
		private String formName = null;

		public FormFilter(String formName) {
			super(FormTag.class);
			this.formName = formName;
		}

		@Override
		public boolean accept(Node node) {
			if (super.accept(node)) {
				if (node instanceof FormTag) {
					FormTag form = (FormTag) node;
					if (null != formName & formName.equals(form.getFormName())) {
						return true;
					}
				}
			}
			return false;
		}
	}
}
