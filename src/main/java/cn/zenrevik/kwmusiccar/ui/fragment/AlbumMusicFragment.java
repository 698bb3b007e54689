/*
 * Renders an album detail page. It settles the album from the arguments or parsed params, asks an
 * AlbumPresenter to load the album, pay info, collect status and artists, and fills the header
 * from the AlbumView callbacks the presenter makes. The song list itself is a child
 * AlbumMusicDetailFragment placed in R.id.fragment_music, which receives the album and play
 * options as arguments. The collect button is gated by the collectReady flag, which status and
 * result callbacks set back to true, and successful changes are broadcast on the event bus. Login
 * and share-result listeners registered in onCreate are removed in onDestroy, colours follow night
 * mode, and tablets get their own layout with a collapsing header and a blurred cover background.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import app.ui.PayVipCountView;

import presenters.AlbumPresenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.player.event.EmptyUserListener;

import tracking.PageTracker;

import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.log.sevicelevel.bean.PageLogExt;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.uilib.ScrollExpandTextView;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ClickUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.ImmerseStatusBarFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.view.DetailPageCollapsingLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.ui.view.MarqueeTextView;

import com.enrique.stackblur.NativeBlurProcess;
import com.google.android.material.appbar.AppBarLayout;

import app.activity.ArtistClickHelper;
import app.activity.PaySwitchUtil;
import app.activity.ToastUtil;

import java.net.URLEncoder;
import java.util.List;

import app.player.QukuItemListener;
import app.player.ShareResultListener;

import blur.FastBlurProcessor;

import navigation.BundleUtils;
import navigation.NavManager;

import listener.OffsetChangedListener;

import org.json.JSONObject;

import beans.CollectInfo;
import app.playback.state.CollectState;

import messaging.CoreEventKeys;
import event.EventBus;

import event.EventKeys;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import imagetarget.ImageDataSource;
import imagetarget.ImageLoadListener;

import contracts.AlbumView;

import app.skin.SkinManager;

import app.delegate.ModuleFacade;

import userinfo.UserInfoHelper;

import logging.Logger;

import stats.StatisticsReporter;

/**
 * Serves both as the view the presenter drives and as the click listener for the digital-album
 * button and the pay text, which are routed through onClick.
 */
public class AlbumMusicFragment extends ImmerseStatusBarFragment<AlbumView, AlbumPresenter> implements AlbumView, View.OnClickListener {
    /**
     * Can be an ImageView or an IconFontTextView depending on the layout, so refreshCollectIcon
     * checks the runtime type before choosing a drawable or a text and colour.
     */
    private View collectIcon;
    private MarqueeTextView nameText;
    private IconFontTextView backIcon;
    private View contentView;
    private ImageView headImage, artistImage;

    private RelativeLayout payInfoLayout;
    private AutoSplitTextView soldNumText;
    private ImageView numAlbumButton;
    private TextView payText;
    private LinearLayout artistLayout;
    private AutoSplitTextView albumArtistText;
    private IconFontTextView moreArtistText;
    /**
     * Built from the album's artist fields in onAlbumLoaded and null before that; showArtist hides
     * the artist row while it is null.
     */
    private ArtistInfo artistInfo;

    /**
     * Found only on tablet layouts that contain the collapsing toolbar, so applyBlurBackground
     * returns early when it is null.
     */
    private ImageView headerBgImage;
    private RelativeLayout backgroundLayout;
    private ScrollExpandTextView descText;
    private AppBarLayout appBarLayout;
    /**
     * titleView is looked up only on tablets and is faded in by AppBarOffsetListener as the header
     * collapses; headerBgView is recoloured by updateLoginState.
     */
    private View titleView, headerBgView, albumBgView;
    private KwRequestOptions loadingOptions;
    /**
     * Despite its name this only adds a rounded-corner transform for the cover; the actual blur is
     * done afterwards in applyBlurBackground.
     */
    private KwRequestOptions blurOptions;

