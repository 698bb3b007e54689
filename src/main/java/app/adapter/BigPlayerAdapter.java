/*
 * Shows one full-width player item in a RecyclerView and owns the PlayController built on that
 * item's view. Creating a view holder destroys any earlier controller and builds a new one from
 * the inflated layout, passing in the stored source type. Binding pushes the lyric theme to the
 * controller and resumes it if resume() was asked for earlier. pause() and resume() record the
 * requested state in playRequested, so a controller created later still resumes on its first bind.
 * release() destroys the controller.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import baseadapter.BaseListAdapter;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayController;
import cn.zenrevik.statistics.SourceType;
import logging.Logger;

public class BigPlayerAdapter extends BaseListAdapter {
    private static final String TAG = "p0";
    /**
     * Last state requested through pause() or resume(). A bind checks it so that a controller that
     * did not exist when resume() ran still gets resumed.
     */
    private boolean playRequested = false;
    private PlayController playController;
    private SourceType sourceType;
    private boolean lyricShown;

    @Override
    public int getItemCount() {
        // The list always holds exactly one player row, and it has no backing data.
        return 1;
    }

    @Override
    @NonNull
    public BigPlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BigPlayerViewHolder holder = new BigPlayerViewHolder(LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.layout_play_big, parent, false));
        Logger.info(TAG, "onCreateViewHolder");
        // Only one controller is kept alive; a recreated holder replaces the old controller.
        if (playController != null) {
            playController.onDestroy();
        }
        playController = new PlayController(holder.itemView);
        // The source type is applied only here, so setSourceType must come before holder creation
        // to reach the controller.
        playController.setSourceType(this.sourceType);
        return holder;
    }

    public void pause() {
        playRequested = false;
        PlayController controller = getController();
        if (controller != null) {
            controller.onPause();
        }
    }

    public void resume() {
        playRequested = true;
        PlayController controller = getController();
        // Skipped when already resumed, so onResume is not called twice.
        if (controller != null && !controller.isResumed()) {
            controller.onResume(false, false, false);
        }
    }

    @Override
    public void release() {
        Logger.info(TAG, "release");
        if (this.playController != null) {
            this.playController.onDestroy();
            // Nulling makes later pause, resume and bind calls no-ops until a new holder is
            // created.
            this.playController = null;
        }
    }

    protected boolean isResumed() {
        return playRequested;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        if (this.playController != null) {
            ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
            // The row spans every column when it is placed in a staggered grid.
            if (params instanceof StaggeredGridLayoutManager.LayoutParams){
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
            this.playController.updateTheme(lyricShown);
            // Catches up with a resume() that ran before this controller was built.
            if (!this.playController.isResumed() && isResumed()) {
                Logger.debug(TAG, "mPlayController.isResumed()");
                this.playController.onResume(false, false, false);
            }
        }
    }

    private PlayController getController() {
        return playController;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setLyricShown(boolean lyricShown) {
        this.lyricShown = lyricShown;
        // The rebind carries the new flag to updateTheme in onBindViewHolder.
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    static class BigPlayerViewHolder extends BaseViewHolder {

        public BigPlayerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
