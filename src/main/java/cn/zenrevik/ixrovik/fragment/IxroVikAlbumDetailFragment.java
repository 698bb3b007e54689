/*
 * Shows the detail page of an audiobook album: it reads the book from its arguments or JSON
 * params, asks the presenter for charge info, collect state and full book info, and binds each
 * result to the header views as it arrives. The two-tab pager (chapter list, then similar list) is
 * built only after both the book-info and charge-info callbacks have fired, because the chapter
 * list needs both values in its arguments. Listeners for cache, user and share events are
 * registered in onCreate and removed in onDestroy. Skin mode sets the colors, and the layout
 * chosen by DeviceUtils.isTvVersion() adds a collapsing header with a blurred cover and a fading
 * title.
 */
package cn.zenrevik.ixrovik.fragment;

import logging.Logger;

import presenter.TingShuAlbumDetailPresenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.zenrevik.base.util.ClickUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.ArtistBean;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.online.BookChargeInfo;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.ImmerseStatusBarFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.indicator.KwIndicator;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import com.enrique.stackblur.NativeBlurProcess;
import com.google.android.material.appbar.AppBarLayout;

import book.BookListener;

import blur.FastBlurProcessor;

import java.util.ArrayList;
import java.util.List;

import app.player.QukuItemListener;
import app.player.ShareResultListener;

import org.json.JSONObject;

import app.activity.PaySwitchUtil;
import app.activity.ToastUtil;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import imagetarget.ImageDataSource;
import imagetarget.ImageLoadListener;

import contract.TingShuAlbumDetailView;

import app.music.placeholder.SentinelHolder;
import app.message.MessageBus;
import app.message.MessageType;
import app.player.event.EmptyUserListener;
import app.skin.SkinManager;
import app.delegate.ModuleFacade;
import userinfo.UserInfoHelper;
import navigation.NavManager;
import navigation.BundleUtils;
import baseadapter.FragmentTabAdapter;
import event.EventBus;
import event.EventKeys;
import listener.OffsetChangedListener;

