/*
 * Holds string constants used as keys, names and text fragments elsewhere in the program; the
 * class has no methods or state beyond these fields. Most values are bare keys. A few are
 * ready-made request fragments, either ending in '=' or holding a whole 'name=value' pair, and a
 * few are plain values such as the literals 'true' and 'false'. Every member is a compile-time
 * constant, so the code that writes a key and the code that reads it must use the same string.
 * Renaming a field is harmless, but changing a value stops it matching anything already stored or
 * sent under the old value.
 */
package com.cmcc.mvpad.model;

public class Tag {
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String MESSAGE = "message";
	public static final String MSG = "msg";
	public static final String DISPLAYNAME = "displayName";
	public static final String PHONENUM = "phoneNum";
	public static final String PASSWORD = "password";
	
	//API参数
	public static final String RESULT = "result";
	public static final String NO_WIFI = "no_wifi";
	public static final String ONCE = "once";
	public static final String PAGE = "page";
	public static final String CURRENTPAGE = "currentPage";
	public static final String ISSUPPORT = "isSupport";
	public static final String RESULTCODE = "resultCode";
	/**
	 * LIVES and AUDIO_LIVES differ only in the case of the first letter. String keys are
	 * case-sensitive, so these are two distinct keys and one cannot stand in for the other.
	 */
	public static final String LIVES = "Lives";
	public static final String AUDIO_LIVES = "lives";
	/**
	 * LIVE and LIVE_TRUE are complete 'isLive=...' pairs rather than bare keys, and they differ
	 * only in the value after '=' (1 versus true). A caller must pick the form the receiving side
	 * expects.
	 */
	public static final String LIVE = "isLive=1";
	public static final String LIVE_TRUE = "isLive=true";
	
	//HTTP请求参数
	public static final String URL = "url";
	public static final String PARAM_URL = "paramUrl";
	
	public static final String KEYWORDS = "keywords";
	public static final String DEFAULT_VALUE = "Default_Value";
	
	public static final String ACTION = "action";
	public static final String ACTION_DOWNLOAD = "action_download";
	public static final String CONTENTID = "contentId";
	public static final String CONTENTNAME = "contentName";
	public static final String CONTENTURL = "contentUrl";
	public static final String CONTENTSETS = "contentSets";
	/**
	 * Keys mix underscore style and camelCase (content_position beside contentId). There is no
	 * single naming rule to fall back on, so each value has to be copied exactly.
	 */
	public static final String CONTENTPOSITION = "content_position";
	public static final String INTENT_URL = "intent_url";
	
	//播放参数
	public static final String DIALOG_TYPE = "dialog_type";
	public static final String CANCEL_CONTINUE_PLAY_TYPE = "cancel_continue_play_type";
	public static final String DIALOG_SHOW_TYPE = "dialog_show_type";
	public static final String HISTORY_INFO = "history_info";
	public static final String PLAYER_STATE = "player_state";
	
	//用户鉴权接口参数
	public static final String ANSWET = "answer";
	public static final String QUESTION = "question";
	
	public static final String CONTENT = "content";
	public static final String STATUS = "status";
	//time api
	public static final String SYS_DATE = "sysDate";
	public static final String TIME_UPDATE = "time_update";
	public static final String RQUESET_PLAYURL = "requestPlayUrl";
	public static final String CHANNEL_ID = "channelID";
	/**
	 * TRUE and FALSE are the text forms of booleans, for storing or comparing flags as strings.
	 * Boolean.parseBoolean reads either one back.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String APAD = "apad";
	public static final String EMAIL = "email";
	public static final String INSTALLPACKAGE = "installPackage";
	/**
	 * EMAIL_139 is not a key but a suffix starting with '@', so it only makes sense appended to
	 * other text.
	 */
	public static final String EMAIL_139 = "@139.com";
	
	public static final String CATEGORY = "category";
	
	/**
	 * Bare form of the name that REQ_PARAM_ENCRYP_KEY carries with a trailing '='.
	 */
	public static final String ENCRYPTKEY = "encryptKey";

	public static final String TYPE = "type";
	
	//相关视频
	public static final String PLAY_CONTENTS = "playContents";
	
	public static final String PARENT_NAME = "parentName";
	public static final String CONT_ID = "contId";
	
	public static final String INTENTPAGE = "intent_page";

	public static final String CONTENTS = "contents";
	
	//收藏
	public static final String FAVORITESURL = "favoritesUrl"; 
	public static final String FAVORITELISTURL = "favoriteListUrl"; 
	public static final String FAVORITECANCELURL = "favoriteCancelUrl";
	
