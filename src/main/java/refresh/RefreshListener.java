package refresh;

/**
 * Pull-to-refresh and load-more of a refresh layout.
 */
public interface RefreshListener {
    void onRefresh();

    void onLoadMore();
}
