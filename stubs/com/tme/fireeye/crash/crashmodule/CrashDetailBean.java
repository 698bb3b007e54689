// Stand-in for the FireEye crash SDK's crash record: the message, stack and log text of one crash.
package com.tme.fireeye.crash.crashmodule;

public class CrashDetailBean {
    public String exceptionMsg;
    public String exceptionStack;
    public String sysLog;
}
