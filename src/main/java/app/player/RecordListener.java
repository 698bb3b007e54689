/*
 * Callbacks for a finished recording and for recording being toggled on or off.
 */
package app.player;

import app.listener.BaseListener;

public interface RecordListener extends BaseListener {
    void onRecordFinished();

    void onRecordToggled(boolean recording);
}
