/*
 * Callbacks a download thread uses to report start, progress, completion and errors.
 */
package com.cmcc.mvpad.sm.download;

public interface ITaskListener {
	void doStart(int len);
	void doProgress(int count,int percentage);
	void doComplete(DownloadItem item);
	void doError(int errorCode, DownloadItem downloadItem);
}
