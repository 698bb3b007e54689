// Stand-in for the FireEye crash SDK's strategy: only the crash callback type that the app names.
package com.tme.fireeye.crash.comm;

public class FireEyeStrategy {
    public interface CrashHandleCallback {
    }
}
