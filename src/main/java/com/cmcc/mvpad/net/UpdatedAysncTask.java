/*
 * Downloads a file from url to apkPath through successive requests on whatever thread calls run.
 * It reports progress, completion or failure to a UI Handler. run keeps one output stream open for
 * the whole download and passes the count of bytes written so far to each request. It reads the
 * real total size from the Content-Range response header. Results reach the UI only through the
 * notify methods, so nothing is reported until set_uiHandler has supplied a Handler.
 */
package com.cmcc.mvpad.net;

import android.os.Handler;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.util.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

/**
 * Implements Runnable so the download can be handed to a thread or executor, while the overridden
 * hooks below fill in the BaseUserTask callbacks.
 */
public class UpdatedAysncTask extends BaseUserTask implements Runnable {
    
    private static final MyLogger logger = MyLogger.getLogger();
    
    /**
     * Stays null until set_uiHandler is called, and every notify method checks it, so without a
     * Handler the task downloads silently.
     */
    private Handler _uiHandler = null;
    
    /**
     * Assumed total size of 2 MiB (2,097,152 bytes) until a response carries Content-Range; it is
     * then replaced and is also sent with each progress update.
     */
    private long totalLength = 2*1024*1024;
    
    
    public String url = "";
    
    private String apkPath = "";
    
    private String apkDownloadProcess = "";
    
    private String fileLength = "";
    
    
    public UpdatedAysncTask(String url,String apkPath){
        this.url = url;
        this.apkPath = apkPath;
        
    }
    
    /**
     * Call before starting run, otherwise progress and results sent before it are dropped.
     */
    public void set_uiHandler(Handler handler) {
        this._uiHandler = handler;
    }
    
    /**
     * 
     * Transfer message to UI thread to handle
     * 
     */
    @Override
    public void notifyUIObject(int msgWhat, Object object) {
        if (_uiHandler != null) {
            _uiHandler.sendMessage(_uiHandler.obtainMessage(msgWhat, object));
        }
    }
    
    @Override
    public void notifyUIStatus(int msgWhat) {
        logger.d("Task END...----....---....---->>>>notifyUI Status"+msgWhat);
        // Skips the send while a message with the same what is still queued, so repeated failure
        // reports collapse into one until the UI consumes it.
        if (_uiHandler != null && !_uiHandler.hasMessages(msgWhat)) {
            _uiHandler.sendEmptyMessage(msgWhat);
        }
    }
    
    @Override
    public void notifyUIObjectDelay(int msgWhat, Object object) {
        if (_uiHandler != null) {
            // Delivers the message 300 ms later, which places it after any progress messages
            // already queued.
            _uiHandler.sendMessageDelayed(_uiHandler.obtainMessage(msgWhat, object),
                                          300L);
        }
    }

    @Override
    protected void exceptionHandle(String exception, Exception e) {
        logger.e("...---...--->>>>EXCEPTION catch : what = "+exception);
        // Only IOException-based errors reported under these two labels produce
        // MSG_TASK_EXECUTE_FAILED. ClientProtocolException and NullPointerException from run are
        // only logged, so the UI hears nothing for them.
        if ("HttpResponseException".equals(exception) || "IOException".equals(exception)) 
        {
            if (e instanceof IOException) {
                notifyUIStatus(Controller.MSG_TASK_EXECUTE_FAILED);
            }
        }
        
    }

    @Override
    protected boolean onPreExecuteCheckCache() {
        
        return false;
    }

    @Override
    protected void onReturnData(Object data) {
        
        // The result, either the downloaded File or null, is posted with the 300 ms delay.
        notifyUIObjectDelay(Controller.MSG_TASK_EXECUTE_SUCCESS,data);
    }

    @Override
    protected void onSaveCacheAndReturnData(Object data) {
        
    }

