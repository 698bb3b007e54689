package presenter;

import java.util.Collections;
import java.util.List;

import audioeffect.AudioEffectConfig;
import careffect.CarEffectService;
import cn.zenrevik.base.http.ServerCall;
import contract.SoundEffectView;
import effectbean.SoundEffectCategory;
import logging.Logger;
import parser.JsonBeans;
import parser.ParserFactory;

/**
 * Loads the car effect list from the server (/api/music/carEffects: the groups, each with its
 * effects) and shows it with the chosen effect; turns the chosen effect on and off.
 */
public class SoundEffectPresenter extends BasePresenter<SoundEffectView> {

    public void loadData() {
        SoundEffectView view = getView();
        if (view == null) {
            return;
        }
        view.showLoading();
        showCurrentEffect();
        addRequest(ServerCall.get("/api/music/carEffects", Collections.emptyMap(),
                ParserFactory.forData(data -> JsonBeans.list(SoundEffectCategory.class, data)), result -> {
                    SoundEffectView v = getView();
                    if (v == null) {
                        return;
                    }
                    v.hideLoading();
                    List<SoundEffectCategory> list = result.getData();
                    if (result.isOk()) {
                        v.showCategories(list);
                    } else {
                        Logger.warn("SoundEffectPresenter", "car effects: " + result.getCode() + " " + result.getMessage());
                    }
                }));
    }

    private void showCurrentEffect() {
        SoundEffectView view = getView();
        AudioEffectConfig config = CarEffectService.getInstance().getCurrentEffect();
        if (view == null) {
            return;
        }
        if (config == null) {
            view.showUnsetPanel();
        } else {
            view.showSetPanel();
            view.showCarEffect(config, CarEffectService.getInstance().isOn());
        }
    }

    /** Turns the chosen car effect on; null when none is chosen. */
    public AudioEffectConfig applyCarEffect() {
        AudioEffectConfig config = CarEffectService.getInstance().getCurrentEffect();
        if (config != null) {
            CarEffectService.getInstance().setOn(true);
        }
        return config;
    }

    /** Turns the car effect off: by the user's tap (cancel mode) or because another effect came on. */
    public void closeCarEffect(boolean isCancelMode) {
        Logger.info("SoundEffectPresenter", "closeCarEffect cancelMode:" + isCancelMode);
        CarEffectService.getInstance().setOn(false);
    }
}
