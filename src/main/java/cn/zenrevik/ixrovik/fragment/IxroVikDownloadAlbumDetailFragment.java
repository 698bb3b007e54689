/*
 * Shows the detail page of a downloaded album: a header with the cover, first artist, name,
 * description, VIP hint and a collect button, above two tabs for the chapter list and similar
 * recommendations. onViewCreated reads the book from the arguments, binds the views in initViews
 * and asks the presenter for charge info and collect state. The presenter answers through
 * showChargeInfo or onAlbumLoaded, and either one builds the tabs and fills the header. Collect
 * state lives in the collected/collectChanged fields, which both the presenter callback and a
 * message-bus observer update. Skin changes go through updateLoginState, and vertical screens add
 * a collapsing app bar and a blurred header.
 */
package cn.zenrevik.ixrovik.fragment;

import logging.Logger;

import mvp.DownloadAlbumDetailPresenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import tabs.IndicatorFactory;
import tabs.IndicatorStyle;

import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.uilib.ScrollExpandTextView;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.bean.ArtistBean;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.online.BookChargeInfo;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.ImmerseStatusBarFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.indicator.KwIndicator;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import com.enrique.stackblur.NativeBlurProcess;
import com.google.android.material.appbar.AppBarLayout;

import collect.CollectObserver;

import java.util.ArrayList;
import java.util.List;

import app.player.QukuItemListener;

import app.activity.ToastUtil;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import imagetarget.ImageLoadListener;
import imagetarget.ImageDataSource;

import contract.DownloadAlbumDetailView;

import app.message.MessageBus;
import app.message.MessageType;
import msgtype.ListenerTypes;
import app.player.event.EmptyUserListener;
import app.skin.SkinManager;
import baseadapter.FragmentTabAdapter;
import listener.OffsetChangedListener;
import blur.FastBlurProcessor;
import event.EventBus;
import event.EventKeys;
import navigation.BundleUtils;
import navigation.NavManager;
import userinfo.UserInfoHelper;

public class IxroVikDownloadAlbumDetailFragment extends ImmerseStatusBarFragment<DownloadAlbumDetailView, DownloadAlbumDetailPresenter> implements DownloadAlbumDetailView, LoadStateView.OnRetryListener {
    private RelativeLayout rootLayout, payInfoLayout;
    private ImageView imgHead, imgArtist, imgHeaderBg, imgSvipBtn;
    private AutoSplitTextView textName, textArtist;
    private ScrollExpandTextView textDesc;
    private TextView payNotVipText;
    private KwIndicator indicator;
    private List<String> tabTitles;
    private ViewPager viewPager;
    private View contentView, album_bg, headerBg, titleText, collectView;
    private IconFontTextView iconBack, moreArtistIcon;
    private KwRequestOptions coverOptions, blurOptions;
    private AppBarLayout appBar;

    private LoadStateView headerHelper;
    private boolean chargeLoaded;
    private BookBean bookBean;
    private BookChargeInfo chargeInfo;
    /**
     * collected holds whether the shown book is collected. collectChanged is a gate: it opens when
     * a collect state arrives and closes when a tap sends a toggle, so further taps before the
     * next state arrives only show a status toast.
     */
    private boolean collected, collectChanged;