	public static final String STARTTIME = "startTime"; 
	public static final String NODES = "nodes"; 
	public static final String ACTORS = "actors";
	
	public static final String LIVINGS = "livings";
	public static final String COLLCETIONS = "collcetions";
	public static final String URLS = "urls";
	
	public static final String LIVINGRESULT = "livingResult";
	public static final String VIDEORESULT = "videoResult";
	
	public static final String LOGOUTURL = "logoutUrl";
	public static final String FEEDBACKURL = "feedbackUrl";
	
	public static final String PROGRESS = "progress";
	public static final String CHECKTIME = "checkTime";
	public static final String CLIENTTYPE = "clientType";
	public static final String CMCC_NOTICE = "cmcc_notice";
	public static final String KEYWORD = "keyword";
	/**
	 * Names ending in Url hold the key under which an address is kept, not an address itself.
	 */
	public static final String HOTURL = "hotUrl";
	public static final String NEWURL = "newUrl";
	public static final String INDEXURL = "indexUrl";
	public static final String SEARCHURL = "searchUrl";
	public static final String CATEGORYURL = "categoryUrl";
	public static final String LISTENURL = "listenUrl";
	public static final String LIVEURL = "liveUrl";
	public static final String RECOMMENDS = "recommends";
	public static final String COMMAND = "command";
	
	public static final String ISAUTOLOGIN = "isAutoLogin";
	/**
	 * Unlike its neighbours, this value starts with a capital letter. Because lookups are
	 * case-sensitive, 'isSendAutoLoginRequest' would be a different key.
	 */
	public static final String IS_SEND_AUTO_LOGIN_REQUEST = "IsSendAutoLoginRequest";
	public static final String PLATFORM = "platform";
	public static final String PRICE = "price";
	public static final String SENDDYNPWDURL = "sendDynPwdUrl";
	public static final String SETNEWPWDURL = "setNewPwdUrl";
	public static final String PREVIOUSURL = "previousUrl"; 
	public static final String NEXTURL = "nextUrl";
	
	
	public static final String ISFIRSTPAGE = "isFirstPage";
	public static final String ISLASTPAGE = "isLastPage";
	public static final String PLAYINGURL = "playingUrl";
	public static final String PLAYINGINFOURL = "playingInfoUrl";
	public static final String KEYWORDSURL = "keywordsUrl";
	public static final String MORESEARCHURL = "moreSearchUrl";
	public static final String TIPKEYWORDURL = "tipKeyWordUrl";
	public static final String REGISTERURL = "registerUrl";	
	public static final String LOGINURL = "loginUrl";
	public static final String NODEURL = "nodeUrl";
	public static final String SORT = "sort";
	public static final String FILMLENGTH = "filmlength";
	public static final String ISSELECT = "isSelect";
	public static final String ISJUMP = "isJump";
	
	
	public static final String	PRODUCTNAME ="productName";
	public static final String	PRODUCTID ="productId";
	public static final String	PRODUCTLOST ="productLost";
	public static final String	RECOMMEND_CHANNEL ="recommendChannel";
	public static final String	IMGURL ="imgUrl";
	public static final String	NODEID ="nodeId";
	/**
	 * NODEID and NODE_ID hold the same string, so either field reads and writes the same entry.
	 */
	public static final String	NODE_ID ="nodeId";
	public static final String  DURATION="duration";
	public static final String  ACTION_AUDIO_PLAY="action_audio_play";
	public static final String  ACTION_PLAY="action_play";
	
	public static final String DO_ORDER="do_order";
	public static final String IS_PLAYING_BACKGROUND="playing_background";
	public static final String FIRST_NET="first_net";
	public static final String TOTALPAGE="totalPage";
	/**
	 * 下载管理
	 */
	public static final String DOWNLOADITEM="downloaditem";
	public static final String URLPATH="urlPath";
	
