// Stand-in for the FireEye crash SDK's server strategy manager: there is no strategy server.
package com.tme.fireeye.crash.comm.strategy;

public class StrategyManager {
}
