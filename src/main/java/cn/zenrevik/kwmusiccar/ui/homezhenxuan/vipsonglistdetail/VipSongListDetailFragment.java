/*
 * Shows the detail page of one song list: a header with cover, name and back button above a child
 * BaseMusicListFragment that lists its songs. onCreate reads the song list from the "songlist"
 * argument, and onViewCreated then builds the views from it. On vertical screens the header
 * collapses inside an AppBarLayout, fading the header out and a title in, and the cover is blurred
 * into the header background. Page entry and exit are logged with a title built from the source
 * path and type name, and with a duration measured from startTime.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.vipsonglistdetail;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import tracking.PageTracker;

import listener.OffsetChangedListener;

import mvp.BaseView;

import blur.FastBlurProcessor;

import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.log.sevicelevel.bean.PageLogExt;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.ImmerseStatusBarFragment;
import cn.zenrevik.kwmusiccar.ui.bean.MusicListPreferences;
import cn.zenrevik.kwmusiccar.ui.fragment.BaseMusicListFragment;
import cn.zenrevik.statistics.SourceType;

import com.enrique.stackblur.NativeBlurProcess;
import com.google.android.material.appbar.AppBarLayout;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import imagetarget.ImageDataSource;
import imagetarget.ImageLoadListener;

import app.delegate.ModuleFacade;

import navigation.BundleUtils;
import navigation.NavManager;

import stats.StatisticsReporter;

import app.skin.SkinManager;

public class VipSongListDetailFragment extends ImmerseStatusBarFragment<Object, VipSongListDetailPresenter> implements BaseView {

    private final static String TAG = VipSongListDetailFragment.class.getSimpleName();
    private ImageView headImage;
    private ImageView headBgImage;
    private AutoSplitTextView nameText;
    private IconFontTextView backIcon;
    private KwRequestOptions requestOptions;
    private SongListInfo songListInfo;
    private View contentView;
    private RelativeLayout rootLayout;
    private AppBarLayout appBarLayout;
    private View headerBgView;
    private View titleView;


    /**
     * The layout is fixed at construction by orientation; only the vertical one is searched for
     * appbar, header_bg and iv_header_bg.
     */
    public VipSongListDetailFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setContentLayoutId(cn.zenrevik.kwmusiccarfxxxxxxx.R.layout.fragment_vip_songlist_detail_music_vertical);
        } else {
            setContentLayoutId(cn.zenrevik.kwmusiccarfxxxxxxx.R.layout.fragment_vip_songlist_detail_music);
        }
    }

    /**
     * Depends on songListInfo from onCreate; when it is null the name, cover and title are left
     * unset.
     */
    private void initViews(View v) {
        rootLayout = v.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.rl);
        contentView = v.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.ll_content);
        backIcon = v.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.tv_icon_back);
        ViewUtils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavManager.popBackStack();
            }
        }, backIcon);
        // INVISIBLE hides the collect icon while keeping its space in the layout.
        ViewUtils.setVisibility(View.INVISIBLE, v.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.iv_collect));
        headImage = v.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.img_head);
        nameText = v.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.text_name);

        if (songListInfo != null) {
            ViewUtils.setText(songListInfo.getName(), nameText);
            String url;
            // Prefers the big image URL and falls back to the normal one when it is empty.
            if (StringUtils.isEmpty(songListInfo.getBigImageUrl())) {
                url = songListInfo.getImageUrl();
            } else {
                url = songListInfo.getBigImageUrl();
            }
            ImageLoader.with(this).load(url).apply(requestOptions).intoTarget(new ImageLoadListener<BitmapDrawable>() {
                @Override
                public void onResourceReady(@NonNull BitmapDrawable resource, @Nullable ImageDataSource dataSource) {
                    try {
                        requireContext();
                    } catch (Throwable e) {
                    }
                    ViewUtils.setImageBitmap(resource.getBitmap(), headImage);
                    // The blurred background is drawn only on vertical screens, the only layout
                    // where headBgImage is looked up.
                    if (DeviceUtils.isVerticalScreen()) {
                        applyBlurBackground(resource.getBitmap());
                    }
                }
            });
        }

        if (DeviceUtils.isVerticalScreen()) {
            titleView = v.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.text_title);
            if (songListInfo != null) {
                ViewUtils.setText(songListInfo.getName(), (TextView) titleView);
            }
            appBarLayout = v.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.appbar);
            if (appBarLayout != null) {
                appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener());
                headerBgView = v.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.header_bg);
                headBgImage = v.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.iv_header_bg);
                // This background stays beneath the blurred bitmap that applyBlurBackground later
                // sets as the image.
                headBgImage.setBackgroundResource(cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.music_list_header_bg_deep);
            }
        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        // The tag lookup keeps a second list fragment from being added when the child fragment
        // manager already holds one, such as after recreation.
        if (childFragmentManager.findFragmentByTag(BaseMusicListFragment.class.getSimpleName()) == null) {
            FragmentTransaction ft = childFragmentManager.beginTransaction();
            BaseMusicListFragment musicListFragment = new BaseMusicListFragment();
            // The child gets this page's name and source, the song list under "keyInfo", and
            // display settings under "KEY_ARGS".
            Bundle arguments = BaseKuwoFragment.createArguments(this.getPageName(), this.getSourceType());
            arguments.putSerializable("keyInfo", songListInfo);
            arguments.putParcelable("KEY_ARGS", new MusicListPreferences()
                    .setShowDivider(false)
                    .setAllowEdit(true)
                    .setShowCount(true));
            musicListFragment.setArguments(arguments);
            ft.replace(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.fragment_music, musicListFragment, BaseMusicListFragment.class.getSimpleName()).commit();
        }

        // Applies the current night or day colors once all views have been found.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    /**
     * Blurs with radius 30 through the native routine and falls back to FastBlurProcessor with the
     * same radius when that returns null.
     */
    private void applyBlurBackground(Bitmap source) {
        Bitmap blurredBitmap = NativeBlurProcess.blur(source, 30);
        if (blurredBitmap == null) {
            blurredBitmap = new FastBlurProcessor().blur(source, 30f);
        }
        ViewUtils.setImageBitmap(blurredBitmap, headBgImage);
    }

    /**
     * Fades the header and title in opposite directions: a ratio of 0.25 gives the header layout
     * alpha 0.75 and the title alpha 0.25.
     */
    private class AppBarOffsetListener extends OffsetChangedListener {
        @Override
        public void onCollapseChanged(int state, int verticalOffset, float ratio) {
            if (rootLayout != null)
                rootLayout.setAlpha(1 - ratio);

            if (titleView != null)
                titleView.setAlpha(ratio);
        }
    }

    @Override
    public String getPageType() {
        return "MusicListDetail";
    }

    /**
     * Logs only when a page name exists and assumes songListInfo is set. The title is the source
     * path, then "->", then the type name with a detail suffix, or a generic song-list detail
     * suffix when the type name is empty.
     */
    @Override
    protected void reportPageIn() {
        PageTracker.onPageShow(this.getPageType());
        if (!TextUtils.isEmpty(getPageName())) {
            String fromSource = null;
            SourceType sourceType = getSourceType();
            if (sourceType != null) {
                // With no source type, fromSource stays null and string concatenation writes it as
                // "null".
                fromSource = sourceType.generatePath(true);
            }
            String pageTitle;
            if (songListInfo.getTypeName() != null && !songListInfo.getTypeName().isEmpty()) {
                pageTitle = fromSource + "->" + songListInfo.getTypeName() + "详情页";
            } else {
                pageTitle = fromSource + "->歌单详情页";
            }
            String id = String.valueOf(songListInfo.getId());
            String mark = songListInfo.getName();
            String schemeKey = getSchemeKey();
            // Page entry carries -1 where page exit carries the duration.
            StatisticsReporter.sendPageLog(PageLogExt.LogType.PageIn, pageTitle, getPageType(), id, SourceType.makeNoEmptyStr(mark), -1, schemeKey);
            StatisticsReporter.setCurrentPagePath(pageTitle);
        }
        // startTime, an inherited field, is set even when nothing was logged, because
        // reportPageOut measures duration from it.
        startTime = SystemClock.elapsedRealtime();
        StatisticsReporter.setPageStartTime(startTime);
    }

    @Override
    protected void reportPageOut() {
        if (!TextUtils.isEmpty(getPageName())) {
            String fromSource = null;
            SourceType sourceType = getSourceType();
            if (sourceType != null) {
                fromSource = sourceType.generatePath(true);
            }
            String pageTitle;
            if (songListInfo.getTypeName() != null && !songListInfo.getTypeName().isEmpty()) {
                pageTitle = fromSource + "->" + songListInfo.getTypeName() + "详情页";
            } else {
                pageTitle = fromSource + "->歌单详情页";
            }
            String id = String.valueOf(songListInfo.getId());
            String mark = songListInfo.getName();
            String schemeKey = getSchemeKey();
            // Entering at 10000 ms of elapsed time and leaving at 25000 ms logs a duration of
            // 15000.
            long duration = SystemClock.elapsedRealtime() - startTime;
            StatisticsReporter.sendPageLog(PageLogExt.LogType.PageOut, pageTitle, getPageType(), id, SourceType.makeNoEmptyStr(mark), duration, schemeKey);
        }
        // The current page path is cleared whether or not a page log was sent.
        StatisticsReporter.setCurrentPagePath(null);
    }

    @Override
    protected void updateLoginState(boolean isNight) {
        super.updateLoginState(isNight);
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(
                isNight ? cn.zenrevik.kwmusiccarfxxxxxxx.R.color.deep_background : cn.zenrevik.kwmusiccarfxxxxxxx.R.color.shallow_background), contentView);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                isNight ? cn.zenrevik.kwmusiccarfxxxxxxx.R.color.deep_text : cn.zenrevik.kwmusiccarfxxxxxxx.R.color.shallow_text), backIcon, nameText);
        if (DeviceUtils.isVerticalScreen()) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(
                    isNight ? cn.zenrevik.kwmusiccarfxxxxxxx.R.color.background_color_detailpage : cn.zenrevik.kwmusiccarfxxxxxxx.R.color.shallow_background_color_detailpage), headerBgView);
        } else {
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(
                    isNight ? cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.shape_bg_top_right_deep : cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.shape_bg_top_right), rootLayout);
        }
        ModuleFacade.impl.getSkinHelper().applySkin(this, isNight);
    }

    @Override
    protected void initPresenter(Bundle bundle) {
        super.initPresenter(bundle);
        presenter.attachView(this);
    }

    @Override
    protected VipSongListDetailPresenter createPresenter() {
        return new VipSongListDetailPresenter();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showFailed(int errorCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songListInfo = (SongListInfo) BundleUtils.getValue(getArguments(), "songlist");
        int radiusDp = KwApp.getInstance().getResources().getDimensionPixelOffset(cn.zenrevik.kwmusiccarfxxxxxxx.R.dimen.songlist_cover_radius);
        this.requestOptions = ImageLoader.getInstance().defaultOptions().placeholder(-1).transform(new RoundCornerOptions(KwApp.getInstance(),
                radiusDp));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view helper exists only in landscape and receives this page's source type before the
        // views are built.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        initViews(view);
    }
}
