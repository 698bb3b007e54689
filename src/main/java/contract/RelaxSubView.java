package contract;

import mvp.BaseView;

/**
 * The player page of one sound scene.
 */
public interface RelaxSubView extends BaseView {
}