	public static final String PARENTCONTENTID="parentContentId";
	public static final String MEDIASIZE="mediaSize";
	public static final String UPDATETYPE="updateType";
	public static final String ISPLAYING="isPlaying";
	public static final String TOTALTIME="totalTime";
	public static final String TOTALLENGTH="totalLength";
	public static final String CURRTIME="currTime";
	public static final String CREATETIME="createTime";
	public static final String CACHEUPDATETIME="cacheUpdateTime";
	public static final String ORDERURL="orderUrl";
	public static final String ORDERLISTURL="orderListUrl";
	public static final String REMINDURL="remindUrl";
	public static final String CHANNELS="channels";
	public static final String CHANNEL_NAME="channelName";
	public static final String NODENAME="nodeName";
	public static final String MONTHS="months";
	public static final String DAY="day";
	public static final String TODAY="today";
	/**
	 * The bare name, without the '=1' or '=true' that LIVE and LIVE_TRUE carry.
	 */
	public static final String ISLIVE="isLive";
	public static final String IS_MULTI_SCREEN="isMultiScreen";
	public static final String FIRSTRECOMMENDS="firstRecommends";
	public static final String PLAYINDEX="playindex";
	public static final String BIND_DATA="bind_data";
	public static final String BINDINGUSERURL="bindingUserUrl";
	public static final String PAGESIZE="pageSize";
	public static final String ORDER_DATA="order_data";
	public static final String CANCLEORDERURL="cancleOrderUrl";
	
	public static final String REQUEST_URL = "requestUrl";
	public static final String LENGTH = "length"; 
	
	public static final String JUMPTOWWWURL ="jumpToWWWUrl";
	
	public static final String COUNT = "count";
	
	public static final String PLAYHISTORYLIST = "playHistoryList";
	public static final String PLAYHISTORYURL = "playHistoryUrl";
	public static final String QUERYHISTORYURL = "queryHistoryUrl";
	public static final String SAVEHISTORYURL = "saveHistoryUrl";
	public static final String REMOVEHISTORYURL = "removeHistoryUrl";
	
	public static final String CHECKUPDATEURL = "checkUpdateUrl";
	
	public static final String CLIENTINITURL = "clientInitUrl";
	public static final String CLIENTURL = "clientUrl";
	public static final String ENDTIME = "endTime";
	public static final String DOWNLOADURL = "downloadUrl";
	
	public static final String COMMENTLIST = "commentList";
	public static final String COMMENTLISTURL = "commentListUrl";
	public static final String COMMENTURL = "commentUrl";
	public static final String IS_CHECK_MALV_SHOW="is_check_malv_show";
	
	public static final String PLAYURL = "playUrl";
	public static final String CURRENT_INDEX = "current_index";

	public static final String PLAY_LIST = "play_list";
	public static final String PLAY_POSITION = "playPosition";
	public static final String PLAY_POSITION2 = "playPosition2";
	
	public static final String LIVE_CONTENT = "liveContent";
	public static final String LIVE_NAME = "liveName";
	
	/**
	 * Same value as PLAYURL above, so both fields address one key.
	 */
	public static final String  PLAY_URL = "playUrl";
	
	public static final String BIGIMGURL = "bigImgUrl";
	public static final String DESC = "desc";
	
	//--play type
	public static final String PLAY_TYPE = "play_type";
	public static final String IS_CONTINUE = "is_continue";
	public static final String MALV_IS_HIGH = "malv_is_high";
	
	//--VOD PLAY
	public static final String CONTINUE_PLAYFLG = "continue_playflg";
	
	/*----------play params ----------*/
	public static final String MEDIA_NAME = "media_name";
	public static final String MEDIA_DESC = "media_desc";
	public static final String MEDIA_IMG_PATH = "img_path";
	public static final String MEDIA_BREAK_POINT = "media_break_pint";
	/*----------play params ----------*/
	
	public static final String MEDIA_TYPE = "media_type";
	public static final String MEDIA_SET = "media_set";
	
	public static final String IS_DARMA = "isDarma";
	
	public static final String LIVE_SEEK_URL = "live_seek_url";
	public static final String TODAY_URL = "todayUrl";
	public static final String YESTERDAY_URL = "yesterdayUrl";
	public static final String BEFORE_YESTERDAY_URL = "beforeYesterdayUrl";
	public static final String TOMORROW_URL = "tomorrowUrl";
	
	/**
	 * These values end in '=', so each is a query-string prefix that takes a value appended
	 * directly. For example, REQ_PARAM_UUID + "abc" gives "uuid=abc". Any separating '&' is not
	 * included and must be added by the caller.
	 */
	public static final String REQ_PARAM_UUID = "uuid=";
	public static final String REQ_PARAM_ENCRYP_KEY = "encryptKey=";
	public static final String REQ_PARAM_SPEED = "playSpeed=";
	public static final String REQ_PARAM_UA = "ua=";
	/**
	 * A key separate from UUID below, which is the bare name of the parameter that REQ_PARAM_UUID
	 * carries with '='.
	 */
	public static final String PREFER_LOGIN_UUID = "login_uuid";
	public static final String UUID = "uuid";
	public static final String PLAY_CONTENT = "play_content";
}
