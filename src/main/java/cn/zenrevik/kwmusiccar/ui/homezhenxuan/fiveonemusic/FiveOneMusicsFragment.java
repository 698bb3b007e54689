/*
 * Album detail screen: it shows one album's cover, name and artist above an embedded
 * BaseMusicListFragment that lists the tracks. The album is read from the "album" argument in
 * onCreate. Cover image options are built at the same point, and onViewCreated then runs initViews
 * to bind views. The vertical layout also gets a collapsing app bar whose offset fades the header
 * and title against each other, plus a blurred copy of the cover as the header background. Colours
 * follow the skin's night-mode flag through updateLoginState. Page-in and page-out statistics are
 * reported using a start time shared between the two methods.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.fiveonemusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.delegate.ModuleFacade;
import app.skin.SkinManager;

import stats.StatisticsReporter;
import tracking.PageTracker;

import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.log.sevicelevel.bean.PageLogExt;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.ImmerseStatusBarFragment;
import cn.zenrevik.kwmusiccar.ui.bean.MusicListPreferences;
import cn.zenrevik.kwmusiccar.ui.fragment.BaseMusicListFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import com.enrique.stackblur.NativeBlurProcess;
import com.google.android.material.appbar.AppBarLayout;

import listener.OffsetChangedListener;

import navigation.BundleUtils;
import navigation.NavManager;

import blur.FastBlurProcessor;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import imagetarget.ImageDataSource;
import imagetarget.ImageLoadListener;

import mvp.BaseView;

public class FiveOneMusicsFragment extends ImmerseStatusBarFragment<Object, FiveOneMusicsPresenter> implements BaseView {

    private static final String TAG = FiveOneMusicsFragment.class.getSimpleName();

    /**
     * The layout is fixed at construction by orientation. Only the vertical layout is expected to
     * contain the app bar, title and header background views that initViews looks up later.
     */
    public FiveOneMusicsFragment() {
        if (DeviceUtils.isVertical()){
            setContentLayoutId(R.layout.fragment_vip_songlist_detail_music_vertical);
        }else{
            setContentLayoutId(R.layout.fragment_five_one_detail_music);
        }
    }

    /**
     * Set in onCreate from the arguments. initViews skips binding when it is null, while
     * reportPageIn and reportPageOut read its id and name directly.
     */
    @NonNull
    private AlbumInfo album;

    /**
     * Built in onCreate, before any view exists, so it is ready when initViews starts the cover
     * load.
     */
    private KwRequestOptions requestOptions;

    private View contentView;
    private RelativeLayout contentLayout;
    private IconFontTextView backIcon;
    private ImageView headImage;
    private AutoSplitTextView nameText;

    private TextView artistText;
    private View headerBg;
    private AppBarLayout appBar; //折叠部分
    private View titleView; //折叠部分，标题
    private ImageView headerBgImage;
    private View albumBg;

    /**
     * Binds album text and starts the cover load. In the vertical layout it also wires the
     * collapsing header, then embeds the track list child fragment and applies the current skin
     * colours.
     */
    private void initViews(View view) {
        contentLayout = view.findViewById(R.id.rl);
        contentView = view.findViewById(R.id.ll_content);
        backIcon = view.findViewById(R.id.tv_icon_back);
        ViewUtils.setOnClickListener(FiveOneMusicsFragment::onBackClick, backIcon);
        // INVISIBLE hides the collect icon but keeps its space in the layout.
        ViewUtils.setVisibility(View.INVISIBLE, view.findViewById(R.id.iv_collect));
        albumBg = view.findViewById(R.id.album_bg);
        headImage = view.findViewById(R.id.img_head);
        nameText = view.findViewById(R.id.text_name);
        artistText = view.findViewById(R.id.tv_album_artist);// 专辑艺人
        if (album != null){
            ViewUtils.setText(album.getName(), nameText);
            ViewUtils.setText(album.getArtist(), artistText);
            String url = album.getImageUrl();
            // The load is asynchronous, so the callback can run after this fragment has been
            // detached.
            ImageLoader
                    .with(KwApp.getInstance())
                    .load(url)
                    .apply(requestOptions)
                    .into(new ImageLoadListener<BitmapDrawable>() {
                        @Override
                        public void onImageLoaded(@NonNull BitmapDrawable resource, @Nullable ImageDataSource dataSource) {
                            // requireContext throws when the fragment is not attached, so a late
                            // result is dropped instead of being written into views of a detached
                            // fragment.
                            try {
                                requireContext();
                            } catch (Throwable e) {
                                return;
                            }
                            ViewUtils.setImageBitmap(resource.getBitmap(), headImage);
                            ViewUtils.setVisibility(View.VISIBLE, albumBg);
                            // Only the vertical layout has headerBgImage, so the blurred header is
                            // made only there.
                            if (DeviceUtils.isVertical()) {
                                applyBlurredHeader(resource.getBitmap());
                            }
                        }
                    });
        }

        if (DeviceUtils.isVertical()){
            titleView = view.findViewById(R.id.text_title);
            // In the vertical layout text_title is cast to TextView, so it must be a TextView in
            // that layout.
            if (  album != null){
                ((TextView) titleView ).setText(album.getName());
            }

            appBar = view.findViewById(R.id.appbar);
            // headerBg and headerBgImage are looked up only when an app bar exists, so without one
            // they stay null.
            if (appBar != null) {
                appBar.addOnOffsetChangedListener(new AppBarOffsetListener());
                headerBg = view.findViewById(R.id.header_bg);
                // 模糊图片
                headerBgImage = view.findViewById(R.id.iv_header_bg);
                // This drawable sits as the background; the blurred cover is later set as the
                // image on top of it.
                headerBgImage.setBackgroundResource(R.drawable.music_list_header_bg_deep);
            }
        }

        // The child is looked up by its tag first. The fragment manager restores children after
        // recreation, so this keeps a second list from being added on top.
        FragmentManager fm = getChildFragmentManager();
        String tag =  BaseMusicListFragment.class.getSimpleName();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null){
            FragmentTransaction transaction = fm.beginTransaction();
            fragment = new BaseMusicListFragment();
            Bundle args = BaseKuwoFragment.createArguments(getPageName(), getSourceType());
            // The child list receives the album under "keyInfo" and its display options under
            // "KEY_ARGS", alongside the page name and source type.
            args.putSerializable("keyInfo", album);
            args.putParcelable("KEY_ARGS", new MusicListPreferences()
                    .setAllowEdit(true)
                    .setShowDivider(false)
                    .setShowSubtitle(false)
                    .setShowCount(true));
            fragment.setArguments(args);
            // The same tag used in the lookup above is used here, so a later lookup can find this
            // child.
            transaction.replace(R.id.fragment_music, fragment, BaseMusicListFragment.class.getSimpleName()).commit();
        }

        // The skin's night-mode flag is what is passed as isLogin, so it selects the deep colour
        // set.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    private static void onBackClick(View v) {
        NavManager.popBackStack();
    }

    /**
     * Blurs with radius 30 in native code first. If that returns null, the same radius is retried
     * with FastBlurProcessor.
     */
    private void applyBlurredHeader(Bitmap bitmap) {
        int radius = 30;
        Bitmap bg = NativeBlurProcess.blur(bitmap, radius);
        if (bg == null) {
            bg = new FastBlurProcessor().blur(bitmap, radius);
        }
        ViewUtils.setImageBitmap(bg, headerBgImage);
    }

    @Override
    protected void reportPageIn() {
        // The current page is set even when no page name exists and nothing is reported.
        PageTracker.setCurrentPage(getPageType());

        if (!TextUtils.isEmpty(getPageName())) {
            SourceType sourceType = getSourceType();
            // Without a source type the path stays null, and string concatenation then turns it
            // into the text "null" followed by the suffix.
            String path = null;
            if (sourceType != null) {
                path = sourceType.generatePath(true);
            }

            // A page-in report carries -1 where the page-out report carries the time spent on the
            // page.
            StatisticsReporter.reportPage(PageLogExt.LogType.PageIn,
                    path + "->专辑详情页",
                    getPageType(),
                    Long.toString(album.getId()),
                    album.getName(),
                    -1,
                    getSchemeKey());
            StatisticsReporter.setPagePath(path);
        }
        // startTime is recorded even when nothing was reported, because reportPageOut subtracts
        // it. elapsedRealtime is monotonic, so the result is in milliseconds and unaffected by
        // changes to the clock.
        startTime = SystemClock.elapsedRealtime();
        StatisticsReporter.setPageStartTime(startTime);
    }

    /**
     * Load states are not shown on this screen.
     */
    @Override
    public void onLoadStateChanged(int state) {
    }

    /**
     * true selects the deep colour set and false the shallow one, for background, back icon, name,
     * artist and status bar.
     */
    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);

        int backgroundRes;
        backgroundRes = isLogin ? R.color.deep_background : R.color.shallow_background;
        ViewUtils.setBackgroundColor(
                SkinManager.getInstance().getColor(backgroundRes),
                contentView);

        int textColorRes = isLogin ? R.color.deep_text : R.color.shallow_text;
        ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(textColorRes),
                backIcon, nameText);

        // The vertical layout colours the header background view, while the other layout sets a
        // top-right shaped drawable on contentLayout.
        if (DeviceUtils.isVertical()) {
            int colorRes = isLogin ?
                    R.color.background_color_detailpage : R.color.shallow_background_color_detailpage;
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(colorRes), headerBg);
        } else {
            backgroundRes = isLogin ? R.drawable.shape_bg_top_right_deep :
                    R.drawable.shape_bg_top_right;
            ViewUtils.setBackgroundDrawable(SkinManager.getInstance().getDrawable(backgroundRes), contentLayout);
        }

        int artistColorRes = isLogin ? R.color.deep_text_c2 : R.color.shallow_text_c2;
        ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(artistColorRes),
                artistText);

        // The status bar is told the same flag so its style matches the page.
        ModuleFacade.impl.getStatusBar().updateSkin(this, isLogin);
    }

    /**
     * 随折叠进度切换顶部布局与标题的透明度
     */
    private class AppBarOffsetListener extends OffsetChangedListener {

        @Override
        public void onCollapseChanged(int state, int verticalOffset,
                                      float mAlpha) {
            if (contentLayout != null) {
                contentLayout.setAlpha(1-mAlpha);
            }
            if (titleView != null) {
                titleView.setAlpha(mAlpha);
            }
        }
    }

    /**
     * Attaches this fragment as the presenter's view once the base setup has run.
     */
    @Override
    protected void initPresenter(Bundle arguments) {
        super.initPresenter(arguments);
        presenter.attachView(this);
    }

    @Override
    public void onEmptyView() {

    }

    @Override
    protected FiveOneMusicsPresenter createPresenter() {
        return new FiveOneMusicsPresenter();
    }

    /**
     * Used both for PageTracker and as the type in the page-in and page-out reports.
     */
    @Override
    public String getPageType() {
        return "AlbumDetail";
    }

    /**
     * Reports the same path and album as page-in, plus the milliseconds since startTime.
     */
    @Override
    protected void reportPageOut() {
        if (!TextUtils.isEmpty(getPageName())) {
            SourceType sourceType = getSourceType();
            String path = null;
            if (sourceType != null) {
                path = sourceType.generatePath(true);
            }
            path = path + "->专辑详情页";
            String type = getPageType();
            StatisticsReporter.reportPage(PageLogExt.LogType.PageOut,
                    path,
                    type,
                    Long.toString(album.getId()),
                    album.getName(),
                    SystemClock.elapsedRealtime() - startTime,
                    getSchemeKey()
                    );
        }
        // The page path is cleared even when no report was sent.
        StatisticsReporter.setPagePath(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onViewCreated, so initViews and the page reports can use it.
        album = (AlbumInfo) BundleUtils.getValue(getArguments(), "album");

        Resources resources = KwApp.getInstance().getResources();
        int radius = resources.getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        // Cover options: white placeholder, centre crop, then corners rounded by the
        // songlist_cover_radius dimension in pixels.
        requestOptions = ImageLoader.newOptions()
                .placeholder(Color.WHITE)// 讲道理-1
                .centerCrop()
                .transform(new RoundCornerOptions(KwApp.getInstance(), radius));

    }

    /**
     * Only delegates; nothing extra is released here.
     */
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
        // The view helper is set up, with the source type, only for the non-vertical layout,
        // before views are bound.
        if (!DeviceUtils.isVertical()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }

        initViews(view);
    }
}
