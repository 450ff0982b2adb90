/*
 * Runs one GET or POST through the shared HttpConnection, decodes the JSON body into a map and
 * hands it on in one of three ways chosen by taskEndOperationType: return it, cache then return
 * it, or send a status and refresh the cache. Before running, onPreExecuteCheckCache looks the URI
 * up in CacheManager, posts any hit to the Handler and clears isNeedUpadteCache when the entry is
 * under 30 seconds old. After an IOException it pauses a second. Login and network status codes go
 * to the Controller. Other failures are resubmitted up to two times before an error is reported.
 * Status messages go to the Controller's handler, object messages to the bound Handler.
 */
package com.cmcc.mvpad.net;

import android.os.Handler;

import com.cmcc.mvpad.database.CacheManager;
import com.cmcc.mvpad.org.json.JsonDecoder;
import com.cmcc.mvpad.util.MyLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

/**
 * HTTP任务封装类
 */
public class HttpBindingAsyncTask extends BaseUserTask implements Runnable{

    private static final MyLogger logger = MyLogger.getLogger();

    // ---------------------------------------------

    // Http method type
    public static final int GET = 0x000;

    /**
     * Passed as the method type to doHttpRequest.
     */
    public static final int POST = 0x001; //支持post提交

    /**
     * The CACHE_TYPE values are handed to CacheManager on save and update; DELETE shares 0x001
     * with POST, but the two go to separate parameters.
     */
    public static final int CACHE_TYPE_DELETE = 0x001;

    public static final int CACHE_TYPE_SAVE = 0x002;

    public static final int CACHE_TYPE_ACTION = 0x003;

    public static final int CACHE_TYPE_LIVE = 0x004;

    private int _cacheType = 0x000;

    // Http method type
    private int _httpMethodType = GET;

    // http request uri 
    public String _httpUri = "";

    //reconnect times
    public int _retryTimes = 0;

    private Handler _uiHandler = null;

	 // notify user handler operation type
	 public static final int END_TYPE_RETURNDATA = 0x000;
   public static final int END_TYPE_SAVE_UPDATEUI = 0x001;
	 public static final int END_TYPE_UPDATE_DATA = 0x002;

	 /**
	  * By default the decoded map is returned without being cached.
	  */
	 private int taskEndOperationType = END_TYPE_RETURNDATA;

	 public boolean isNeedUpadteCache = true;
	 
	 private boolean isShow = true; // 加载框是否需要显示 默认显示
	 
	 private Object object;
	 
	 /**
	  * Starts as an empty map and is replaced by the decoder's result, which may be null.
	  */
	 private Map<String,Object> dataMap = null;
	
	 private Map<String,Object> bindData = null;
	 
	 /**
	  * A blank key means no extra entry is added to the result.
	  */
	 private String keyValue = "";
	 
	 /**
	  * Used only as the monitor for the one-second wait in exceptionHandle.
	  */
	 private Object lock = new Object();
	 
	 private boolean isRefresh = false;

  /**
   * With no Handler bound, nothing reaches the UI until setTaskBindingHandler is called, since
   * every notify method checks _uiHandler.
   */
  public  HttpBindingAsyncTask(int httpMethodType,String uri,int cacheType){
    this._httpMethodType = httpMethodType;
    this._httpUri = uri;
    this._cacheType = cacheType;
    dataMap = new HashMap<String,Object>();
  }
  
  public HttpBindingAsyncTask(Handler uiHandler, int httpMethodType,String uri,int cacheType){
	   this._httpMethodType = httpMethodType;
	   this._httpUri = uri;
	   this._cacheType = cacheType;
	   this._uiHandler = uiHandler;
	   dataMap = new HashMap<String,Object>();
  }
  
	/**
	 * 绑定需要通知的Handler
	 *
	 * @param handler
	 */
	public void setTaskBindingHandler(Handler handler){
		_uiHandler = handler;
	}
	
	
	/** 加载框是否需要显示 */
	public void setProcessDialogShow(boolean isshow){
		isShow = isshow;
	}
	
	public boolean isProcessDialogShow(){
		return isShow;
	}
	
	public void setRefresh(boolean flag){
		this.isRefresh = flag;
	}
	
	public boolean isRefresh(){
		return isRefresh;
	}
	
	@Override
	public void run() {
		 // HttpResponseException extends ClientProtocolException, which extends IOException, so
		 // the catches must stay in this order for each type to get its own label.
		 try{
			 get();
		 }catch (HttpResponseException e){//HTTP响应信息
          exceptionHandle("HttpResponseException",e);
     } catch (ClientProtocolException e) {
          exceptionHandle("ClientProtocolException",e);
     }catch(NullPointerException e){
          exceptionHandle("NullPointerException", e);
     } catch (IOException e) {
    	  e.printStackTrace();
          exceptionHandle("IOException", e);
     }
	}

