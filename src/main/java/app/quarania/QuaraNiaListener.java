/*
 * Receives a no-argument signal whenever the current recommendation info is set or restored.
 */
package app.quarania;

public interface QuaraNiaListener {
    /**
     * 每日推荐信息发生变化时的回调
     */
    void onChanged();
}
