/*
 * Routes HTTP and other background tasks onto one shared thread pool and reflects their outcome in
 * whichever BaseActivity was registered last. For each task, execute decides whether a cached
 * answer suffices, whether a progress dialog is shown, and whether the task runs at all; the other
 * submit methods skip that logic. Tasks that fail for connectivity reasons can be parked with
 * processErrorTask, and they are resubmitted only when the handler receives
 * MSG_CONTROLLER_DC_OPEN_SUCCESS. The activity field set by setCurrentActivity is read both by the
 * handler and directly by execute and the other submit methods.
 */
package com.cmcc.mvpad.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.StartActivity;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.ui.activity.BaseActivity;
import com.cmcc.mvpad.ui.activity.VideoPlayerActivity;
import com.cmcc.mvpad.util.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Controller {

	protected static MyLogger logger = MyLogger.getLogger();

    // Sets the initial threadpool size
    private static final int CORE_POOL_SIZE = 5;

    // Sets the maximum threadpool size
    private static final int MAXIMUM_POOL_SIZE = 15;

    // Sets the amount of time an idle thread waits before terminating
    private static final int KEEP_ALIVE = 5;

    public static final int MSG_TASK_EXECUTE_SUCCESS = 1; // task执行成功
    public static final int MSG_TASK_EXECUTE_FAILED = 2; // task执行失败
    public static final int MSG_TASK_HAS_RETURN_DATA = 3; // task返回的数据
    public static final int MSG_CONTROLLER_DC_OPEN = 0; // DC 打开
    private static Controller _controller = null;
    public static final int MSG_EXCEPTION_DO_LOGIC_POST = 9;// handle 逻辑性异常
    public static final int MSG_EXCEPTION_DO_RUNTIME_POST = 10;// handle 运行时异常
    public static final int MSG_EXCEPTION_DO_EXIT_APP_ERROR_POST= 11;// handle 系统异常
    public static final int MSG_LOGIC_TYPE_DO_POST_ERROR_SUCCESS_EXCEPTION_REPORT_ON = 13;
    public static final int MSG_RUNNING_TYPE_DO_POST_ERROR_SUCCESS_EXCEPTION_REPORT_OFF = 14;
    public static final int MSG_RUNNING_TYPE_DO_POST_ERROR_SUCCESS_EXCEPTION_REPORT_ON = 15;
    public static final int MSG_CONTROLLER_DC_OPEN_CHECK = 6; // DC 打开检测
    public static final int MSG_CONTROLLER_DC_OPEN_FAILED = 5; // DC 打开失败
    public static final int MSG_CONTROLLER_DC_OPEN_NO_SIM_CARD = 7; // DC 打开失败-没有sim卡
    public static final int MSG_CONTROLLER_ACCESS_NOT_AVAILABLE = 16; //access not available
    public static final int MSG_USER_NOT_LOGIN = 17; //user not logged in
    public static final int MSG_CONTROLLER_DC_OPEN_SUCCESS=18;
    public static final int MSG_CONTROLLER_DOWN_COMPLETE=19;
    
    public static final int MSG_CONTROLLER_DC_OPEN_AIR_MODE = 8; // DC 打开时打开了飞行模式
    
    /**
     * With the pool at 15 threads and the queue holding 15 tasks, CallerRunsPolicy runs any
     * further task on the thread that submitted it, blocking that caller until the task is done.
     * Once the pool is shut down, such a task is dropped instead.
     */
    private static RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.CallerRunsPolicy();
    
    /**
     * ThreadPoolExecutor only grows past the 5 core threads when this bounded queue is full. For
     * example, 25 tasks arriving together give 5 running, 15 waiting here and 5 extra threads; at
     * 30 in flight the pool is saturated, and the 31st task runs on its caller.
     */
    private static final BlockingQueue<Runnable> sWorkQueue =
    	new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);

    /**
     * An {@link java.util.concurrent.ThreadFactory} implementation that creates
     * threads named '&lt;n&gt;_thread', numbered from 1.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // Threads above the five core ones end after 5 idle seconds. Their replacements take fresh
        // numbers, so thread names only keep growing.
        private AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
        	int count = mCount.getAndIncrement();
        	logger.i(":::::::::::::::create a new thread to send http : "+count);
            return new Thread(r, "" + count + "_thread");
        }
    };
    

    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
    		CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sWorkQueue, sThreadFactory,rejectedExecutionHandler);

    private Controller() {
    }

    /**
     * Creates the single instance lazily on first call. That first call also constructs
     * controlHandler with the no-argument Handler constructor, which binds to the calling thread's
     * Looper and throws if there is none, so it must come from a thread with a Looper.
     */
    public static Controller getInstance() {
        if (_controller == null) {
            _controller = new Controller();
        }
        return _controller;
    }
    /**
     * Holds Runnables parked by processErrorTask until resumeTask resubmits them; access is
     * guarded by locking the list itself.
     */
    private List<Object> _taskList = new ArrayList<Object>();

    /**
     * Only BaseActivity contexts are stored. Any other context leaves the previous activity in
     * place, so later messages still go to that earlier screen.
     */
    public void setCurrentActivity(Context cxt) {
        if (cxt instanceof BaseActivity) {
        	activity = (BaseActivity) cxt;
        }
    }

    private BaseActivity activity = null;

    public Handler getControlHandler() {
        return controlHandler != null ? controlHandler : null;
    }

    /**
     * BaseUserTask codes and Controller codes share this handler's what-space. A Controller
     * constant equal to a BaseUserTask code, such as MSG_CONTROLLER_DC_OPEN_FAILED (5), would be
     * handled as TASK_NOTIFY_TASK_ERROR_FAIL if sent here.
     */
    private Handler controlHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            logger.e("=====controlHandler======" + msg.what);
            switch (msg.what) {
                case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE:
                    logger.e("=====TASK_NOTIFY_DATA_RESPONSE========");
                    dismissProDialog();
                    break;
                case BaseUserTask.TASK_NOTIFY_CACHE_GET_NULL:
                    logger.e("=====TASK_NOTIFY_CACHE_GET_NULL========");
                    break;
                case BaseUserTask.TASK_NOTIFY_SAVE_CACHE_ERROR_RESPONSE:
                    logger.e("=====TASK_NOTIFY_SAVE_CACHE_ERROR_RESPONSE========");
                    break;
                case BaseUserTask.TASK_NOTIFY_TASK_ERROR_FAIL:
                	
                	logger.e("=====TASK_NOTIFY_TASK_ERROR_FAIL========");
                	if(activity != null && !(activity instanceof StartActivity)){
                		activity.showMsg(R.string.net_connect_fail); 
                	}
                    dismissProDialog();
                    break;
                case BaseUserTask.TASK_NOTIFY_GET_NULL:
                    logger.e("=====TASK_NOTIFY_GET_NULL========");
                    dismissProDialog();
                    break;
                case Controller.MSG_CONTROLLER_DC_OPEN: // DC 打开
                    if (activity != null)
                        activity.checkNet();
                    break;
                case Controller.MSG_CONTROLLER_ACCESS_NOT_AVAILABLE:
                	logger.e("=====MSG_CONTROLLER_ACCESS_NOT_AVAILABLE========");
                    dismissProDialog();
                    if(activity != null){
                    	activity.showMsg(R.string.http_content_not_available);
                	}
                    break;
                    
                case Controller.MSG_USER_NOT_LOGIN:
                	GlobalSetting.isLogin = false;
                	logger.e("=====MSG_USER_NOT_LOGIN========");
                    dismissProDialog();
                    if (activity != null && (activity instanceof VideoPlayerActivity)) {
                    	activity.finish();
                    	// The player is closed and the same message is re-posted after 1000 ms, so
                    	// it is handled again against whatever activity is current by then. If
                    	// that is still a VideoPlayerActivity the cycle repeats; otherwise the
                    	// login prompt is shown.
                    	this.sendEmptyMessageDelayed(Controller.MSG_USER_NOT_LOGIN, 1000);
                    } else {
                    	if(activity != null){
                    		activity.showMsg(R.string.http_user_not_login);
                    		activity.showLoginPopwin();
                    	}
                    }
                    break;
                case MSG_CONTROLLER_DC_OPEN_SUCCESS:
                	resumeTask();
                	break;
                case MSG_CONTROLLER_DOWN_COMPLETE:
                	if (activity != null && !(activity instanceof VideoPlayerActivity)){
                		activity.setDownCount();
                	}
                	break;
            }
        }
    };

    /**
     * sExecutor is static, so shutdownNow stops the pool for the whole process and interrupts
     * running tasks, and later submissions are dropped by the rejection policy. controlHandler
     * becomes null, so getControlHandler returns null from then on.
     */
    public void release() {
        if (sExecutor != null) {
            sExecutor.shutdownNow();
        }
        controlHandler = null;
    }

    /**
     * A cacheable task with isRefresh false whose onPreExecuteCheckCache returns true gets
     * END_TYPE_UPDATE_DATA, and it is submitted only if isNeedUpadteCache is set. A cache miss or
     * a refresh shows the dialog, gets END_TYPE_SAVE_UPDATEUI and is always submitted. The method
     * is synchronized, so two callers cannot interleave these steps.
     */
    public synchronized void execute(HttpBindingAsyncTask httpThreadTask) {
        if (httpThreadTask != null) {
        	// CACHE_TYPE_ACTION tasks skip the cache check and always go to the network.
        	if (httpThreadTask.get_cacheType() != HttpBindingAsyncTask.CACHE_TYPE_ACTION){// post请求无缓存
        		boolean flag = false;
        		// A refresh skips the cache lookup, which leaves flag false and sends the task
        		// down the network path.
        		if(!httpThreadTask.isRefresh()) {
            		flag = httpThreadTask.onPreExecuteCheckCache();
                }

                if (flag) {
                    // The cache answered, so no dialog is shown.
                    httpThreadTask.setTaskEndOperationType(HttpBindingAsyncTask.END_TYPE_UPDATE_DATA);
                } else {
                    showProDialog(httpThreadTask);
                    httpThreadTask.setTaskEndOperationType(HttpBindingAsyncTask.END_TYPE_SAVE_UPDATEUI);
                }        		
        	} else {
        		 showProDialog(httpThreadTask);
        		 httpThreadTask.setTaskEndOperationType(HttpBindingAsyncTask.END_TYPE_RETURNDATA);// 请求post数据
        	}

            // An UPDATE_DATA task still runs when isNeedUpadteCache is true, so a cached answer
            // can be followed by a pool run; every other end type always runs.
            if(httpThreadTask.getTaskEndOperationType() != HttpBindingAsyncTask.END_TYPE_UPDATE_DATA
                    || httpThreadTask.isNeedUpadteCache){
        
                sExecutor.execute(httpThreadTask);
            }
        }

    }

    private void showProDialog(HttpBindingAsyncTask httpThreadTask) {

        // Logs 'activity is null' even when an activity exists but the task asks for no dialog.
        if (activity != null && httpThreadTask.isProcessDialogShow()) {
            activity.showProcessDialog(httpThreadTask);
        } else {
            logger.e(">>>>activity is null>>>>>>");
        }

    }
    private void showProDialog(PlayHistroySaveAysncTask playhistroysaveaysnctask) {

        if (activity != null && playhistroysaveaysnctask.isProcessDialogShow()) {
            activity.showProcessDialog(playhistroysaveaysnctask);
        } else {
            logger.e(">>>>activity is null>>>>>>");
        }

    }

    /**
     * Update and image tasks skip the cache check and the dialog and go straight to the pool.
     */
    public void executeUpdateTask(UpdatedAysncTask task) {
        if (task != null) {
            sExecutor.execute(task);
        }
    }
    
    public void executeImageTask(GetImageAsyncTask task) {
    	
        if (task != null) {
            sExecutor.execute(task);
        }
    }
    
    /**
     * Unlike the update and image paths, this shows the task's dialog, when it asks for one,
     * before submitting.
     */
    public void executePlayHistoryTask(PlayHistroySaveAysncTask task) {
        if (task != null){
        	showProDialog(task);
        	sExecutor.execute(task);
        }
    }
    
    /**
     * 重新执行之前的任务以说明DC重新开启
     */
    private synchronized void resumeTask() {
        // Runs from the handler on MSG_CONTROLLER_DC_OPEN_SUCCESS. If the pool is shut down, the
        // list is left untouched and the parked tasks remain. Otherwise each task is submitted in
        // order and the list is cleared, all under the list lock, so clear() cannot discard a task
        // added after the loop.
        logger.d("*********controller resumeTask : _taskList size =" + _taskList.size());
        if (sExecutor != null && !sExecutor.isShutdown()) {
            synchronized (_taskList) {
                if (_taskList != null && _taskList.size() > 0) {
                    for (int i = 0; i < _taskList.size(); i++) {
                        sExecutor.execute((Runnable)_taskList.get(i));
                        logger.d("*********execute resumeTask  =" + _taskList.get(i).toString());
                    }
                    _taskList.clear();
                }
            }
        }
    }

    /**
     * 处理DC open 错误 及 将任务加入待执行队列
     */
    public synchronized void processErrorTask(Runnable errorTask) {
        // Parks the task instead of running it, then posts MSG_CONTROLLER_DC_OPEN so the current
        // activity runs checkNet; the task only runs again through resumeTask. After release() the
        // task is still parked but nothing is posted.
        logger.d("...EXCEPTION handle processErrorTask...---> Controller  ");
        synchronized (_taskList) {
            _taskList.add(errorTask);
        }
        if (controlHandler != null) {
            controlHandler.sendEmptyMessage(MSG_CONTROLLER_DC_OPEN);

        }
    }

    /**
     * 重新请求当前每个Loading任务 等待DC完全打开
     * 
     * @param errorTask
     */
    public synchronized void processErrorTaskRetry(Runnable errorTask) {
        // Resubmits immediately without parking the task; if the pool is shut down, the task is
        // dropped without notice.
        logger.d("...dc open...---> processErrorTask_retry  ");
        if (sExecutor != null && !sExecutor.isShutdown()) {
            sExecutor.execute(errorTask);
        }
    }
    
    public void httpResponseError() {
    	// Dereferences controlHandler, so this method and httpConnectFail only work before
    	// release() sets it to null.
    	controlHandler.sendEmptyMessage(MSG_CONTROLLER_ACCESS_NOT_AVAILABLE);
    }
    
    public void httpConnectFail() {
    	controlHandler.sendEmptyMessage(BaseUserTask.TASK_NOTIFY_TASK_ERROR_FAIL);
    }
    
    private void dismissProDialog() {
        if (activity != null) {
        	activity.dismissProcessDialog();
		} else {
			logger.e(">>>>activity is null>>>>>>");
		}
    }
}
