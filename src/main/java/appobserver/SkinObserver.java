package appobserver;

import app.player.RecordListener;

/**
 * Told when the skin (day, night or a skin pack) has changed; SkinManager sends the change to the
 * listeners attached under the skin key. The recording events of the same key are ignored.
 */
public abstract class SkinObserver implements RecordListener {

    public abstract void onSkinChanged();

    @Override
    public void onRecordFinished() {
    }

    @Override
    public void onRecordToggled(boolean recording) {
    }
}
