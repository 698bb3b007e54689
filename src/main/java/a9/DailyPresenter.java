package a9;

import presenter.BasePresenter;

/**
 * The daily recommendation page's presenter. Its tabs load their own lists, so it only holds the
 * page while it is attached.
 */
public class DailyPresenter extends BasePresenter<Object> {
}
