package mvp;

/**
 * The view side of a screen that owns a presenter.
 */
public interface MvpView {
}