    @Override
    protected void onUpdateCache(Object data) {
        
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        
        try {
            File file = null;
            // An empty or null url ends the task with no message to the UI.
            if(url == null || "".equals(url)){
                
                return;
            }
            
            long temLen = 0;
            String range = null;
            
            file = new File(apkPath); 
            // createNewFile does nothing if the file already exists. The FileOutputStream below
            // opens it without append, so any earlier content is discarded and writing always
            // starts at byte 0.
            file.createNewFile();

            fileOutputStream=new FileOutputStream(file);
            
            // Each pass fetches one more response starting where the last one ended; the loop
            // exits only through return or an exception.
            while (true) {
                // Passes the bytes written so far and 1 MiB (1,048,576) as arguments; after two
                // full responses temLen is 2,097,152.
                HttpResponse hr = HttpConnection.getHttpConnection()
                        .doAPPUpdatePost(temLen, 1 * 1024 * 1024, url);
                // A null response is turned into an IOException so exceptionHandle sends the
                // failure message.
                if (hr == null) {
                    exceptionHandle("HttpResponseException", new IOException());
                    return;
                }
                
                Header[] hs = hr.getAllHeaders();
                for (Header h : hs) {
                    logger.i(":::::::::::::::::::::::::::::::::range ");
                    if (h.getName() != null&& !("CONTENT-TYPE".equals(h.getName().toUpperCase()))) {
                        if("Content-Range".equalsIgnoreCase(h.getName()))
                        {
                            logger.i(":::::::::::::::::::::::::::::::::range ");
                            range = h.getValue();
                            logger.i("range " + range);
                            if(range != null && !"".equals(range.trim()) && range.indexOf("/") != -1)
                            {
                                // Takes the part after the slash: "bytes 0-1048575/5242880" sets
                                // totalLength to 5,242,880.
                                totalLength = Long.valueOf(range.substring(range.indexOf("/")+1));
                            }
                        }
                    }
                }
                
                inputStream = hr.getEntity().getContent();
                if (inputStream != null) {
                /*
                 * recive data and save to our data buffer
                 */
                    int chunk_size = 10 * 4096;
                    byte[] chunk = new byte[chunk_size];
                    int dataSizeRead = 0;
                    while ((dataSizeRead = inputStream.read(chunk)) != -1) {
                        // Each read is written and flushed at once, so the file length keeps pace
                        // with temLen.
                        fileOutputStream.write(chunk, 0, dataSizeRead);
                        fileOutputStream.flush();
                        temLen = temLen + dataSizeRead;
                        // Progress is published only below the total; the read that reaches it
                        // sends the finished text instead.
                        if(temLen<totalLength){
                            publishProgress(temLen);
                        }
                    }
                    inputStream.close();
                    
                    // If this response ended short of the total, the loop requests the rest.
                    // Otherwise the finished string goes out on the progress channel before the
                    // file is posted as the success result.
                    if(temLen>=totalLength){
                        notifyUIObject(TASK_NOTIFY_TASK_PUBLIC_PROGRESS,
                        MVApplication.getInstance().getResources().getString(R.string.update_finished));
                        onReturnData(file);
                        return;
                    }
                } else {
                    // A response without a body stream is reported as success with a null result.
                    onReturnData(null);
                    return;
                }

            }
            
        } catch (HttpResponseException e) {
            
            exceptionHandle("HttpResponseException", e);

        } catch (ClientProtocolException e) {
            
            exceptionHandle("ClientProtocolException", e);

        } catch (IOException e) {
            
            exceptionHandle("IOException", e);

        } catch (NullPointerException e) {
            exceptionHandle("NullPointerException", e);
        
        } finally {
            
            // Runs on every exit path, including the early returns, so the output file is always
            // closed.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                logger.e(e);
            }
        }
    
    }
    
    /**
     * Sends a map holding "progress" and "totalLength" as decimal strings; nothing is built when
     * no Handler is set.
     */
    private void publishProgress(long progress) {
        if(_uiHandler!=null){
            Map<String,String> temMap = new HashMap<String,String>();
            temMap.put("progress",progress+"");
            temMap.put("totalLength",totalLength+"");
            
            logger.d("Data Size Read process= " + progress+"/"+totalLength);

            notifyUIObject(TASK_NOTIFY_TASK_PUBLIC_PROGRESS,temMap);
        }
        
        
    }
    
    

}
