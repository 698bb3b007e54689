/*
 * View contract for a tip: show it with given info, hide it, switch dark mode, and pass user
 * actions to a single listener.
 */
package torrolia.tip;

import androidx.annotation.NonNull;

import app.playback.state.TipInfo;

import mvp.BaseView;

public interface TipView extends BaseView {

    interface TipListener {
        /**
         * TorroLiaTipView sends 1 for play and 2 for close.
         */
        void onTipAction(@NonNull TipView view, int action);
    }

    void setDarkMode(boolean darkMode);

    void setListener(TipListener listener);

    void hide();

    void show(TipInfo info);
}