    /**
     * Starts as an empty object so getters and the setters in parseExtraParams always have a
     * target; readArguments and onAlbumLoaded replace it.
     */
    private AlbumInfo albumInfo = new AlbumInfo();
    /**
     * Drives which collect icon is shown; it changes only on a successful favorite or unfavorite
     * result or on a non-null collect status.
     */
    private boolean isCollected;
    /**
     * Stays false until the presenter reports a status or a result; the click handler clears it
     * before each request, so a second tap in flight shows a wait toast instead of sending another
     * request.
     */
    private boolean collectReady;
    private boolean autoPlay;//数字专辑自动播放
    /**
     * Passed to the child list fragment under the "key_album_id" key.
     */
    private int playPos;//数字专辑的播放位置
    /**
     * A value of 1 makes getSourceType build a fixed statistics path instead of using the
     * inherited one.
     */
    private int fromPage;//1列表页跳转，-1默认
    /**
     * The last pay info from onCollectInfoLoaded, kept so a cancelled share can restore the pay
     * layout.
     */
    private CollectInfo collectState;
    /**
     * Created in onViewCreated; notifyPlayer shows a count on it only while the pay info layout is
     * hidden.
     */
    private PayVipCountView bottomBarHelper;
    /**
     * Created on the first tap on the artist row and reused afterwards.
     */
    private ArtistClickHelper albumMenu;
    /**
     * Registered for SHARE_RESULT in onCreate and unregistered in onDestroy.
     */
    private ShareResultListener uiListener = new ShareResultListener() {

        @Override
        public void onShareCount(int count) {
            notifyPlayer(count);
        }

        @Override
        public void onShareCancel() {
            // Null until the presenter has delivered pay info, in which case there is nothing to
            // restore.
            if (collectState != null) {
                updatePayInfo(collectState);
            }
        }
    };

    /**
     * Chooses the layout by device type and builds both image option sets once per instance.
     */
    public AlbumMusicFragment() {
        if (DeviceUtils.isTablet()) {
            setContentLayoutId(R.layout.fragment_album_music_vertical);
        } else {
            setContentLayoutId(R.layout.fragment_album_music);
        }

        loadingOptions = ImageLoader.defaultOptions().override(-1)
                .placeholder(R.drawable.aritst_loading).error(R.drawable.aritst_loading)
                .build();
        // The dimension is read through the application instance because the constructor runs
        // before the fragment has a context of its own.
        int mCornerRadius = KwApp.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        blurOptions = ImageLoader.defaultOptions()
                .transformOptions()
                .transform(new RoundCornerOptions(KwApp.getInstance(), mCornerRadius));
    }