    /**
     * Picks the vertical or horizontal layout, which decides which views exist. It also builds the
     * image options once: a circle crop for the artist avatar and rounded corners for the album
     * cover.
     */
    public IxroVikDownloadAlbumDetailFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setContentLayoutId(R.layout.ixrovik_fragment_download_album_music_ver);
        } else {
            setContentLayoutId(R.layout.ixrovik_fragment_download_album_music);
        }

        coverOptions = ImageLoader.newOptions().placeholder(R.drawable.lyric_cover_loading_circle)
                .error(R.drawable.lyric_cover_loading_circle).circleCrop();
        // The corner radius comes from a dimension resource, so it scales with screen density.
        int radius = KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        blurOptions = ImageLoader.newOptions().centerCrop().transform(new RoundCornerOptions(KwApp.getInstance(), radius));
    }

    /**
     * The order of this list must match the tab titles in setupTabs: chapter list first, similar
     * list second. Each tab gets the book name and a source-type path of root then that name. Only
     * the chapter tab also gets the charge info and the download flag, so it should run after a
     * charge result has arrived.
     */
    private List<BaseKuwoFragment> createTabFragments() {
        List<BaseKuwoFragment> list = new ArrayList<>();
        Fragment fragment;
        Bundle args;
        String parent_name;
        //选集
        fragment = new ChapterListFragment();
        // With no book, an empty string goes to makeNoEmptyStr, which supplies the fallback name.
        parent_name = SourceType.makeNoEmptyStr(bookBean == null ? "" : bookBean.mName);
        args = BaseKuwoFragment.createArguments(parent_name, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(parent_name));
        args.putParcelable("bookBean", bookBean);
        args.putSerializable("bookChargeInfo", chargeInfo);
        args.putSerializable("isDownload", true);
        fragment.setArguments(args);
        list.add((BaseKuwoFragment) fragment);
        //相似推荐
        fragment = new SimilarListFragment();
        parent_name = SourceType.makeNoEmptyStr(bookBean != null ? bookBean.mName : "");
        args = BaseKuwoFragment.createArguments(parent_name, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(parent_name));
        args.putParcelable("bookBean", bookBean);
        fragment.setArguments(args);
        list.add((BaseKuwoFragment) fragment);

        return list;
    }

    /**
     * Runs after bookBean is read from the arguments, so the vertical title can show the book
     * name. headerHelper is built here because setupTabs and onRefreshComplete hide its state. The
     * presenter is attached before onViewCreated sends any request.
     */
    private void initViews(View root) {
        headerHelper = new LoadStateView(root, this);
        presenter.attachView(this);

        // The view helper is set up only for the horizontal layout.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(root);
            getViewHelper().setSourceType(getSourceType());
        }
        payInfoLayout = root.findViewById(R.id.rl_pay_info);
        imgSvipBtn = root.findViewById(R.id.img_ixrovik_svip_btn);
        payNotVipText = root.findViewById(R.id.img_pay_not_vip);
        indicator = root.findViewById(R.id.indicator);
        viewPager = root.findViewById(R.id.viewpager);
        moreArtistIcon = root.findViewById(R.id.iv_more_artist);

        contentView = root.findViewById(R.id.rl_content);
        rootLayout = root.findViewById(R.id.rl);
        iconBack = root.findViewById(R.id.tv_icon_back);

        album_bg = root.findViewById(R.id.album_bg);
        imgHead = root.findViewById(R.id.img_head);
        imgArtist = root.findViewById(R.id.img_artist);
        textName = root.findViewById(R.id.text_name);
        // Lets a long album name scroll inside its text view.
        textName.setMovementMethod(ScrollingMovementMethod.getInstance());
        textArtist = root.findViewById(R.id.text_artist);
        textDesc = root.findViewById(R.id.text_desc);

        imgSvipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargeUtils.openVipPage(MainActivity.getActiveInstance(), false);
            }
        });

        // The expand action opens a dialog with the full description, because the header shows
        // only part of it.
        textDesc.setOnExpandClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookBean != null) {
                    DialogUtils.showSimpleDialog(getContext(), bookBean.mName, bookBean.desc, getString(R.string.dialog_close), null);
                }
            }
        });

        collectView = root.findViewById(R.id.iv_collect);
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: network, then login, then the collect gate. Without
                // network or login the tap returns early and nothing is toggled.
                if (!NetworkUtils.isAvailable()) {
                    ToastUtil.postToastForced("没有网络");
                    return;
                }

                if (!UserInfoHelper.isLoggedIn()) {
                    MainActivity activity = MainActivity.getActiveInstance();
                    if (activity != null) {
                        DialogUtils.showLoginDialog(activity);
                    }
                    return;
                }
                // Closing the gate before the request means a second tap cannot send a second
                // toggle until onCollectStateChanged or the observer opens it again.
                if (collectChanged) {
                    collectChanged = false;
                    presenter.toggleCollect(bookBean);
                } else {
                    ToastUtil.postToastForced(getString(R.string.search_collect_status));
                }
            }
        });

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavManager.popBackStack();
            }
        });

        // These views exist only in the vertical layout. In the horizontal layout appBar,
        // titleText, headerBg and imgHeaderBg stay null, which is why applyBlurBackground and the
        // offset listener check for null.
        if (DeviceUtils.isVerticalScreen()) {
            appBar = root.findViewById(R.id.appbar);
            appBar.addOnOffsetChangedListener(new AppBarOffsetListener());
            titleText = root.findViewById(R.id.text_title);
            headerBg = root.findViewById(R.id.header_bg);
            if (bookBean != null)
                ((TextView)titleText).setText(bookBean.mName);

            imgHeaderBg = root.findViewById(R.id.iv_header_bg);
            imgHeaderBg.setBackgroundResource(SkinManager.getInstance().isNightMode() ? R.drawable.music_list_header_bg_deep : R.drawable.music_list_header_bg);
        }

        // Applies the current day or night colours as soon as the views are found.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    /**
     * Called from both showChargeInfo and onAlbumLoaded. Each call builds a new adapter with new
     * tab fragments and adds another page listener to the same ViewPager.
     */
    private void setupTabs() {
        headerHelper.hideState();

        tabTitles = new ArrayList<>();
        tabTitles.add("节目");
        tabTitles.add("相似推荐");
        IndicatorStyle style;
        style = IndicatorFactory.create(getContext(), tabTitles);
        indicator.setStyle(style);
        indicator.setVisibility(View.VISIBLE);
        FragmentTabAdapter pageAdapter = new FragmentTabAdapter(getChildFragmentManager(), createTabFragments());
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the selected tab in the base class field pageIndex.
                IxroVikDownloadAlbumDetailFragment.super.pageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit equal to the page count (two tabs, so 2) keeps every tab fragment alive while
        // swiping instead of recreating it.
        viewPager.setOffscreenPageLimit(pageAdapter.getCount());
        indicator.bindViewPager(viewPager);
        // Asks for the collect state again and fills the header once the tabs exist.
        presenter.requestCollectState(bookBean);
        loadAlbumInfo();
    }

    /**
     * Does nothing without a book. Only the first artist is shown; with no artists, the artist
     * text and avatar keep their layout defaults.
     */
    private void loadAlbumInfo() {
        if (bookBean == null) {
            return;
        }
        List<ArtistBean> artisBeans = bookBean.artistBeans;
        if (artisBeans != null && artisBeans.size() > 0) {
            ArtistBean artisBean = artisBeans.get(0);
            textArtist.setText(artisBean.name);
            ImageLoader.with(this).load(artisBean.coverImg).apply(coverOptions).into(imgArtist);
        }
        textName.setText(bookBean.mName);
        textDesc.setContentText(bookBean.desc);
        // The cover goes into imgHead with the rounded-corner options. After it loads, album_bg is
        // made visible, and in the vertical layout the same bitmap is blurred for the header
        // background.
        ImageLoader.with(this).load(bookBean.mImgUrl).apply(blurOptions).intoTarget(new ImageLoadListener<BitmapDrawable>() {
            @Override
            public void onLoaded(@NonNull BitmapDrawable result, @Nullable ImageDataSource source) {
                try {
                    requireContext();
                } catch (Throwable t) {
                    // ignored
                }
                ViewUtils.setImageBitmap(result.getBitmap(), imgHead);
                ViewUtils.setVisibility(View.VISIBLE, album_bg);

                if (DeviceUtils.isVerticalScreen()) {
                    applyBlurBackground(result.getBitmap());
                }
            }
        });
    }

    /**
     * Tries the native blur first and, if it returns null, falls back to the Java
     * FastBlurProcessor with the same radius of 30. It returns at once in the horizontal layout,
     * where imgHeaderBg is null.
     */
    private void applyBlurBackground(Bitmap bitmap) {
        if (imgHeaderBg == null)
            return;

        final int BLUR_RADIUS = 30;

        Bitmap bmp = NativeBlurProcess.blur(bitmap, BLUR_RADIUS);
        if (bmp == null) {
            FastBlurProcessor processor = new FastBlurProcessor();
             bmp = processor.blur(bitmap, BLUR_RADIUS);
        }
        ViewUtils.setImageBitmap(bmp, imgHeaderBg);
    }


    /* ------------------ 实现 DownloadAlbumDetailView 接口 ------------------ */

    @Override
    public void showChargeInfo(BookChargeInfo chargeInfo) {
        //获取专辑信息成功回调
        this.chargeInfo = chargeInfo;
        // A VIP book shows both the SVIP button and the pay-info bar. A non-VIP book or a null
        // result hides the bar, and the button keeps whatever state it already has. In every case
        // the tabs are built next, and the chapter tab receives this charge info.
        if (chargeInfo != null) {
            if (chargeInfo.isVIP) {//如果是vip
                imgSvipBtn.setVisibility(View.VISIBLE);
                payInfoLayout.setVisibility(View.VISIBLE);
            } else {
                payInfoLayout.setVisibility(View.GONE);
            }
        } else {
            payInfoLayout.setVisibility(View.GONE);
        }
        chargeLoaded = true;
        setupTabs();
    }

    @Override
    public void onChapterCountChanged(int count) {
    }

    @Override
    public void onRefreshComplete() {
        // Hides the header loading state.
        headerHelper.hideState();
    }

    @Override
    public void setBookBean(BookBean bookBean) {
        // Replaces the book the presenter reports. The header only picks it up the next time
        // loadAlbumInfo runs.
        this.bookBean=bookBean;
    }

    @Override
    public void onRetry() {
        // Resends all three requests, and sends none when there is no book.
        if (bookBean != null) {
            presenter.requestChargeInfo(bookBean);
            presenter.requestBookDetail(bookBean.mBookId);
            presenter.requestCollectState(bookBean);
        }
    }

    @Override
    public void onAlbumLoaded(int i) {
        // Ignores its parameter, hides the pay-info bar and builds the tabs without charge info.
        payInfoLayout.setVisibility(View.GONE);
        chargeLoaded = true;
        setupTabs();
    }


    @Override
    public void onCollectStateChanged(boolean collected) {
        // Redraws the button before opening the gate, so a tap after this point toggles from the
        // state now on screen.
        this.collected = collected;
        refreshCollectState();
        this.collectChanged = true;
    }

    @Override
    protected DownloadAlbumDetailPresenter createPresenter() {
        return new DownloadAlbumDetailPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册观察者
        MessageBus.getInstance().attach(MessageType.CACHE, collectObserver);
        EventBus.getInstance().attach(EventKeys.MSG_ON_LOGIN, loginObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册
        MessageBus.getInstance().detach(MessageType.CACHE, collectObserver);
        EventBus.getInstance().detach(EventKeys.MSG_ON_LOGIN, loginObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViews and before any presenter request, because both read bookBean.
        bookBean=(BookBean)BundleUtils.getValue(getArguments(),"bookBean");
        initViews(view);

        // The pay-info bar stays hidden until a charge result decides whether to show it.
        if (bookBean != null) {
            presenter.requestChargeInfo(bookBean);
            presenter.requestCollectState(bookBean);
            payInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateLoginState(boolean currentIsDeep) {
        super.updateLoginState(currentIsDeep);

        refreshCollectState();

        if (currentIsDeep) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), contentView);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), iconBack, textName);
            if (DeviceUtils.isVerticalScreen()) {
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.background_color_detailpage), headerBg);
            } else {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_top_right_deep), rootLayout);
            }
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c3), textArtist, moreArtistIcon);

        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), contentView);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), iconBack, textName);
            if (DeviceUtils.isVerticalScreen()) {
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.shallow_background_color_detailpage), headerBg);
            } else {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_top_right), rootLayout);
            }
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c3), textArtist, moreArtistIcon);
        }
        textDesc.applySkin(currentIsDeep);
        if (indicator != null)
            indicator.refreshSkin();
    }

    //收藏信号量接收
    CollectObserver collectObserver = new CollectObserver() {
        @Override
        public void onCollectListChanged() {

        }

        @Override
        public void onCollectChanged(BookBean book, final boolean isCollect) {
            collectChanged = true;
            collected = isCollect;
            if (bookBean != null && bookBean.mBookId == book.mBookId) {
                refreshCollectState();
            }
            EventBus.getInstance().dispatch(ListenerTypes.QUKU_ITEM, new EventBus.EventCallback<QukuItemListener>() {
                @Override
                public void call() {
                    ob.onQukuItemPlay(null, isCollect);
                }
            });
        }
    };

    //登录信号量接收
    private EmptyUserListener loginObserver = new EmptyUserListener() {

        @Override
        public void onLoginResult(boolean success, String message, String code) {
            super.onLoginResult(success, message, code);
            Logger.log("IxroVikDownloadAlbumDetailFragment-onLogin", "IxroVikDownloadAlbumDetailFragment-IUserInfoMgrObserver_OnLogin");
            presenter.requestCollectState(bookBean);
        }

        @Override
        public void onAdError(boolean success, String message, int code) {
            super.onAdError(success, message, code);
            presenter.requestCollectState(bookBean);
        }

    };

    /**
     * 刷新收藏按钮的状态，由于不同的皮肤会使用不同的控件，所以单独更新状态
     */
    public void refreshCollectState() {
        View collectView = this.collectView;
        // Before initViews, collectView is null, neither instanceof test matches, and nothing
        // changes. The same applies to a view of any other type.
        if (collected) {
            if (collectView instanceof ImageView) {
                ((ImageView) collectView).setImageDrawable(
                        SkinManager.getInstance().getDrawable(SkinManager.getInstance().isNightMode() ?
                                R.drawable.list_collect_deep :
                                R.drawable.list_collect));
            } else if (collectView instanceof IconFontTextView) {
                ((IconFontTextView) collectView).setText(getResources().getString(R.string.collected));
                ((IconFontTextView) collectView).setTextColor(getResources().getColor(R.color.unfavorite));
            }
        } else {
            if (collectView instanceof ImageView) {
                ((ImageView) collectView).setImageDrawable(
                        SkinManager.getInstance().getDrawable(
                                SkinManager.getInstance().isNightMode() ? R.drawable.list_uncollect_deep
                                        : R.drawable.list_uncollect));
            } else if (collectView instanceof IconFontTextView) {
                ((IconFontTextView) collectView).setText(getResources().getString(R.string.lyric_like));
                // The uncollected text colour follows the skin, while the collected colour is a
                // fixed resource.
                if (SkinManager.getInstance().isNightMode()) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), (IconFontTextView) collectView);
                } else {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), (IconFontTextView) collectView);
                }
            }
        }
    }


    /**
     * Cross-fades the header and the title as the app bar collapses: their alphas always add up to
     * 1. For example, percent 0.25 gives the header 0.75 and the title 0.25.
     */
    private class AppBarOffsetListener extends OffsetChangedListener {
        @Override
        public void onCollapseChanged(int state, int verticalOffset, float percent) {
            if (rootLayout != null) {
                rootLayout.setAlpha(1 - percent);
            }
            if (titleText != null) {
                titleText.setAlpha(percent);
            }
        }
    }
}
