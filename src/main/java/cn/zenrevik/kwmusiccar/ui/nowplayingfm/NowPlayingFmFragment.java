/*
 * Shows the FM station now playing: its title, the current programme's slogan, a favourite icon
 * and a play/pause button, plus links back and to the station's programme list. The UI is drawn
 * once from PlayerStateManager's current state in onViewCreated. After that it is redrawn by a
 * listener registered in onResume and removed in onStop. updateUi ignores any state whose repeat
 * mode is not the FM type. A single onClick handles every control by view id, and navigateToFm is
 * the static entry that opens this screen only when an FM station is set.
 */
package cn.zenrevik.kwmusiccar.ui.nowplayingfm;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import account.PlayerManager;
import app.fm.FmPlayer;
import app.skin.SkinManager;
import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayDelegate;
import app.activity.ToastUtil;
import logging.Logger;
import navigation.BundleUtils;
import navigation.NavManager;
import userinfo.UserInfoHelper;

public class NowPlayingFmFragment extends BaseKuwoFragment implements View.OnClickListener {

    private TextView titleText;
    private TextView currentProgramText;
    private ImageView collectIcon;
    private ImageView playPauseIcon;
    private View playPauseContainer;
    private ImageView programIcon;
    private ImageView coverImage;

    public static void navigateToFm() {
        // Without a current station a forced toast is shown and no navigation happens.
        FMContent fmContent = PlayerManager.getFmPlayer().getCurrentFmContent();
        if (fmContent == null) {
            ToastUtil.postToastForced("请选择FM电台播放");
            return;
        }
        NavManager.navigateToUri(Uri.parse("content://cn.zenrevik.kwmusiccar.nowPlayingFmFrg"));
    }

    public NowPlayingFmFragment() {
        setContentLayoutId(R.layout.fragment_now_playing_fm);
    }

    /**
     * Held in a field so that the instance removed in onStop is the same one added in onResume.
     */
    private final PlayerStateManager.PlayerStateListener playerStateListener = state -> handleState(state);

    private void handleState(PlayerState state) {
        updateUi(state);
    }

    /**
     * Reads the views found in onViewCreated, so it must not run before that.
     */
    private void updateUi(PlayerState state) {
        // 5 is the FM play type
        if (state.getRepeatMode() != 5) {
            Logger.d("NowPlayingFmFrg", "play type not fm");
            return;
        }
        titleText.setText(state.getTitle());
        currentProgramText.setText(state.getSlogan());
        collectIcon.setImageDrawable(SkinManager.getInstance().getDrawable(state.isFavorite() ? R.drawable.icon_fm_collect : R.drawable.icon_fm_uncollect));
        // PLAYING shows the pause icon and the five listed statuses show the play icon. A status
        // outside the list leaves the icon unchanged.
        switch (state.getStatus()) {
            case PLAYING:
                if (playPauseIcon != null) {
                    playPauseIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_fm_pause));
                }
                break;
            case BUFFERING:
            case FAILED:
            case STOP:
            case INIT:
            case PAUSE:
                playPauseIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_fm_play));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.page_back) {
            Navigation.findNavController(v).navigateUp();
        } else if (id == R.id.fl_play_pause) {
            // 播放/暂停
            FmPlayer fmPlayer = PlayerManager.getFmPlayer();
            // Any status other than PLAYING, including buffering or a failure, resumes playback.
            if (fmPlayer.getStatus() == PlayDelegate.Status.PLAYING) {
                fmPlayer.pause();
            } else {
                fmPlayer.continuePlay();
            }

        } else if (id == R.id.iv_collect) {
            // A signed-out user gets the login dialog if a MainActivity is active, and nothing
            // else happens.
            if (!UserInfoHelper.isLoggedIn()) {
                MainActivity activity = MainActivity.getActiveInstance();
                if (activity != null) {
                    DialogUtils.showLoginDialog(activity);
                }
                return;
            }
            PlayerStateManager.getInstance().refreshFmCover();
        } else if (id == R.id.iv_fm_program) {
            // The current station is read at click time; without one, a toast is shown and nothing
            // opens.
            FMContent fm = PlayerManager.getFmPlayer().getCurrentFmContent();
            if (fm == null) {
                ToastUtil.postToastForced(getString(R.string.tip_no_playing_fm));
                return;
            }
            // The "fmContent" key matches the one FmProgramFragment.onCreate reads.
            NavManager.navigateToFragmentWithArgs(FmProgramFragment.class, BundleUtils.newBuilder()
                    .put("fmContent", fm)
                    .build());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume, while removal happens in onStop.
        PlayerStateManager.getInstance().addPlayerStateListener(playerStateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        PlayerStateManager.getInstance().removePlayerStateListener(playerStateListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.page_back).setOnClickListener(this);
        titleText = view.findViewById(R.id.tv_title);
        currentProgramText = view.findViewById(R.id.tv_current_program);
        collectIcon = view.findViewById(R.id.iv_collect);
        playPauseIcon = view.findViewById(R.id.iv_play_pause);
        playPauseContainer = view.findViewById(R.id.fl_play_pause);
        programIcon = view.findViewById(R.id.iv_fm_program);
        coverImage = view.findViewById(R.id.imageView);
        coverImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_current));
        collectIcon.setOnClickListener(this);
        playPauseContainer.setOnClickListener(this);
        programIcon.setOnClickListener(this);
        // Draws the current state at once, so the screen is filled before the first listener
        // callback arrives.
        updateUi(PlayerStateManager.getInstance().getPlayerState());
    }
}
