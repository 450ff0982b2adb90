// Stand-in for the player SDK's (libPELib) Java type of the same name: only what PowerEngine calls.
package com.huawei.PELib;

public interface OnBufferingUpdateListener {
    void onBufferingBegin(PowerEngine engine);

    void onBufferingUpdate(PowerEngine engine, int percent);

    void onBufferingComplete(PowerEngine engine);
}
