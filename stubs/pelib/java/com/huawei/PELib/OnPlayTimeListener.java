// Stand-in for the player SDK's (libPELib) Java type of the same name: only what PowerEngine calls.
package com.huawei.PELib;

public interface OnPlayTimeListener {
    /** @param playTime the play position in milliseconds */
    void onPlayTime(PowerEngine engine, int playTime);
}