    /**
     * Shows or hides the pay block. A count of 0 hides it, and so does the case where neither SVip
     * nor digital-album sales are supported. For example, count 5 on a digital album with SVip on
     * and digital sales off leaves the layout and button visible but hides the pay text. A
     * non-digital album with digital sales off hides the whole layout. A null argument leaves
     * every view unchanged.
     */
    private void updatePayInfo(CollectInfo collectInfo) {
        if (collectInfo != null) {
            if (collectInfo.getCount() == 0) {
                payInfoLayout.setVisibility(View.GONE);
            } else {
                if (!PaySwitchUtil.getInstance().isSupportsSVip() &&
                        !PaySwitchUtil.getInstance().isSupportsDigestAlbum()) {
                    payInfoLayout.setVisibility(View.GONE);
                    return;
                }
                payInfoLayout.setVisibility(View.VISIBLE);
                if (collectInfo.isDigital() && PaySwitchUtil.getInstance().isSupportsSVip()) {
                    numAlbumButton.setVisibility(View.VISIBLE);
                    if (!PaySwitchUtil.getInstance().isSupportsDigestAlbum()) {
                        payText.setVisibility(View.GONE);
                    }
                } else {
                    numAlbumButton.setVisibility(View.GONE);
                    if (!PaySwitchUtil.getInstance().isSupportsDigestAlbum()) {
                        payInfoLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Binds the share count to the bottom bar only when the pay info layout exists and is GONE. In
     * every other case, including before the views are bound, it hides the bar.
     */
    private void notifyPlayer(int count) {
        if (payInfoLayout != null && payInfoLayout.getVisibility() == View.GONE &&
                bottomBarHelper != null) {
            bottomBarHelper.bindCount(count);
            return;
        }
        if (bottomBarHelper != null) {
            bottomBarHelper.hide();
        }
    }

    private void showAlbumMenu() {
        if (albumMenu == null) {
            albumMenu = new ArtistClickHelper(this);
        }
        albumMenu.onAlbumClick(albumInfo);
    }

    @Override
    public void onSoldCountChanged(int count) {
    }

    /**
     * Must run after readArguments, because it shows albumInfo's name and copies albumInfo,
     * autoPlay, playPos and fromPage into the child fragment's arguments.
     */
    private void initViews(View root) {
        soldNumText = root.findViewById(R.id.tv_sold_num);
        payInfoLayout = root.findViewById(R.id.rl_pay_info);
        numAlbumButton = root.findViewById(R.id.img_num_album_btn);
        numAlbumButton.setOnClickListener(this);
        payText = root.findViewById(R.id.text_pay);
        payText.setOnClickListener(this);
        moreArtistText = root.findViewById(R.id.tv_more_artist);
        contentView = root.findViewById(R.id.ll_content);
        backgroundLayout = root.findViewById(R.id.rl);
        backIcon = root.findViewById(R.id.tv_icon_back);
        albumBgView = root.findViewById(R.id.album_bg);
        headImage = root.findViewById(R.id.img_head);
        artistImage = root.findViewById(R.id.img_artist);
        nameText = root.findViewById(R.id.text_name);
        albumArtistText = root.findViewById(R.id.tv_album_artist);
        descText = root.findViewById(R.id.text_desc);
        // The description view is absent from one of the layouts, so every use of it is
        // null-checked.
        if (descText != null) {
            descText.setVisibility(View.VISIBLE);
            descText.setOnExpandClick(v -> showAlbumDescDialog(v));
        }
        artistLayout = root.findViewById(R.id.ll_artist);

        collectIcon = root.findViewById(R.id.iv_collect);
        ModuleFacade.impl.bindCollectView(collectIcon);
        collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: network first, then login (which opens the login dialog
                // when an activity is active), then readiness.
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.postToastForced(getString(R.string.network_error));
                    return;
                }
                if (!UserInfoHelper.isLoggedIn()) {
                    MainActivity mainActivity = MainActivity.getActiveInstance();
                    if (mainActivity != null) {
                        DialogUtils.showLoginDialog(mainActivity);
                    }
                    return;
                }
                if (collectReady) {
                    // Cleared before the request; onFavoriteResult, onUnfavoriteResult or
                    // onCollectStatus set it back to true.
                    collectReady = false;
                    int optType = 1;//1为收藏，2为取消收藏，默认：1
                    // A shown state of collected sends 2, so a tap always asks for the opposite of
                    // what the icon displays.
                    if (isCollected) {
                        optType = 2;
                    }
                    presenter.collect(albumInfo, optType);
                } else {
                    ToastUtil.postToastForced(getString(R.string.search_collect_status));
                }
            }
        });

        ViewUtils.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlbumMenu();
            }
        }, artistLayout);

