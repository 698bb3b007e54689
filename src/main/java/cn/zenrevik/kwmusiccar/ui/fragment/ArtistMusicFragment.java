/*
 * Shows one artist's detail page: a header with name, alias or English name, description and
 * avatar, a collect toggle, and an embedded song list child fragment. In the vertical layout the
 * header also gets a blurred backdrop. onViewCreated resolves the artist from the arguments,
 * builds the views and asks the presenter for the artist info and the collect state. The presenter
 * answers through the ArtistMusicView callbacks, which update the header and the collect icon. The
 * collectEnabled flag is shared by the click handler and those callbacks so only one collect
 * request is in flight at a time. A user-info observer, attached in onCreate and detached in
 * onDestroy, reloads the collect state after login events.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;

import presenter.ArtistMusicPresenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.uilib.ScrollExpandTextView;
import cn.zenrevik.base.util.ClickUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.ImmerseStatusBarFragment;
import cn.zenrevik.kwmusiccar.ui.bean.MusicListPreferences;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import app.playback.state.CollectState;

import com.enrique.stackblur.NativeBlurProcess;
import com.google.android.material.appbar.AppBarLayout;

import app.activity.ToastUtil;

import java.net.URLEncoder;

import keys.ObserverKeys;

import app.delegate.ModuleFacade;

import navigation.BundleUtils;
import navigation.NavManager;

import blur.FastBlurProcessor;

import listener.OffsetChangedListener;

import app.player.QukuItemListener;

import org.json.JSONObject;

import app.skin.SkinManager;

import userinfo.UserInfoHelper;

import app.player.event.EmptyUserListener;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import imagetarget.ImageDataSource;
import imagetarget.ImageLoadListener;

import contract.ArtistMusicView;

import event.EventBus;
import event.EventKeys;

public class ArtistMusicFragment extends ImmerseStatusBarFragment<ArtistMusicView, ArtistMusicPresenter> implements ArtistMusicView {

    /**
     * Starts as an empty object so loadArtistInfo can test getId() <= 0 before any argument is
     * parsed; showArtistInfo later replaces the whole reference.
     */
    private ArtistInfo artistInfo = new ArtistInfo(); //歌手信息
    private boolean collected; //是否收藏
    /**
     * False until onCollectState or a collect or uncollect result arrives, so taps made before the
     * state is known only show the status toast.
     */
    private boolean collectEnabled; //是否可点击

    private View albumTitleView;
    private RelativeLayout rootLayout;
    private View collectView; //收藏
    private ImageView avatarView; //头像
    private IconFontTextView backIcon;
    private IconFontTextView backButton; //返回
    private TextView nameView; //歌手名
    private TextView englishNameView; //英文名
    private ScrollExpandTextView descView; //歌手介绍
    private View contentLayout;
    private KwRequestOptions requestOptions;
    //----自动播放
    private boolean autoPlay; //是否自动播放
    /**
     * Forwarded to the child list as its sort type; stays 0 when the params carry no key_play_pos.
     */
    private int playPos = 0; //播放位置
    private View headerBgContainer;
    private ImageView headerBgView;
    private AppBarLayout appBar;

    /**
     * The layout is chosen by orientation, and some views exist in only one layout, which is why
     * later code null-checks descView, appBar and the header views.
     */
    public ArtistMusicFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setContentLayoutId(R.layout.artist_music_fragment_vertical);
        } else {
            setContentLayoutId(R.layout.artist_music_fragment);
        }
    }

    /**
     * Must run after loadArtistInfo, because the child list's arguments capture artistInfo,
     * autoPlay and playPos at this moment.
     */
    private void initViews(View view) {
        backIcon = view.findViewById(R.id.tv_icon_back);
        collectView = view.findViewById(R.id.iv_collect);

        contentLayout = view.findViewById(R.id.ll_content);
        rootLayout = view.findViewById(R.id.rl);

        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so an offline tap neither opens the login dialog
                // nor uses up collectEnabled.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.show(getString(R.string.network_error));
                    return;
                }

                // 未登录时出弹窗
                if (!UserInfoHelper.isLoggedIn()) {
                    DialogUtils.showLoginDialog(MainActivity.getInstance());
                } else {
                    if (collectEnabled) {
                        // Cleared before the request and set back in onCollectResult or
                        // onUncollectResult, whether or not the call succeeded.
                        collectEnabled = false;
                        //已收藏传2，未收藏传1
                        int type = collected ? 2 : 1;
                        presenter.changeCollect(artistInfo, type);
                    } else {
                        ToastUtil.show(getString(R.string.search_collect_status));
                    }
                }
            }
        });

        // Uses the same id as backIcon, so both fields point to the same view.
        backButton = view.findViewById(R.id.tv_icon_back);
        avatarView = view.findViewById(R.id.img_head);
        nameView = view.findViewById(R.id.text_name);
        englishNameView = view.findViewById(R.id.text_english_name);
        descView = view.findViewById(R.id.text_desc);
        if (descView != null) {
            descView.setVisibility(View.VISIBLE);
            descView.setOnExpandClickListener(v -> {
                showIntroDialog(v);
            });
        }

        FragmentManager fm = getChildFragmentManager();
        // After recreation the child fragment manager may already hold the list under this tag;
        // the check keeps a second copy from being added.
        if (fm.findFragmentByTag(BaseMusicListFragment.class.getSimpleName()) == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            BaseMusicListFragment songListFragment = new BaseMusicListFragment();
            songListFragment.setSourceId("ARTIST");
            Bundle args = BaseKuwoFragment.createArguments(getPageName(), getSourceType());
            args.putSerializable("keyInfo", artistInfo);
            // autoPlay travels through setShowLike and playPos through setSortType.
            MusicListPreferences preferences = new MusicListPreferences().
                    setShowLike(autoPlay).setSortType(playPos);
            args.putParcelable("KEY_ARGS", preferences);
            songListFragment.setArguments(args);
            transaction.replace(R.id.fragment_music, songListFragment, BaseMusicListFragment.class.getSimpleName()).commit();
        }

        //返回按钮
        ViewUtils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavManager.popBackStack();
            }
        }, backButton);

        // Only the vertical layout has the collapsing app bar whose offset fades the header and
        // the title.
        if (DeviceUtils.isVerticalScreen()) {
            albumTitleView = view.findViewById(R.id.text_title);
            appBar = view.findViewById(R.id.appbar);
            if (appBar != null) {
                appBar.addOnOffsetChangedListener(new AppBarOffsetListener());
                headerBgContainer = view.findViewById(R.id.header_bg);
                headerBgView = view.findViewById(R.id.iv_header_bg);
            }
        }

        // Applies the current day or night colours and fills the header from whatever artistInfo
        // holds now, before the presenter's data arrives.
        updateLoginState(SkinManager.getInstance().isNightMode());
        refreshHeader();
    }

    /**
     * The artist name is URL-encoded into the path of a content URI for the navigator, so "A B"
     * becomes "A+B". Any exception is printed and swallowed.
     */
    public static void launchUri(String name) {
        try {
            NavManager.navigateToUri(Uri.parse("content://cn.zenrevik.kwmusiccar.ui.fragment.artistMusicFragment/"
                    + URLEncoder.encode(name)));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void showIntroDialog(View v) {
        // The intro dialog opens only when ClickUtils.canClick() allows it.
        if (ClickUtils.canClick()) {
            DialogUtils.showContentDialog(getContext(), artistInfo.getName(),
                    artistInfo.getDescription(), getString(R.string.dialog_close), null);
        }
    }

    /**
     * Writes the text fields and then loads the cover with requestOptions. It runs after
     * refreshHeader has set the alias, so englishNameView ends up showing getEnglishName().
     */
    private void loadArtistImage() {
        ViewUtils.setText(artistInfo.getName(), nameView);
        ViewUtils.setText(artistInfo.getEnglishName(), englishNameView);
        if (descView != null)
            descView.setContent(artistInfo.getDescription());

        ImageLoader.with(this)
                .load(artistInfo.getImageUrl())
                .apply(requestOptions)
                .into(new ImageLoadListener<BitmapDrawable>() {
                    @Override
                    public void onResourceReady(@NonNull BitmapDrawable data, @Nullable ImageDataSource source) {
                        try {
                            // requireContext() throws once the fragment is no longer attached to a
                            // context; the late image result is then dropped instead of touching
                            // views.
                            requireContext();
                        } catch (Throwable ignore) {
                            return;
                        }
                        ViewUtils.setImageBitmap(data.getBitmap(), avatarView);
                        if (DeviceUtils.isVerticalScreen()) {
                            blurBackground(data.getBitmap());
                        }
                    }
                });
    }


    /**
     * Tries two sources in order, each only while the id is still <= 0: first parseParams on the
     * arguments, then a ready-made ArtistInfo stored under "artistInfo". A failed cast there is
     * ignored and the empty object is kept.
     */
    private void loadArtistInfo(Bundle savedInstanceState) {
        Bundle arg = getArguments();
        if (arg != null) {
            if (artistInfo.getId() <= 0) {
                parseParams(savedInstanceState, arg);
            }
            if (artistInfo.getId() <= 0) {
                try {
                    ArtistInfo info = (ArtistInfo) BundleUtils.getValue(getArguments(), "artistInfo");
                    if (info != null) {
                        artistInfo = info;
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Image options come from the image service; when it returns null, a rounded-corner
        // transform is built using the song-list cover radius.
        requestOptions = ModuleFacade.impl.getImageService().getRequestOptions(KwApp.getInstance(), 0);
        if (requestOptions == null) {
            int roundedCornerRadius = KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
            requestOptions = ImageLoader.options().transform(new RoundCornerOptions(KwApp.getInstance(), roundedCornerRadius)).build();
        }
        // Paired with the detach in onDestroy, so login events reach the fragment for its whole
        // lifetime, not only while its view exists.
        EventBus.getInstance().attach(EventKeys.USER_INFO, userInfoObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().detach(EventKeys.USER_INFO, userInfoObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: the artist id must be known before initViews hands it to the child list
        // and before the presenter requests use it.
        loadArtistInfo(savedInstanceState);
        initViews(view);
        presenter.loadArtistInfo(artistInfo.getId());
        presenter.loadCollectState(artistInfo);
        // The view helper is set up only in the horizontal layout; onPageVisible relies on the
        // null check for the vertical case.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void parseExtraParams(Bundle outState, JSONObject params) {
        super.parseExtraParams(outState, params);
        // Reads the artist id as a string. autoPlay is OR-ed, so once true it stays true, and
        // optInt leaves playPos at 0 when the key is missing.
        artistInfo.setId(params.optString("artistId"));
        autoPlay = autoPlay || params.optBoolean("key_autoS_play");
        playPos = params.optInt("key_play_pos");

    }

    @Override
    protected void initPresenter(Bundle args) {
        super.initPresenter(args);
        // The presenter is attached to this fragment here, so its results come back through the
        // ArtistMusicView callbacks below.
        presenter.attachView(this);
    }

    //刷新收藏icon
    public void refreshCollectIcon() {
        View v = collectView;
        if (collected) {
            if (v instanceof ImageView) {
                ((ImageView) v).setImageDrawable(SkinManager.getInstance().getDrawable(
                        SkinManager.getInstance().isNightMode() ?
                                R.drawable.list_collect_deep : R.drawable.list_collect));
            } else if (v instanceof IconFontTextView) {
                IconFontTextView fontTextView = (IconFontTextView) v;
                fontTextView.setText(getResources().getString(R.string.collected));
                fontTextView.setTextColor(getResources().getColor(R.color.unfavorite));
            }
        } else {
            if (v instanceof ImageView) {
                ((ImageView) v).setImageDrawable(SkinManager.getInstance().getDrawable(
                        SkinManager.getInstance().isNightMode() ?
                                R.drawable.list_uncollect_deep : R.drawable.list_uncollect));
            } else if (v instanceof IconFontTextView) {
                IconFontTextView fontTextView = (IconFontTextView) v;
                fontTextView.setText(getResources().getString(R.string.lyric_like));
                if (SkinManager.getInstance().isNightMode()) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                            R.color.deep_text_c1), fontTextView);
                }
                else {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                            R.color.shallow_text_c1), fontTextView);
                }
            }
        }
    }

    @Override
    protected void updateLoginState(boolean isDeep) {
        super.updateLoginState(isDeep);
        refreshCollectIcon();

        if (isDeep) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(
                    R.color.deep_background), contentLayout);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                    R.color.deep_text_c1), backIcon, englishNameView);

            // The vertical layout tints the header background container, while the horizontal one
            // swaps the root layout's background drawable.
            if (DeviceUtils.isVerticalScreen()) {
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(
                        R.color.background_color_detailpage), headerBgContainer);
            } else {
                ViewUtils.setBackgroundDrawable(SkinManager.getInstance().getDrawable(
                        R.drawable.shape_bg_top_right_deep), rootLayout);
            }

            ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                    R.color.deep_text_c2));

            ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                    R.color.deep_text), nameView);
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(
                    R.color.main_background_color), contentLayout);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                    R.color.shallow_text_c1), backIcon, englishNameView);
            if (DeviceUtils.isVerticalScreen()) {
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(
                        R.color.shallow_background_color_detailpage), headerBgContainer);
            } else {
                ViewUtils.setBackgroundDrawable(SkinManager.getInstance().getDrawable(
                        R.drawable.shape_bg_top_right), rootLayout);
            }
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                    R.color.shallow_text_c2));

            ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                    R.color.shallow_text), nameView);
        }
        if (descView != null)
            descView.setDeepMode(isDeep);

        ModuleFacade.impl.getSkinService().onSkinChanged(this, isDeep);

    }


    @Override
    protected ArtistMusicPresenter createPresenter() {
        return new ArtistMusicPresenter();
    }

    private void refreshHeader() {
        BaseQukuItem item = artistInfo;
        // The null check guards against showArtistInfo being handed null by the presenter.
        if (item == null) return;
        if (descView != null) {
            descView.setContent(item.getDescription());
        }
        ViewUtils.setText(artistInfo.getName(), nameView);
        ViewUtils.setText(artistInfo.getAlias(), englishNameView);

        if (DeviceUtils.isVerticalScreen()) {
            ViewUtils.setImageResource(SkinManager.getInstance().isNightMode() ?
                            R.drawable.music_list_header_bg_deep : R.drawable.music_list_header_bg,
                    headerBgView);
            ((TextView) albumTitleView).setText(artistInfo.getName());
        }
        loadArtistImage();
    }

    @Override
    public void showArtistInfo(ArtistInfo info) {
        // Replacing the reference means later collect-state reloads and collect events use the
        // fully loaded artist.
        artistInfo = info;
        refreshHeader();
    }

    @Override
    public void onArtistInfoEmpty() {

    }

    @Override
    public void onCollectResult(boolean isSuccess) {
        // Re-enabled on both success and failure, so the user can retry after a failed request.
        collectEnabled = true;
        if (isSuccess) {
            collected = true;
            refreshCollectIcon();
            ToastUtil.show(getString(R.string.favorite_success_tips));

            // Observers of QUKU_ITEM are told asynchronously that this artist is now collected
            // (true); the uncollect path sends false.
            EventBus.getInstance().asyncNotify(ObserverKeys.QUKU_ITEM, new EventBus.EventCallback<QukuItemListener>() {
                @Override
                public void call() {
                    ob.onQukuItemPlay(
                            artistInfo,
                            true);
                }
            });
        } else {
            ToastUtil.show(getString(R.string.favorite_fail_tips));
        }
    }

    @Override
    public void onUncollectResult(boolean isSuccess) {
        collectEnabled = true;
        if (isSuccess) {
            collected = false;
            refreshCollectIcon();
            ToastUtil.show(getString(R.string.unfavorite_success_tips));
            EventBus.getInstance().asyncNotify(ObserverKeys.QUKU_ITEM, new EventBus.EventCallback<QukuItemListener>() {
                @Override
                public void call() {
                    ob.onQukuItemPlay(
                            artistInfo,
                            false
                    );
                }
            });
        } else {
            ToastUtil.show(getString(R.string.unfavorite_fail_tips));
        }
    }

    @Override
    public void onArtistInfoFailed(int errorCode) {

    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        if (getViewHelper() != null)
            getViewHelper().updatePlayList();
    }

    @Override
    public void onCollectState(CollectState collect) {
        // A null state only unlocks the toggle and leaves the icon unchanged.
        if (collect == null) {
            collectEnabled = true;
            return;
        }
        // Only the exact status "未收藏" (not collected) counts as uncollected; any other status,
        // including null, marks the artist as collected.
        if ("未收藏".equals(collect.getStatus())) {
            collected = false;
        } else {
            collected = true;
        }
        refreshCollectIcon();
        collectEnabled = true;
    }

    @Override
    public void onCollectStateFailed(int errorCode) {

    }

    private void blurBackground(Bitmap bitmap) {
        // Blurs with radius 30 through the native routine. If it returns null, the Java
        // FastBlurProcessor does the same blur instead.
        Bitmap blur = NativeBlurProcess.blur(bitmap, 30);
        ViewUtils.setImageBitmap(blur == null ? new FastBlurProcessor().blur(bitmap, 30f) : blur,
                headerBgView);
    }

    //用户登录状态监听
    private EmptyUserListener userInfoObserver = new EmptyUserListener() {

        @Override
        public void onLoginResult(boolean success, String message, String code) {
            super.onLoginResult(success, message, code);
            Logger.log("ArtistMusicFragment-onLogin",
                    "ArtistMusicFragment-IUserInfoMgrObserver_OnLogin");
            presenter.loadCollectState(artistInfo);
        }

        @Override
        public void onAdError(boolean isSuccess, String message, int code) {
            super.onAdError(isSuccess, message, code);
            presenter.loadCollectState(artistInfo);
        }
    };

    /**
     * The header content fades out as the title fades in. For example, progress 0.25 gives the
     * root layout alpha 0.75 and the title alpha 0.25.
     */
    private class AppBarOffsetListener extends OffsetChangedListener {
        @Override
        public void onCollapseChanged(int state, int verticalOffset, float progress) {
            if (rootLayout != null) {
                rootLayout.setAlpha(1 - progress);
            }
            if (albumTitleView != null) {
                albumTitleView.setAlpha(progress);
            }
        }
    }
}
