// Stand-in for the player SDK's (libPELib) Java type of the same name: only what PowerEngine calls.
package com.huawei.PELib;

public interface OnErrorListener {
    void onError(PowerEngine engine, int what, int extra);
}
