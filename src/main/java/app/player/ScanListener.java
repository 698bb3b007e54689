/*
 * Callback contract with a single no-argument signal that a scan has finished.
 */
package app.player;

import app.listener.BaseListener;

public interface ScanListener extends BaseListener {
    void onScanFinished();
}
