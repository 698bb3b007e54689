package contract;

import java.util.List;

import audioeffect.AudioEffectConfig;
import effectbean.SoundEffectCategory;
import mvp.MvpView;

/**
 * The car sound effect page as its presenter drives it.
 */
public interface SoundEffectView extends MvpView {
    void showLoading();

    void hideLoading();

    void showCategories(List<SoundEffectCategory> list);

    /** No car effect chosen yet. */
    void showUnsetPanel();

    void showSetPanel();

    /** The chosen car effect, with its switch on or off. */
    void showCarEffect(AudioEffectConfig item, boolean on);
}
