package cn.zenrevik.base.util;

/** Tells how much storage a part of the app needs, so free-space checks can leave room for it. */
public interface SpaceCalculator {

    long getReservedSpace();

    long getRequiredSpace();
}
