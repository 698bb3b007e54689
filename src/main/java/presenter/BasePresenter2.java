package presenter;

/**
 * Holds the view of one screen while it is attached. Results that arrive after detachView find no
 * view and are dropped.
 */
public class BasePresenter2<V> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    public void destroy() {
        onDestroy();
    }

    public void onDestroy() {
    }
}
