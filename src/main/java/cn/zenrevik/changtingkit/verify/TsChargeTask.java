package cn.zenrevik.changtingkit.verify;

/**
 * A charge (purchase) that a verify task found the chapters need.
 */
public class TsChargeTask {
}
