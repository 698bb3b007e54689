package app.activity;

/**
 * 指定位置过滤
 */
public interface IndexFilter {
    /**
     * 是否接受当前index
     * @param index index位置
     */
    boolean accept(int index);
}
