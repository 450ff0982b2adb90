// Stand-in for the player SDK's (libPELib) Java type of the same name. It only appears in the
// signatures of PowerEngine natives that nothing calls, so it has no members.
package com.huawei.PELib;

public class PEAPIVersion {
}
