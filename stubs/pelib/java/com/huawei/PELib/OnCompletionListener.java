// Stand-in for the player SDK's (libPELib) Java type of the same name: only what PowerEngine calls.
package com.huawei.PELib;

public interface OnCompletionListener {
    void onCompletion(PowerEngine engine);
}
