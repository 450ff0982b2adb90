// Stand-in for the player SDK's (libPELib) Java type of the same name: the media configuration
// PowerEngine hands to the native PESetConfigInfoNative. Only the members PowerEngine calls.
package com.huawei.PELib;

public class PEParams {
    private final PEVideoConfig videoConfig = new PEVideoConfig();
    private int timerSleep;
    private String ifName;
    private int maxBandWidth;
    private int volume;
    private int bandWidth;
    private int hasAudio;
    private int hasVideo;

    public PEVideoConfig getVideoConfig() {
        return videoConfig;
    }

    public void setTimerSleep(int timerSleep) {
        this.timerSleep = timerSleep;
    }

    public void setIfName(String ifName) {
        this.ifName = ifName;
    }

    public void setMaxBandWidth(int maxBandWidth) {
        this.maxBandWidth = maxBandWidth;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setBandWidth(int bandWidth) {
        this.bandWidth = bandWidth;
    }

    public void setHasAudio(int hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setHasVideo(int hasVideo) {
        this.hasVideo = hasVideo;
    }
}
