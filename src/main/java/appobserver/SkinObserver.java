package appobserver;

import app.player.RecordListener;

/**
 * Told when the skin pack has changed: SkinManager reports that to the listeners of the skin key
 * as onRecordFinished. Day/night switches (onRecordToggled) are not passed on.
 */
public abstract class SkinObserver implements RecordListener {

    public abstract void onSkinChanged();

    @Override
    public void onRecordFinished() {
        onSkinChanged();
    }

    @Override
    public void onRecordToggled(boolean recording) {
    }
}
