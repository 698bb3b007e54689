package uiconfig;

import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.zenrevik.base.uilib.AnimationHelper;
import cn.zenrevik.base.uilib.KwPlaySeekBar;

/**
 * How the now playing page looks and reacts where a build may change it. The defaults are the
 * plain build's: the page's own icons, a normal seek bar, no action on a cover tap.
 */
public interface UiConfig {

    interface SeekBarConfig {
        default int getStyle() {
            return KwPlaySeekBar.STYLE_NORMAL;
        }
    }

    interface PlayIconConfig {
        /** Drawable of the play button; 0 keeps the page's own. */
        default int getIconRes(boolean deepMode) {
            return 0;
        }

        default void applySeekBar(KwPlaySeekBar seekBar) {
        }
    }

    interface CoverConfig {
        default void onCoverClick(Fragment page) {
        }

        default void onDeepModeChanged(Fragment page, boolean deepMode) {
        }
    }

    default SeekBarConfig seekBarConfig() {
        return new SeekBarConfig() {
        };
    }

    default PlayIconConfig playIconConfig() {
        return new PlayIconConfig() {
        };
    }

    default CoverConfig coverConfig() {
        return new CoverConfig() {
        };
    }

    /** Width the page's popups leave free beside them. */
    default int getPopupMargin() {
        return 0;
    }

    /** Shows the popup above the anchor (direction 1) or below it, shifted by the offsets. */
    default void showPopup(AnimationHelper popup, View anchor, int direction, float offsetX, int offsetY) {
        popup.showAtAnchor(anchor, direction == 1 ? Gravity.TOP : Gravity.BOTTOM, (int) offsetX, offsetY);
    }
}
