// Stand-in for the FireEye crash SDK's crash listener type.
package com.tme.fireeye.crash.crashmodule;

public interface RqdCrashListener {
}
