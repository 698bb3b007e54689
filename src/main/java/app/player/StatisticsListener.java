/*
 * Callback contract with a single method that reports a type, a success flag, a start, a duration
 * and a count.
 */
package app.player;

import app.listener.BaseListener;

public interface StatisticsListener extends BaseListener {
    void onPlayStatistics(int type, boolean success, long start, long duration, int count);
}