        ViewUtils.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavManager.popBackStack();
            }
        }, backIcon);
        // The name may still be empty here when only an id was passed; onAlbumLoaded and
        // showAlbumName set it again later.
        ViewUtils.setText(albumInfo.getName(), nameText);
        // Tablet-only header parts; the app bar listener and the header background exist only when
        // the layout has the collapsing toolbar.
        if (DeviceUtils.isTablet()) {
            titleView = root.findViewById(R.id.text_title);
            ViewUtils.setText(albumInfo.getName(), (TextView) titleView);
            DetailPageCollapsingLayout collapsingToolbarLayout = root.findViewById(R.id.toolbarLayout);
            if (collapsingToolbarLayout != null) {
                appBarLayout = root.findViewById(R.id.appbar);
                appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener());
                headerBgView = root.findViewById(R.id.header_bg);
                headerBgImage = root.findViewById(R.id.iv_header_bg);
                headerBgImage.setBackgroundResource(SkinManager.getInstance().isNightMode() ? R.drawable.music_list_header_bg_deep : R.drawable.music_list_header_bg);
            }
        }
        // replace swaps out any fragment already in the container, so a recreated view does not
        // stack a second list fragment.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = new AlbumMusicDetailFragment();
        Bundle bundle = BaseKuwoFragment.createArguments(getPageName(), getSourceType());
        // The same source type is stored again under "keyPagePath" next to the default page
        // arguments.
        bundle.putSerializable("keyPagePath", getSourceType());
        bundle.putSerializable("key_songlist_info", albumInfo);
        bundle.putBoolean("key_album_autoplay", autoPlay);
        bundle.putInt("key_album_id", playPos);
        bundle.putInt("key_from_page", fromPage);
        fragment.setArguments(bundle);
        transaction.replace(R.id.fragment_music, fragment).commit();
        // Applies the current day or night colours once all views are bound.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }


    /**
     * Builds a content URI with the parameter appended and navigates to it; the single-argument
     * URLEncoder.encode uses the platform default charset, and any exception is printed and
     * swallowed.
     */
    public static void launchContentUri(String param) {
        try {
            NavManager.navigateToUri(Uri.parse("content://cn.zenrevik.kwmusiccar.ui.fragment.albumMusicFragment/" + URLEncoder.encode(param)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the collected or uncollected look from isCollected and night mode. An ImageView gets a
     * drawable, an IconFontTextView gets a text and colour, and any other view type is left as it
     * is.
     */
    public void refreshCollectIcon() {
        View collectionButton = collectIcon;
        boolean collected = isCollected;//专辑是否收藏
        if (collected) {
            if (collectionButton instanceof ImageView) {
                ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(SkinManager.getInstance().isNightMode() ? R.drawable.list_collect_deep : R.drawable.list_collect), (ImageView) collectionButton);
            } else if (collectionButton instanceof IconFontTextView) {
                ViewUtils.setTextRes(R.string.collected, (IconFontTextView) collectionButton);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.unfavorite), (IconFontTextView) collectionButton);
            }
        } else {
            if (collectionButton instanceof ImageView) {
                ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(SkinManager.getInstance().isNightMode() ? R.drawable.list_uncollect_deep : R.drawable.list_uncollect), (ImageView) collectionButton);
            } else if (collectionButton instanceof IconFontTextView) {
                ViewUtils.setTextRes(R.string.lyric_like, (IconFontTextView) collectionButton);
                if (SkinManager.getInstance().isNightMode()) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), (IconFontTextView) collectionButton);
                } else {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), (IconFontTextView) collectionButton);
                }
            }
        }
    }

    @Override
    protected void updateLoginState(boolean nightMode) {
        super.updateLoginState(nightMode);
        refreshCollectIcon();
        if (bottomBarHelper != null) {
            bottomBarHelper.applyTheme(nightMode);
        }
        if (nightMode) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), contentView);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), backIcon, nameText);
            if (DeviceUtils.isTablet()) {
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.background_color_detailpage), headerBgView);
            } else {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_top_right_deep), backgroundLayout);
            }
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c3), albumArtistText, moreArtistText);
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), contentView);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), backIcon, nameText);
            if (DeviceUtils.isTablet()) {
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.shallow_background_color_detailpage), headerBgView);
            } else {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_top_right), backgroundLayout);
            }
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c3), albumArtistText, moreArtistText);
        }
        if (descText != null) {
            descText.applyTheme(nightMode);
        }
        // Lets the collect manager restyle its view for the same mode.
        ModuleFacade.impl.getCollectManager().setCollectState(this, nightMode);
    }

    /*
     *监听登录状态，改变专辑收藏状态
     */
    private EmptyUserListener loginObserver = new EmptyUserListener() {

        // Reloads the collect status after any login result, whether or not the login succeeded,
        // so the icon matches the account now signed in.
        @Override
        public void onLoginResult(boolean success, String message, String code) {
            super.onLoginResult(success, message, code);
            Logger.d("AlbumMusicFragment-onLogin", "AlbumMusicFragment-IUserInfoMgrObserver_OnLogin");
            presenter.loadCollectStatus(albumInfo);
        }

        @Override
        public void onAdError(boolean success, String message, int errType) {
            super.onAdError(success, message, errType);
            presenter.loadCollectStatus(albumInfo);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(CoreEventKeys.LOGIN, loginObserver);
        EventBus.getInstance().unregister(EventKeys.SHARE_RESULT, uiListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    /**
     * Opens a dialog with the album name and trimmed description, but only when
     * ClickUtils.isFastClick() returns true.
     */
    private void showAlbumDescDialog(View v) {
        if (ClickUtils.isFastClick()) {
            String title = albumInfo.getName();
            String desc = albumInfo.getDesc();
            DialogUtils.showLongTextDialog(getContext(), title, desc.trim(), getString(R.string.dialog_close), null);
        }
    }

    /**
     * Loads the artist image whenever artist info exists; the description, cover and sold count
     * are bound only for an album with an id above 0.
     */
    private void bindAlbumInfo() {
        if (artistInfo != null && artistImage != null) {
            ImageLoader.with(this).load(artistInfo.getPic()).apply(loadingOptions).intoView(artistImage);
        }
        if (albumInfo != null && albumInfo.getId() > 0) {
            if (descText != null) {
                String desc = albumInfo.getDesc();
                descText.setText(desc);
                if (TextUtils.isEmpty(desc)) {
                    // INVISIBLE rather than GONE keeps the description's space in the layout when
                    // the text is empty.
                    descText.setVisibility(View.INVISIBLE);
                } else {
                    descText.setVisibility(View.VISIBLE);
                }
            }
            ImageLoader.with(this).load(albumInfo.getPic()).apply(blurOptions)
                    .into(new ImageLoadListener<BitmapDrawable>() {
                        @Override
                        public void onResourceReady(@NonNull BitmapDrawable resource, @Nullable ImageDataSource dataSource) {
                            // requireContext throws when the fragment is no longer attached, so a
                            // cover that arrives late is dropped instead of touching a detached
                            // page.
                            try {
                                requireContext();
                            } catch (Throwable e) {
                                return;
                            }
                            ViewUtils.setImageBitmap(resource.getBitmap(), headImage);
                            ViewUtils.setVisibility(View.VISIBLE, albumBgView);
                            if (DeviceUtils.isTablet()) {
                                // On tablets the same cover bitmap is also blurred into the header
                                // background.
                                applyBlurBackground(resource.getBitmap());
                            }
                        }
                    });
            ViewUtils.setText("已售" + albumInfo.getSoldCount() + "张", soldNumText);
        }
    }

    @Override
    protected void parseExtraParams(Bundle savedInstanceState, JSONObject params) {
        super.parseExtraParams(savedInstanceState, params);
        String album_id = params.optString("key_album_id");
        String id_name = params.optString("key_album_name");
        fromPage = params.optInt("key_from_page", -1);
        albumInfo.setId(album_id);
        albumInfo.setName(id_name);
        playPos = params.optInt("key_play_pos");
        if (TextUtils.isEmpty(id_name)) {
            requestAlbumInfo(album_id);
        }
        if (savedInstanceState == null) {
            // The OR keeps a true value already set elsewhere; after a restore autoPlay is forced
            // false so recreating the page does not start playback again.
            autoPlay = autoPlay || params.optBoolean("key_album_autoplay");
        } else {
            autoPlay = false;
        }
    }

    /**
     * Resolves the album through a fallback chain: "key_songlist_info", then "album" when that is
     * missing or its id is 0 or below, then the raw parameters. Without arguments the initial
     * empty album stays in place.
     */
    private void readArguments(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("key_songlist_info")) {
                albumInfo = (AlbumInfo) BundleUtils.getValue(getArguments(), "key_songlist_info");
            }
            if (savedInstanceState == null) {
                autoPlay = args.getBoolean("autoPlay", false);
            } else {
                autoPlay = false;
            }
            if (albumInfo == null || albumInfo.getId() <= 0) {
                albumInfo = (AlbumInfo) BundleUtils.getValue(getArguments(), "album");
            }
            if (albumInfo == null || albumInfo.getId() <= 0) {
                // parseExtraParams writes the id and name into the current albumInfo, so an empty
                // object must be in place before the params are parsed.
                if (albumInfo == null) {
                    albumInfo = new AlbumInfo();
                }
                parseParams(savedInstanceState, args);
            }
            if (albumInfo == null) {
                albumInfo = new AlbumInfo();
            }
        }
    }

    @Override
    public void onAlbumLoaded(AlbumInfo album) {
        albumInfo = album;
        ArtistInfo artistInfo = new ArtistInfo();
        artistInfo.setId(String.valueOf(album.getArtistId()));
        artistInfo.setPic(album.getArtistPic());
        artistInfo.setName(album.getArtistName());
        this.artistInfo = artistInfo;
        ViewUtils.setText(album.getName(), nameText);
        if (DeviceUtils.isTablet()) {
            ViewUtils.setText(album.getName(), (TextView) titleView);
        }
        bindAlbumInfo();
    }

    @Override
    public void showAlbumName(AlbumInfo albumInfo) {
        if (albumInfo != null) {
            ViewUtils.setText(albumInfo.getName(), nameText);
        }
    }

    /**
     * Does nothing without a presenter or with an empty id.
     */
    private void requestAlbumInfo(String id) {
        if (presenter != null) {
            if (!TextUtils.isEmpty(id)) {
                presenter.fetchAlbumInfo(id);
            }
        }
    }

    /**
     * Blurs with radius 30 through the native blur; when that returns null, the Java
     * FastBlurProcessor is tried with the same radius.
     */
    private void applyBlurBackground(Bitmap resource) {
        if (headerBgImage == null) {
            return;
        }
        Bitmap blurBitmap = NativeBlurProcess.blur(resource, 30);
        if (blurBitmap == null) {
            blurBitmap = new FastBlurProcessor().blur(resource, 30);
        }
        ViewUtils.setImageBitmap(blurBitmap, headerBgImage);
    }


    @Override
    protected void reportPageIn() {
        PageTracker.track(getPageType());
        if (!TextUtils.isEmpty(getPageName())) {
            String pagePath = null;
            final SourceType sourceType = getSourceType();
            if (sourceType != null) {
                pagePath = sourceType.generatePath(true) + "->" + "专辑详情页";
            }
            StatisticsReporter.logPage(PageLogExt.LogType.PageIn,
                    pagePath,
                    getPageType(), "", "", -1,
                    getSchemeKey());
            StatisticsReporter.setSourcePath(pagePath);
        }
        // Stores the start time that reportPageOut subtracts to get the visit duration.
        StatisticsReporter.recordStartTime(startTime = SystemClock.elapsedRealtime());
    }

    @Override
    public void hidePayInfo(int count) {
        payInfoLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadEmpty() {

    }

    @Override
    public void onLoadError(int code, String msg) {

    }

    @Override
    public void onArtistsLoaded(String artists) {
        Logger.info("AlbumMusicFragment", "onLoadAlbumArtistsSuccess !");
        ViewUtils.setVisibility(View.VISIBLE, artistLayout);
        ViewUtils.setText(artists, albumArtistText);
    }

    @Override
    public void onFavoriteResult(final boolean success) {
        collectReady = true;
        //收藏
        if (success) {
            isCollected = true;
            refreshCollectIcon();
            ToastUtil.postToastForced(getString(R.string.favorite_success_tips));
            EventBus.getInstance().post(EventKeys.ALBUM_COLLECT_STATUS, new EventBus.EventCallback<QukuItemListener>() {
                @Override
                public void call() {
                    ob.onQukuItemPlay(albumInfo, true);
                }
            });
        } else {
            ToastUtil.postToastForced(getString(R.string.favorite_fail_tips));
        }

    }

    @Override
    public void onUnfavoriteResult(final boolean success) {
        collectReady = true;
        //取消收藏
        if (success) {
            isCollected = false;
            refreshCollectIcon();
            ToastUtil.postToastForced(getString(R.string.unfavorite_success_tips));
            EventBus.getInstance().post(EventKeys.ALBUM_COLLECT_STATUS, new EventBus.EventCallback<QukuItemListener>() {
                @Override
                public void call() {
                    ob.onQukuItemPlay(albumInfo, false);
                }
            });
        } else {
            ToastUtil.postToastForced(getString(R.string.unfavorite_fail_tips));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_num_album_btn:
                ChargeUtils.openVipPageFrom(MainActivity.getActiveInstance(), "svipcontent_digitalalbum_play", false);
                break;
            case R.id.text_pay:
                ChargeUtils.openCharge(MainActivity.getActiveInstance(), albumInfo);
                break;
        }
    }

    @Override
    public void showArtist(int size) {
        if (artistInfo != null) {
            ViewUtils.setVisibility(View.VISIBLE, artistLayout);
            if (artistImage != null) {
                ImageLoader.with(this).load(artistInfo.getPic()).apply(loadingOptions).intoView(artistImage);
            }
            ViewUtils.setText(artistInfo.getName(), albumArtistText);
        } else {
            ViewUtils.setVisibility(View.GONE, artistLayout);
        }
    }

    @Override
    protected void reportPageOut() {
        if (!TextUtils.isEmpty(getPageName())) {
            String pagePath = null;
            final SourceType sourceType = getSourceType();
            if (sourceType != null) {
                pagePath = sourceType.generatePath(true) + "->" + "专辑详情页";
            }
            final String pageType = getPageType();
            final long duration = SystemClock.elapsedRealtime() - startTime;
            StatisticsReporter.logPage(PageLogExt.LogType.PageOut,
                    pagePath, pageType, "", "", duration,
                    getSchemeKey());
        }
        StatisticsReporter.setSourcePath(null);
    }

    /**
     * Cross-fades the header as the app bar collapses: a percentage of 0.25 gives the background
     * alpha 0.75 and the title alpha 0.25.
     */
    private class AppBarOffsetListener extends OffsetChangedListener {

        @Override
        public void onCollapseChanged(int state, int verticalOffset, float percentage) {
            if (backgroundLayout != null) {
                backgroundLayout.setAlpha(1 - percentage);
            }
            if (titleView != null) {
                titleView.setAlpha(percentage);
            }
        }
    }

    @Override
    public String getPageType() {
        return "AlbumDetail";
    }

    @NonNull
    @Override
    protected AlbumPresenter createPresenter() {
        return new AlbumPresenter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomBarHelper = new PayVipCountView(view, "ALBUM");
        presenter.attachView(this);
        //解析参数
        readArguments(savedInstanceState);
        //更新专辑UI信息
        presenter.loadAlbum(albumInfo);
        initViews(view);
        //加载收费信息(分为SVip数字专辑和一般付费专辑)
        presenter.loadPayInfo(albumInfo);
        if (UserInfoHelper.isLoggedIn()) {
            presenter.loadCollectStatus(albumInfo);
        }
        presenter.loadArtists(albumInfo.getId());
        if (!DeviceUtils.isTablet()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(CoreEventKeys.LOGIN, loginObserver);
        EventBus.getInstance().register(EventKeys.SHARE_RESULT, uiListener);
    }

    @Override
    protected SourceType getSourceType() {
        if (fromPage == 1) {
            sourceType = new SourceType(SourceType.ROOT);
            sourceType.appendChild("曲库");
            sourceType.appendChild("数字专辑");
            sourceType.appendChild(SourceType.makeNoEmptyStr(albumInfo == null ? "" : albumInfo.getName()));
        } else {
            sourceType = super.getSourceType();
        }
        return sourceType;
    }

    @Override
    public void onCollectInfoLoaded(CollectInfo collectState, List<AlbumInfo> infoList) {
        this.collectState = collectState;
        updatePayInfo(collectState);
    }

    @Override
    public void onCollectStatus(CollectState state) {
        if (state == null) {
            collectReady = true;
            return;//状态刷新不成功，忽略
        }
        if ("未收藏".equals(state.getName())) {
            isCollected = false;
        } else {
            isCollected = true;
        }
        refreshCollectIcon();
        collectReady = true;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (getViewHelper() != null) {
            getViewHelper().updatePlayList();
        }
    }
}
