/*
 * Holds the quality trial settings as the server's raw text plus the list of offers; parsing,
 * defaults and checks on the numbers are all left to the callers, so each may arrive null, empty
 * or non-numeric.
 */
package app.playback.state;

import java.util.List;

/**
 * Quality trial settings; the numbers come as text from the server and callers parse them.
 */
public class TrySwitchInfo {
    /**
     * The count fields are strings, so a caller must guard its own parse against null or text that
     * is not a number.
     */
    private String showFrequency;
    private String showSumCount;
    private String superVipEnabled;
    private String tryEndPauseTime;
    private String showSuperTime;
    private List<TryChildInfo> childInfos;

    public String getShowFrequency() {
        return showFrequency;
    }

    public void setShowFrequency(String showFrequency) {
        this.showFrequency = showFrequency;
    }

    public String getShowSumCount() {
        return showSumCount;
    }

    public void setShowSumCount(String showSumCount) {
        this.showSumCount = showSumCount;
    }

    public String getSuperVipEnabled() {
        return superVipEnabled;
    }

    public void setSuperVipEnabled(String superVipEnabled) {
        this.superVipEnabled = superVipEnabled;
    }

    public String getShowSuperTime() {
        return showSuperTime;
    }

    public String getTryEndPauseTime() {
        return tryEndPauseTime;
    }

    public void setTryEndPauseTime(String tryEndPauseTime) {
        this.tryEndPauseTime = tryEndPauseTime;
    }

    /**
     * Hands out the stored list itself, so a caller that changes it changes this object too; it is
     * null until a list is set.
     */
    public List<TryChildInfo> getChildInfos() {
        return childInfos;
    }

    public void setChildInfos(List<TryChildInfo> childInfos) {
        this.childInfos = childInfos;
    }
}
