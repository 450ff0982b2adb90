/*
 * Records one network-speed sample: the amount downloaded, the time taken and whether the
 * measurement finished. The setters clamp a negative size or time to 0, so the getters never
 * return a negative value. The constants give quality grades from SPEED_FINE (1) to SPEED_SUCK
 * (4), and end codes for timeout, normal finish and exception.
 */
package com.cmcc.mvpad.model;

import java.io.Serializable;

public class NetspeedItem implements Serializable{
	private static final long serialVersionUID = 2350912949867533056L;
	public static final int  SPEED_FINE = 1; 
	public static final int  SPEED_MIDDLE = 2; 
	public static final int  SPEED_BAD = 3; 
	public static final int  SPEED_SUCK = 4; 
    public static final int  NETSPEED_TIMEOUTFINISH = 1;
    public static final int  NETSPEED_NORMALFINISH = 2;
    public static final int  NETSPEED_EXCEPTIONFINISH = -1;
    
	private long downloadsize = 0;
	private long time = 0;
	private boolean finishFlag = false;
	
	public void setDownloadsize(long downloadsize) {
		if(downloadsize < 0 ) {
			this.downloadsize = 0; 
		} else {
			this.downloadsize = downloadsize;
		}
	}
	
	public void setTime(long time) {
		if(time < 0 ) {
			this.time = 0; 
		} else {
			this.time = time;
		}		
	}
	
	public void setFinishFlag(boolean finishFlag) {
		this.finishFlag = finishFlag;
	}
	
	public long getDownloadsize() {
		return this.downloadsize;
	}
	
	public long getTime() {
		return this.time;
	}
	
	public boolean getFinishFlag() {
		return this.finishFlag;
	}
}
