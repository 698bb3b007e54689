package cn.zenrevik.changtingkit.verify;

/**
 * A check of whether chapters may be played or downloaded, which charge listeners hear start and
 * end.
 */
public class VerifyTask {
}
