// Stand-in for the player SDK's (libPELib) Java type of the same name: only what PowerEngine calls.
package com.huawei.PELib;

public interface OnVideoSizeListener {
    /** PowerEngine passes the height before the width. */
    void onVideoSize(PowerEngine engine, int height, int width);
}