    public void setTaskEndOperationType(int taskEndType){
        logger.e("===setTaskEndOperationType==="+taskEndType);
        taskEndOperationType=taskEndType;
    }

    public int getTaskEndOperationType(){
      return  taskEndOperationType;
    }

    public int get_cacheType() {
        return _cacheType;
    }

    //http request exec,response result
    private void get() throws ClientProtocolException, IOException,HttpResponseException {
    	ByteArrayInputStream bis = null;
    	logger.e("=======get Http data========");
		 // Null response data leaves dataMap unchanged, which on a first run is the empty map from
		 // the constructor; only a null decoder result reaches the else branch.
		 byte[] _httpResponseData = HttpConnection.getHttpConnection().doHttpRequest(_httpMethodType, _httpUri);
		 if(_httpResponseData != null){
			 logger.e(">>>>>data xml>>>>"+new String(_httpResponseData));
			 bis = new ByteArrayInputStream(_httpResponseData);
			 dataMap = JsonDecoder.decode(bis);
		 }
		 if(bis != null) {
			 bis.close();
		 }
		 if(dataMap != null){
			 // The bound extra map goes in under keyValue, and the request URI is always added
			 // under requestPlayUrl.
			 if(keyValue != null && !"".equals(keyValue.trim()))
			 dataMap.put(keyValue, bindData); 
			 dataMap.put("requestPlayUrl", _httpUri);
		 }else{
			// notifyUI
			 logger.e("===========return dataMap is null==============");
			 // The switch below still runs afterwards and passes the null map on.
			 notifyUIStatus(TASK_NOTIFY_GET_NULL);
		 }

		 // An end type outside these three values delivers nothing.
		 switch (taskEndOperationType){
			 case END_TYPE_RETURNDATA:
					 onReturnData(dataMap);
			 		break;
			 case END_TYPE_SAVE_UPDATEUI:
					 onSaveCacheAndReturnData(dataMap);
					break;
			 case END_TYPE_UPDATE_DATA:
					 onUpdateCache(dataMap);
					break;
		 }
    }

	@Override
	protected void onReturnData(Object result) {
		// The map goes to the bound Handler, while the status goes to the Controller's handler.
		notifyUIObject(TASK_NOTIFY_DATA_RESPONSE, result);
		notifyUIStatus(TASK_NOTIFY_DATA_RESPONSE);
    }

	@Override
	protected void onSaveCacheAndReturnData(Object result) {
		// Both tests check the same thing: a non-empty map is cached first, and an empty map goes
		// straight to the UI uncached.
		if(!(((HashMap)result).size() == 0 || ((HashMap)result).isEmpty())){
			boolean _success = CacheManager.getInstance().saveCache(_httpUri, _cacheType, result);
			// 通知UI
			if (_success)
				notifyUIObject(TASK_NOTIFY_DATA_RESPONSE,result);
			else{
				// After a failed save, the error status is sent, followed by the plain
				// data-response status without the map.
				notifyUIStatus(TASK_NOTIFY_SAVE_CACHE_ERROR_RESPONSE);
			}
			notifyUIStatus(TASK_NOTIFY_DATA_RESPONSE);
		}else{
			notifyUIObject(TASK_NOTIFY_DATA_RESPONSE, result);
			notifyUIStatus(TASK_NOTIFY_DATA_RESPONSE);
		}
    }

	@Override
	protected void onUpdateCache(Object result) {
       // Only a status is sent here, before the cache write, so the map itself never reaches the
       // UI.
       notifyUIStatus(TASK_NOTIFY_DATA_RESPONSE);

		if(!(((HashMap)result).size() == 0 || ((HashMap)result).isEmpty())){
			boolean _success = CacheManager.getInstance().updateCache(_httpUri, _cacheType, result);
		
			if (_success) {
				logger.d("TASK...---....---->>>>notify cache UPDATED SUCCESS");
			}
		}
    }

	@Override
	public boolean onPreExecuteCheckCache() {

		logger.e("TASK BEGIN...---...--->>>>do onPreExecuteCheckCache....--->");
        boolean _hasCache = false;
		logger.i("*************************** get cache url:  " + _httpUri);  

			// Lookup is keyed by URI alone; the cache type is not used.
			Object obj = CacheManager.getInstance().checkCache(_httpUri);

			logger.d("TASK BEGIN...---...--->>>>GET...cache data...--->"+ (obj != null));

			if(obj != null){
				Map<String,Object> objMap = (HashMap<String,Object>)obj;
                checkCacheUpdateTime(objMap);
                // notifyUI
                notifyUIObject(TASK_NOTIFY_DATA_RESPONSE,obj);
                _hasCache = true;
            }else {

                notifyUIStatus(TASK_NOTIFY_CACHE_GET_NULL);
            }
        return _hasCache;
    }