// 书籍详情页
public class IxroVikAlbumDetailFragment extends ImmerseStatusBarFragment<TingShuAlbumDetailView, TingShuAlbumDetailPresenter>
        implements TingShuAlbumDetailView, LoadStateView.OnRetryListener {

    /**
     * Set only in parseExtraParams: taken from the JSON on a fresh start and forced false after a
     * state restore, then handed to the chapter list as "autoPlay".
     */
    private boolean autoPlay;
    private RelativeLayout rl;
    private View coordinatorLayout;
    private View rl_content;
    private IconFontTextView tv_icon_back;
    private View album_bg;
    private ImageView img_head;
    private ImageView img_artist;
    private AutoSplitTextView text_name;
    private IconFontTextView iv_more_artist;
    private AutoSplitTextView text_artist;
    private RelativeLayout rl_rank;
    private LinearLayout ll_rank;
    private TextView text_rank;
    private ScrollExpandTextView text_desc;
    private LinearLayout ll_artist;
    /**
     * Tab titles built in setupTabs; their order must match the fragment order returned by
     * buildPagerFragments.
     */
    private List<String> list;
    private KwIndicator indicator;
    private ViewPager viewpager;
    private LoadStateView viewHelper;
    private AppBarLayout appbar;
    private View text_title;
    private RelativeLayout rl_pay_info;
    private ImageView img_ixrovik_svip_btn;
    private TextView img_pay_not_vip;
    /**
     * Starts as the book from the arguments (or a stub with only an id) and is replaced by the
     * object delivered to onBookInfo.
     */
    private BookBean bookBean;
    /**
     * Last charge info from the presenter; chargeObserver re-applies it to the pay banner and
     * buildPagerFragments passes it to the chapter list.
     */
    private BookChargeInfo chargeInfo;
    /**
     * Gate for the collect button: a click calls collectBook only while this is true and clears
     * it, so repeated clicks are refused until onCollectState or onCollectChanged sets it again.
     */
    private boolean favorited;
    private boolean collected;
    /**
     * Together with chargeLoaded, lets setupTabs run only once both loads have succeeded; onRetry
     * reloads only the ones still false.
     */
    private boolean infoLoaded;
    private boolean chargeLoaded;
    private TextView text_rankinfo;
    private TextView text_type;
    private View iv_collect;

    /**
     * Placeholder and error image for the round artist avatar.
     */
    private KwRequestOptions loadingOptions;
    /**
     * Rounded-corner transform for the album cover, with the radius taken from a dimension
     * resource.
     */
    private KwRequestOptions roundOptions;

    /**
     * The layout id must be chosen here, before the base class inflates the view; the TV build
     * gets the layout with the app bar and header views.
     */
    public IxroVikAlbumDetailFragment() {
        if (DeviceUtils.isTvVersion()) {
            setContentLayoutId(R.layout.ixrovik_fragment_album_music_ver);
        } else {
            setContentLayoutId(R.layout.ixrovik_fragment_album_music);
        }
        loadingOptions = ImageLoader.getInstance()
                .placeholder(R.drawable.lyric_cover_loading_circle)
                .error(R.drawable.lyric_cover_loading_circle)
                .buildOptions();
        // getDimensionPixelOffset converts the dimension to whole pixels for the corner transform.
        int roundingRadius = KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        roundOptions = ImageLoader.getInstance().newRequest()
                .transform(new RoundCornerOptions(KwApp.getInstance(), roundingRadius));
    }

    /**
     * Registered in onCreate under SHARE_RESULT_OBSERVER; on a cancel it re-applies the cached
     * charge info so the pay banner matches it again; the count callback does nothing.
     */
    ShareResultListener chargeObserver = new ShareResultListener() {

        @Override
        public void onShareCancel() {
            if (chargeInfo != null)
                showPayInfo(chargeInfo);
        }

        @Override
        public void onShareCount(int count) {

        }
    };

    /**
     * The banner is shown only when the info is non-null, marks the book as VIP, and PaySwitchUtil
     * reports SVip support; in every other case it is hidden.
     */
    private void showPayInfo(BookChargeInfo chargeInfo) {
        if (chargeInfo != null) {
            if (chargeInfo.isVIP && PaySwitchUtil.getInstance().isSupportsSVip()) {
                rl_pay_info.setVisibility(View.VISIBLE);
            } else {
                rl_pay_info.setVisibility(View.GONE);
            }
        } else {
            rl_pay_info.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for a null album, a null or empty artist list, or a null first entry; the
     * expand-click handler turns null into "-".
     */
    private String getFirstArtistName(BookBean album) {
        if (album == null) return null;
        List<ArtistBean> artists = album.artistBeans;
        if (artists == null || artists.isEmpty()) return null;

        ArtistBean artist = artists.get(0);
        if (artist == null) return null;

        return artist.name;
    }

    /**
     * Attached to the CACHE message type in onCreate; only collect changes are handled.
     */
    BookListener bookListener = new BookListener() {
        @Override
        public void onBookUpdate() {

        }

        @Override
        public void onCollectChanged(BookBean bookBean, final boolean collect) {
            // Reopens the collect-click gate, since a collect result has now arrived.
            favorited = true;
            collected = collect;
            // The event may concern any book, so the icon is refreshed only when its id equals the
            // id of the book on this page.
            if (IxroVikAlbumDetailFragment.this.bookBean != null && IxroVikAlbumDetailFragment.this.bookBean.mBookId == bookBean.mBookId)
                updateCollectIcon();

            // Passes the new collect state on to every QUKU_ITEM_OBSERVER listener, with a null
            // item.
            EventBus.getInstance().postEvent(SentinelHolder.QUKU_ITEM_OBSERVER, new EventBus.EventCallback<QukuItemListener>(){
                @Override
                public void call() {
                    ob.onQukuItemPlay(null, collect);
                }
            });
        }
    };

     /**
      * Registered under USER_CHANGE; after a login result or an onAdError callback it asks the
      * presenter again for the current book's collect state, because that state depends on the
      * user.
      */
     private EmptyUserListener userObserver = new EmptyUserListener() {
        @Override
        public void onLoginResult(boolean success, String message, String code) {
            super.onLoginResult(success, message, code);
            Logger.info("IxroVikAlbumDetailFragm-onLogin", "IxroVikAlbumDetailFragment-IUserInfoMgrObserver_OnLogin");
            presenter.updateCollectState(bookBean);
        }

        @Override
        public void onAdError(boolean online, String reason, int code) {
            super.onAdError(online, reason, code);
            presenter.updateCollectState(bookBean);
        }
    };

    /**
     * Builds the pager pages in tab order: the chapter list gets the book, charge info, a false
     * download flag and autoPlay; the similar list gets only the book. Both use the book name made
     * non-empty by makeNoEmptyStr as the title and as the child of this page's source type.
     */
    private List<BaseKuwoFragment> buildPagerFragments() {
        List<BaseKuwoFragment> fragmentList = new ArrayList<>();
        BaseKuwoFragment list = new ChapterListFragment();
        String name = bookBean == null ? "" : bookBean.mName;
        name = SourceType.makeNoEmptyStr(name);

        SourceType sType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(name);
        Bundle bundle = BaseKuwoFragment.createArguments(name, sType);

        // The generated source path always goes into lsrc, but into psrc only when it does not
        // contain the literal text checked below.
        String path = sType.generatePath();
        bookBean.lsrc = path;
        if (!path.contains("收藏"))
            bookBean.psrc = path;

        bundle.putParcelable("bookBean", bookBean);
        bundle.putSerializable("bookChargeInfo", chargeInfo);
        bundle.putSerializable("isDownload", false);
        bundle.putBoolean("autoPlay", autoPlay);
        list.setArguments(bundle);
        fragmentList.add(list);
        BaseKuwoFragment simpleList = new SimilarListFragment();
        name = bookBean == null ? "" : bookBean.mName;
        name = SourceType.makeNoEmptyStr(name);
        bundle = BaseKuwoFragment.createArguments(name, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(name));
        bundle.putParcelable("bookBean", bookBean);
        simpleList.setArguments(bundle);
        fragmentList.add(simpleList);
        return fragmentList;
    }

    /**
     * Must run after parseArguments because the TV branch puts the book name into the title view;
     * it also attaches this view to the presenter before any presenter callback can arrive.
     */
    private void initViews(View view) {
        viewHelper = new LoadStateView(view, this);
        presenter.attachView(this);
        if (!DeviceUtils.isTvVersion()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        rl_rank = (RelativeLayout) view.findViewById(R.id.rl_rank);
        ll_rank = (LinearLayout) view.findViewById(R.id.ll_rank);
        text_rank = (TextView) view.findViewById(R.id.text_rank);
        text_rankinfo = (TextView) view.findViewById(R.id.text_rankinfo);
        text_type = (TextView) view.findViewById(R.id.text_type);
        rl_pay_info = (RelativeLayout) view.findViewById(R.id.rl_pay_info);
        img_ixrovik_svip_btn = (ImageView) view.findViewById(R.id.img_ixrovik_svip_btn);
        img_pay_not_vip = (TextView) view.findViewById(R.id.img_pay_not_vip);
        indicator = (KwIndicator) view.findViewById(R.id.indicator);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        iv_more_artist = (IconFontTextView) view.findViewById(R.id.iv_more_artist);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        rl_content = view.findViewById(R.id.rl_content);
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        tv_icon_back = (IconFontTextView) view.findViewById(R.id.tv_icon_back);
        album_bg = view.findViewById(R.id.album_bg);
        img_head = (ImageView) view.findViewById(R.id.img_head);
        img_artist = (ImageView) view.findViewById(R.id.img_artist);
        text_name = (AutoSplitTextView) view.findViewById(R.id.text_name);
        // The extra-artists icon starts hidden and is never shown again by this class.
        ViewUtils.setVisibility(View.GONE, iv_more_artist);
        text_name.setMovementMethod(ScrollingMovementMethod.getInstance());
        ModuleFacade.impl.setMaxLines(text_name, 1);
        text_artist = (AutoSplitTextView) view.findViewById(R.id.text_artist);
        text_desc = (ScrollExpandTextView) view.findViewById(R.id.text_desc);

        img_ixrovik_svip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进会员页面
                ChargeUtils.openChargePage(MainActivity.getActiveInstance(), false);
            }
        });

        //扩展点击事件
        text_desc.setOnExpandClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops rapid repeated taps before opening the dialog.
                if (!ClickUtils.isClickAllowed()) return;

                // The dialog is titled with the first artist name, or "-" when there is none, and
                // shows the full description.
                String artistName = getFirstArtistName(bookBean);
                if (artistName == null) artistName = "-";
                String desc = bookBean != null ? bookBean.desc : null;
                DialogUtils.showSimpleDialog(getContext(), artistName, desc, getString(R.string.dialog_close), null);
            }
        });

        // Opens the rank page; the rank id and child tab id are passed only when a book is known,
        // so with no book the rank page gets no index.
        rl_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = KwApp.getInstance().getResources().getString(R.string.ts_rank);
                name = SourceType.makeNoEmptyStr(name);
                Bundle bundle = BaseKuwoFragment.createArguments(name, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(name));
                if (bookBean != null) {
                    bundle.putInt("index", bookBean.rankId);
                    bundle.putInt("selecttabid", bookBean.rankChildId);
                }
                NavManager.navigateToFragmentWithArgs(TSRankFragment.class, bundle);
            }
        });

        ll_artist = (LinearLayout) view.findViewById(R.id.ll_artist);
        iv_collect = view.findViewById(R.id.iv_collect);
        // Checks run in this order: network first, then login (which opens the login dialog when
        // an activity is active), and only then the collect gate.
        iv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.postToastForced("没有网络");
                    return;
                }
                //判断登陆情况
                if (!UserInfoHelper.isLoggedIn()) {
                    MainActivity activity = MainActivity.getActiveInstance();
                    if (activity != null) {
                        DialogUtils.showLoginDialog(activity);
                    }
                    return;
                }

                // Clearing the gate before the request means a second tap during the request gets
                // the status toast rather than a second collectBook call.
                if (favorited) {
                    favorited = false;
                    presenter.collectBook(bookBean);
                } else {
                    ToastUtil.postToastForced(getString(R.string.search_collect_status));
                }
            }
        });
        // When the host activity is not MainActivity, back goes to the activity; otherwise the
        // navigation back stack is popped.
        tv_icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The kids zone hosts this page in its own graph, whose back is its activity's.
                if (!(getActivity() instanceof MainActivity)) {
                    getActivity().onBackPressed();
                    return;
                }
                NavManager.popBackStack();
            }
        });
        // Only the TV layout has the app bar, title and header views; on the other layout these
        // fields stay null, and TitleFadeListener and applyBlurBackground check for that.
        if (DeviceUtils.isTvVersion()) {
            appbar = (AppBarLayout) view.findViewById(R.id.appbar);
            appbar.addOnOffsetChangedListener(new TitleFadeListener());

            text_title = view.findViewById(R.id.text_title);
            header_bg = view.findViewById(R.id.header_bg);

            if (bookBean != null) {
                ((TextView) text_title).setText(bookBean.mName);
            }

            iv_header_bg = (ImageView) view.findViewById(R.id.iv_header_bg);
            // The header background drawable follows the night mode at creation time.
            int resId = SkinManager.getInstance().isNightMode()
                    ? R.drawable.music_list_header_bg_deep : R.drawable.music_list_header_bg;
            iv_header_bg.setBackgroundResource(resId);
        }
        // 切肤
        boolean isNightMode = SkinManager.getInstance().isNightMode();
        // Applies the current skin once at creation through the same override that sets the
        // colors.
        updateLoginState(isNightMode);
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        updateCollectIcon();

        if (isNightMode) { // 黑色模式下
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), coordinatorLayout, rl_content);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), tv_icon_back, text_name);
            if (DeviceUtils.isTvVersion()) {
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.background_color_detailpage), header_bg);
            } else {
                ViewUtils.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_top_right_deep), rl);
            }
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c3), text_artist, iv_more_artist);
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), coordinatorLayout, rl_content);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), tv_icon_back, text_name);
            if (DeviceUtils.isTvVersion()) {
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.shallow_background_color_detailpage), header_bg);
            } else {
                ViewUtils.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_top_right), rl);
            }
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c3), text_artist, iv_more_artist);
        }
        text_desc.setDarkMode(isNightMode);
        // The indicator may be missing from the layout, so it is refreshed only when found.
        if (indicator != null) {
            indicator.refresh();
        }
    }

    /**
     * Called from both onBookInfo and onChargeInfo; for example, if charge info comes first it
     * returns at once, and the later book-info call finds both flags true and builds the tabs.
     */
    private void setupTabs() {
        if (!infoLoaded || !chargeLoaded) return;

        // Hides the loading or error state before the content is shown.
        viewHelper.hideState();

        list = new ArrayList<>();
        list.add("节目");
        list.add("相似推荐");
        IndicatorStyle style = IndicatorFactory.create(getContext(), list);
        style.setSpacing(getResources().getDimension(R.dimen.x28), getResources().getDimension(R.dimen.x27));
        indicator.setStyle(style);
        indicator.setVisibility(View.VISIBLE);
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager(), buildPagerFragments());
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The limit equals the page count, two, so neither page is destroyed when the user swipes
        // between them.
        viewpager.setOffscreenPageLimit(adapter.getCount());
        indicator.bindViewPager(viewpager);
        // Asks for the collect state again once the tabs exist.
        presenter.updateCollectState(bookBean);
    }

    /**
     * Reading order: no arguments leaves bookBean null; if parseParams returns true nothing else
     * is read; otherwise the bundle's "bookBean" is used, and failing that a stub built from "id",
     * "title" and "img".
     */
    private void parseArguments(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments == null) return;

        if (parseParams(savedInstanceState, arguments)) return;

        try {
            // A failed read is only logged, which leaves bookBean null for the fallback below.
            bookBean = (BookBean) BundleUtils.getValue(getArguments(), "bookBean");
        } catch (Exception e) {
            Logger.error("IxroVikAlbumDetailFragm", "parseArguments error:" + e.getMessage());
        }
        // The kids zone (nav_priletra.xml) hands the book's id, title and cover.
        if (bookBean == null && arguments.containsKey("id")) {
            bookBean = new BookBean();
            bookBean.mBookId = arguments.getLong("id");
            bookBean.mName = arguments.getString("title");
            bookBean.mImgUrl = arguments.getString("img");
        }
    }

    /**
     * Binds the header from the current book and does nothing when the book is null; only the
     * first artist's name and avatar are shown.
     */
    private void bindBookInfo() {
        if (bookBean == null) return;

        List<ArtistBean> artistBeans = bookBean.artistBeans;
        if (artistBeans != null && artistBeans.size() > 0) {
            ArtistBean artist = artistBeans.get(0);
            text_artist.setText(artist.name);
            ImageLoader.with(this).load(artist.coverImg).apply(loadingOptions).into(img_artist);
        }

        text_name.setText(bookBean.mName);
        text_desc.setDescription(bookBean.desc);

        // The cover loads asynchronously; on success it fills the head image, shows the album
        // background, and in the TV layout also blurs the bitmap into the header.
        ImageLoader.with(this).load(bookBean.mImgUrl).apply(roundOptions).intoListener(new ImageLoadListener<BitmapDrawable>() {
            @Override
            public void onLoadSuccess(@NonNull BitmapDrawable resource, @Nullable ImageDataSource dataSource) {
                try {
                    requireContext();
                } catch (Throwable t) {
                    // a missing context does not stop the update
                }

                ViewUtils.setImageBitmap(resource.getBitmap(), img_head);
                ViewUtils.setVisibility(View.VISIBLE, album_bg);
                if (DeviceUtils.isTvVersion()) {
                    applyBlurBackground(resource.getBitmap());
                }
            }
        });

        // The rank row and rank label are shown only when rankInfo is non-empty; tpCy controls the
        // type label in the same way below.
        if (TextUtils.isEmpty(bookBean.rankInfo)) {
            rl_rank.setVisibility(View.GONE);
            text_rank.setVisibility(View.GONE);
        } else {
            rl_rank.setVisibility(View.VISIBLE);
            text_rankinfo.setText(bookBean.rankInfo);
            text_rank.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(bookBean.tpCy)) {
            text_type.setVisibility(View.GONE);
        } else {
            text_type.setVisibility(View.VISIBLE);
            text_type.setText(bookBean.tpCy);
        }
    }

    private ImageView iv_header_bg;
    private View header_bg;

    /**
     * Does nothing when the header image view is absent, which is the case outside the TV layout.
     */
    private void applyBlurBackground(Bitmap bitmap) {
        if (iv_header_bg == null) return;

        // The native blur is tried first; a null result falls back to the Java blur with the same
        // radius of 30.
        Bitmap b = NativeBlurProcess.blur(bitmap, 30);
        if (b == null) {
            b = new FastBlurProcessor().blur(bitmap, 30.0F);
        }

        ViewUtils.setImageBitmap(b, iv_header_bg);
    }

    @Override
    public String getPageType() {
        return "IxrovikAlbumDetail";
    }

    /**
     * chargeLoaded stays false here, so the tabs are not built until a retry brings charge info.
     */
    @Override
    public void onChargeInfoError(int errno) {
        rl_pay_info.setVisibility(View.GONE);
        ToastUtil.postToastForced("获取书籍付费信息失败");
    }

    /**
     * Records the state, redraws the icon and reopens the collect gate.
     */
    @Override
    public void onCollectState(boolean collect) {
        collected = collect;
        updateCollectIcon();
        favorited = true;
    }

    /**
     * Each registration here is undone in onDestroy, so the listeners live as long as the fragment
     * and not just its view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageBus.getInstance().attach(MessageType.CACHE, bookListener);
        EventBus.getInstance().registerListener(EventKeys.USER_CHANGE, userObserver);
        EventBus.getInstance().registerListener(SentinelHolder.SHARE_RESULT_OBSERVER, chargeObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregisterListener(SentinelHolder.SHARE_RESULT_OBSERVER, chargeObserver);
        MessageBus.getInstance().detach(MessageType.CACHE, bookListener);
        EventBus.getInstance().unregisterListener(EventKeys.USER_CHANGE, userObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * The order matters: arguments first so bookBean exists, then views so the presenter has a
     * view, then the three requests, which are sent only when a book is known.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseArguments(savedInstanceState);
        initViews(view);
        if (bookBean != null) {
            presenter.loadChargeInfo(bookBean);
            presenter.updateCollectState(bookBean);
            presenter.loadBookInfo(bookBean.mBookId);
        }
    }

    /**
     * 创建对应的Presenter对象
     *
     * @return Presenter对象
     */
    @Override
    protected TingShuAlbumDetailPresenter createPresenter() {
        return new TingShuAlbumDetailPresenter();
    }

    /**
     * Handles both forms of the collect view the layouts may contain: an ImageView gets a skin
     * drawable, and an IconFontTextView gets a text and color; any other view type is left
     * unchanged.
     */
    public void updateCollectIcon() {
        View icon = iv_collect;
        if (collected) {
            if (icon instanceof ImageView) {
                ((ImageView) icon).setImageDrawable(SkinManager.getInstance().getDrawable(SkinManager.getInstance().isNightMode() ? R.drawable.list_collect_deep : R.drawable.list_collect));
            } else if (icon instanceof IconFontTextView) {
                IconFontTextView fontTextView = (IconFontTextView) icon;
                fontTextView.setText(getResources().getString(R.string.collected));
                fontTextView.setTextColor(getResources().getColor(R.color.unfavorite));
            }
        } else {
            if (icon instanceof ImageView) {
                ((ImageView) icon).setImageDrawable(SkinManager.getInstance().getDrawable(SkinManager.getInstance().isNightMode() ? R.drawable.list_uncollect_deep : R.drawable.list_uncollect));
            } else if (icon instanceof IconFontTextView) {
                IconFontTextView fontTextView = (IconFontTextView) icon;
                fontTextView.setText(getResources().getString(R.string.lyric_like));
                if (SkinManager.getInstance().isNightMode()) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), fontTextView);
                } else {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), fontTextView);
                }
            }
        }
    }

    @Override
    public void onLoading() {
        viewHelper.showLoading();
    }

    /**
     * Error number 30000 shows the network-error state; every other number shows the server-error
     * state.
     */
    @Override
    public void onLoadError(int errorNo) {
        switch (errorNo) {
            case 30000: {
                viewHelper.showNetworkError();
                break;
            }
            default: {
                viewHelper.showServerError();
                break;
            }
        }
    }

    /**
     * Re-requests only what has not yet loaded, so a retry after a book-info failure does not
     * fetch the charge info again; the collect state is always refreshed.
     */
    @Override
    public void onRetry() {
        if (bookBean != null) {
            if (!chargeLoaded)
                presenter.loadChargeInfo(bookBean);
            presenter.updateCollectState(bookBean);

            if (!infoLoaded)
                presenter.loadBookInfo(bookBean.mBookId);
        }
    }

    /**
     * Sets infoLoaded before setupTabs so the tab build can see it.
     */
    @Override
    public void onBookInfo(BookBean book) {
        this.bookBean = book;
        infoLoaded = true;
        bindBookInfo();
        setupTabs();
    }

    /**
     * chargeLoaded is set after the banner update and before setupTabs so the tabs can be built.
     */
    @Override
    public void onChargeInfo(BookChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
        showPayInfo(chargeInfo);
        chargeLoaded = true;
        setupTabs();
    }

    /**
     * Builds a stub book whose only field is the id parsed from "album_id" by StringUtils.toInt;
     * for example "123" gives 123.
     */
    @Override
    protected void parseExtraParams(Bundle savedInstanceState, JSONObject jsonObject) {
        super.parseExtraParams(savedInstanceState, jsonObject);
        String id = jsonObject.optString("album_id");
        int albumId = StringUtils.toInt(id);

        bookBean = new BookBean();
        bookBean.mBookId = albumId;

        // Auto play is read only on a fresh start, so a fragment restored from saved state does
        // not start playback again.
        if (savedInstanceState == null) {
            autoPlay = jsonObject.optBoolean("key_autoS_play", false);
        } else {
            autoPlay = false;
        }
    }

    /**
     * Cross-fades the header on scroll: with scrollRate 0.25 the header layout gets alpha 0.75 and
     * the title gets 0.25, and at 1 only the title is visible.
     */
    private class TitleFadeListener extends OffsetChangedListener {
        @Override
        public void onCollapseChanged(int state, int verticalOffset, float scrollRate) {
            if (rl != null) {
                rl.setAlpha(1 - scrollRate);
            }

            if (text_title != null) {
                text_title.setAlpha(scrollRate);
            }
        }
    }
}