    //校验获取缓存数据大失效时间,有效期内不更新，无时间戳或者超过有效期被更新。
    private void checkCacheUpdateTime(Map<String,Object> objMap) {
        String cacheTime = (String)objMap.get("cacheUpdateTime");
        if(cacheTime != null){
            // The value is a string of epoch milliseconds. For example, one stored 10 000 ms ago
            // gives interval 10 000, under 30 000, so no update follows. Taking the absolute value
            // makes a timestamp 10 s in the future count as fresh too.
            long time = Long.valueOf(cacheTime);
            long interval = System.currentTimeMillis() - time;
            interval = interval < 0?-interval:interval;
            if(interval < 1000 * 30){//在有效期30秒内
                logger.d("...checkCache....---->no updating cache");
                isNeedUpadteCache = false;
            }
        }
    }

	@Override
	public void notifyUIObject(int what, Object obj) {
		logger.d("Task END...----....---....---->>>>notifyUI Object");
		if (_uiHandler != null && !_uiHandler.hasMessages(what, obj))
			_uiHandler.sendMessage(_uiHandler.obtainMessage(what, obj));
	}

	@Override
	public void notifyUIObjectDelay(int what, Object obj) {
		logger.d("Task END...----....---....---->>>>notifyUI Object Delay" + obj);
		if (_uiHandler != null && !_uiHandler.hasMessages(what, obj))
			_uiHandler.sendMessageDelayed(_uiHandler.obtainMessage(what, obj), 200);
	}

	@Override
	public void notifyUIStatus(int what) {
		logger.d("Task END...----....---....---->>>>notifyUI Status="+what);
		// The null check is on the bound Handler, but the message goes to the Controller's control
		// handler.
		if (_uiHandler != null)
			Controller.getInstance().getControlHandler().sendEmptyMessage(what);
    }

	@Override
	protected void exceptionHandle(String type,Exception e) {
         logger.e("...---...--->>>>EXCEPTION catch : " + type +"...--->" + e.getLocalizedMessage());
         logger.e(e);
         logger.d("...---...--->>>>EXCEPTION url : " + HttpConnection.hidePassword(_httpUri));
         // Only plain I/O errors pause; nothing here calls notify on lock, so this is a timed
         // one-second wait.
         if(type.equals("IOException")){
        	 synchronized (lock) {
        		 try {
					lock.wait(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
        	}
         }
         if("HttpResponseException".equals(type) && e instanceof HttpResponseException){
        	 HttpResponseException ee = ((HttpResponseException)e);
        	 // Both special codes post a Controller status and return without counting a retry.
        	 if(ee.getStatusCode() == HTTP_CODE_NOT_LOGIN){
        		 notifyUIStatus(Controller.MSG_USER_NOT_LOGIN);
         		 notifyUIObject(Controller.MSG_USER_NOT_LOGIN,null);
        		 return;
        	 }else if(ee.getStatusCode() == HTTP_CODE_NET_CMCC){
        		 notifyUIStatus(Controller.MSG_CONTROLLER_DC_OPEN);
				 return;
			 }
         }
        
         // Example: the first failure moves the count from 0 to 1 and resubmits, and the second
         // from 1 to 2; a third failure reaches the final branch, so one task makes at most three
         // attempts.
         if(_retryTimes < 2){
			 _retryTimes++;
             logger.d("[*retry task , submit to controller");
			 Controller.getInstance().processErrorTaskRetry(this);
		 }else{
		     // HTTP errors go to the Controller plus a GET_NULL object message; all other failures
		     // send the error as both status and object.
		     if("HttpResponseException".equals(type) && e instanceof HttpResponseException){
			Controller.getInstance().httpResponseError();
		    notifyUIObject(TASK_NOTIFY_GET_NULL, null);
		     }else{
                logger.d("TASK_NOTIFY_TASK_ERROR_FAIL");
          		 notifyUIStatus(TASK_NOTIFY_TASK_ERROR_FAIL);
				 notifyUIObject(TASK_NOTIFY_TASK_ERROR_FAIL, null);
		     }
          }

    }

	@Override
	public String toString() {
		return "http task : _httpUri = " + _httpUri + ", CheckCache = ";
	}
	
	//添加额外的map数据，请求完成后放入返回结果中
	public void addMapKeyValue(String key,Map value){
		keyValue = key;
		this.bindData = value;
	}
	
	
	/** 设置额外的对象 */
	public void setObject(Object obj){
		this.object = obj;
	}
	
	/** 获取外部数据对象 */
	public Object getObject(){
		return object;
	}
	
}
