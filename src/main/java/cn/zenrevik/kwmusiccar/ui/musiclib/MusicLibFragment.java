/*
 * Builds the music library tab, which shows song sheets, billboards, artist categories, numbered
 * albums and a banner ad, and lets the user open or play each item. A MusicLibPresenter fetches
 * the data and calls back into the view methods here (showMusicLib, showAlbums, showBanner, the
 * songs-loaded and failed callbacks), which fill the adapters or replace the play queue. Views are
 * found in initViews and adapters are built in initAdapters during onViewCreated, and the first
 * loads start in onFirstVisible. Three selected-index fields, each -1 when unset, remember which
 * billboard, song sheet or album was started from this page. A player event listener compares them
 * with the current song to keep the playing highlight right.
 */
package cn.zenrevik.kwmusiccar.ui.musiclib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ArtistCategoryAdapter;
import app.adapter.BillboardAdapter;
import app.adapter.NumberedAlbumAdapter;

import app.data.AdInfo;
import app.delegate.ModuleFacade;
import payment.PayEvents;
import app.netstate.NetworkStateMonitor;
import app.player.ShareResultListener;
import app.player.event.EmptyPlayerListener;
import app.skin.SkinManager;

import account.PlayerManager;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistCategoryInfo;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.bean.quku.BillboardInfoV2;
import cn.zenrevik.base.bean.quku.CategoryListInfo;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DimenUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.commercialization.BannerRecyclerView;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ad.AdOpenActivity;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.bean.SongListTypeDetailData;
import cn.zenrevik.kwmusiccar.ui.fragment.AlbumMusicFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.ArtistFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.BillBoardDetailFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.BillBoardFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.ClassifiedSongListFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.SongSheetFragment;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.LoadStateRecycleView;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import app.activity.PaySwitchUtil;
import app.activity.PlayController;
import app.activity.ToastUtil;

import banner.BannerAdapter;
import banner.OnBannerClickListener;

import adtrack.AdTracker;

import navigation.NavManager;

import java.util.ArrayList;
import java.util.List;

import decoration.SpaceItemDecoration;

import event.EventBus;
import event.EventKeys;

import logging.Logger;

import stats.StatisticsReporter;

import report.AdReporter;

/***
 * 模块名：音乐库页面
 * 功能：根据api获取的首页数据展示音乐库的相关信息
 ***/
public class MusicLibFragment extends BaseMvpFragment<MusicLibView, MusicLibPresenter> implements MusicLibView, View.OnClickListener, LoadStateView.OnRetryListener {

    /**
     * Static, so every instance reads the value last written by any constructor. It caps the
     * song-sheet and billboard adapters and sets the portrait grid's column count.
     */
    private static int spanCount = 2;  // 每行显示的个数
    /**
     * Also static. It is set from the search provider in the constructor and is used both as the
     * artist grid's column count and as the artist adapter's item cap.
     */
    private static int artistSpanCount = 4; // 每行显示的歌手个数

    private RecyclerView songListRecycler;   //分类歌单（歌单）
    private RecyclerView billBoardRecycler;   //热门榜单
    private TextView songListTitle;
    private TextView billBoardTitle;
    private TextView artistTitle;
    private RecyclerView artistRecycler;
    private BannerRecyclerView musicLibAd;
    private SongSheetAdapter songSheetAdapter;
    private BillboardAdapter billBoardAdapter;
    private ArtistCategoryAdapter artistAdapter;

    private AutoSplitTextView songListMoreText;
    private AutoSplitTextView billBoardMoreText;

    private IconFontTextView songListMoreIcon;
    private IconFontTextView billBoardMoreIcon;

    private RelativeLayout songListLayout;
    private RelativeLayout billBoardLayout;
    private View artistLayout;
    private LoadStateView stateHelper;

    /**
     * Song sheets from every group passed to showMusicLib, flattened in order. This is the list
     * the song-sheet adapter displays.
     */
    private List<CategoryListInfo> categoryInfos = new ArrayList<>();
    /**
     * Only the first element's billboard list is ever shown; see updateAdapters.
     */
    private List<BillboardInfoV2> billBoardInfos = new ArrayList<>();
    private KwList<ArtistCategoryInfo> artistCategoryList;
    /**
     * Grouped song sheets as received, kept unflattened for the list page opened from onClick.
     * That page only opens when this list is non-null and non-empty.
     */
    private List<KwList<CategoryListInfo>> categoryLists;
    /**
     * Position of the billboard last started from this page, or -1 when none. Each play listener
     * resets the other two indexes, so after any play click at most one of the three is not -1.
     */
    private int selectedBillBoardIndex = -1;
    private int selectedSongSheetIndex = -1;
    private int selectedAlbumIndex = -1;

    private RelativeLayout numAlbumLayout;
    private TextView numAlbumTitle;
    private ImageView numAlbumButton;
    private AutoSplitTextView numAlbumMoreText;
    private IconFontTextView numAlbumMoreIcon;
    private LoadStateRecycleView numAlbumRecycler;
    private NumberedAlbumAdapter albumAdapter;

    /**
     * The song list from the last load in each section. onMusicRemoved checks whether the current
     * song is in these lists to decide if the matching selected index still applies.
     */
    private List<Music> billBoardSongs;
    private List<Music> songSheetSongs;
    private List<Music> albumSongs;
    private BillboardInfo selectedBillBoard;
    private CategoryListInfo selectedCategory;
    private AlbumInfo selectedAlbum;

    /**
     * The orientation check only chooses the layout resource. Both span counts are then
     * overwritten from the search provider, so the 4 or 2 written first does not survive the
     * constructor.
     */
    public MusicLibFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            spanCount = 4;
            setLayoutId(R.layout.fragment_musiclib_vertical);
        } else {
            spanCount = 2;
            setLayoutId(R.layout.fragment_musiclib);
        }
        // The provider's values are final for both grids and for the adapters' item caps built in
        // initAdapters.
        artistSpanCount = ModuleFacade.impl.getSearchProvider().getArtistSpanCount();
        spanCount = ModuleFacade.impl.getSearchProvider().getSpanCount();
    }


    @Override
    public String getPageType() {
        return "MusicLibraryTab";
    }

    //初始化各列表的适配器和点击逻辑
    private void initAdapters() {
        // Must run after initViews. The numbered-album block at the end builds albumAdapter only
        // when numAlbumRecycler was already found, and onViewCreated attaches these adapters right
        // after this returns.
        songSheetAdapter = new SongSheetAdapter(this);
        songSheetAdapter.setMaxCount(spanCount);
        // Tapping a song-sheet card opens its detail page. The card's play button is handled by a
        // separate listener below.
        songSheetAdapter.setOnItemClickListener((adapter, position) -> openSongSheet(adapter, position));

        billBoardAdapter = new BillboardAdapter(this,1);
        billBoardAdapter.setMaxCount(spanCount);

        artistAdapter = new ArtistCategoryAdapter(this);
        artistAdapter.setMaxCount(artistSpanCount);

        // Ignores positions whose item is not an ArtistCategoryInfo. Otherwise it opens
        // ArtistFragment with the category under the key artistcategory, titled with the category
        // name.
        artistAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                if (adapter.getItem(position) instanceof ArtistCategoryInfo) {
                    ArtistCategoryInfo artistCategory = (ArtistCategoryInfo) adapter.getItem(position);
                    String tag = artistCategory != null ? SourceType.makeNoEmptyStr(artistCategory.getCategoryName()) : "unknown";
                    // The path is rooted at this page's source type and gets the artist label
                    // appended. The report below roots a new path on it and appends the tag,
                    // giving root, artist label, category name.
                    SourceType parentSourceType = SourceType.makeSourceTypeWithRoot(MusicLibFragment.this.getSourceType());
                    parentSourceType.appendChild(getString(R.string.text_artist));
                    Bundle arguments = BaseKuwoFragment.createArguments(tag, parentSourceType);
                    arguments.putSerializable("artistcategory", artistCategory);
                    NavManager.navigateToFragmentWithArgs(ArtistFragment.class, arguments);
                    // open_page
                    StatisticsReporter.report(SourceType.makeSourceTypeWithRoot(parentSourceType).
                            appendChild(tag).generatePath(), "OPEN_PAGE");
                }
            }
        });

        // The billboard play button toggles. Pressing it again on the billboard that is already
        // playing or buffering pauses. In every other case it records the position and asks the
        // presenter to play that billboard.
        billBoardAdapter.setOnPlayClickListener(new BillboardAdapter.OnPlayClickListener() {
            @Override
            public void onPlayClick(BillboardAdapter adapter, View view, int position) {
                BillboardInfo billboardInfo = adapter.getItem(position);
                String billboard=getString(R.string.text_bill_board);
                SourceType type= SourceType.makeSourceTypeWithRoot(getSourceType());
                type.appendChild(billboard);
                // A null item still gets a path segment, the literal unknown, so the reported path
                // keeps the same depth.
                if(billboardInfo!=null) {
                    type.appendChild(SourceType.makeNoEmptyStr(billboardInfo.getName()));
                }else {
                    type.appendChild("unknown");
                }
                // Clearing the other two sections' indexes leaves only the billboard eligible for
                // the playing highlight.
                selectedSongSheetIndex=-1;
                selectedAlbumIndex=-1;
                // Example: billboard 2 was started and is playing. Tapping 2 again pauses and
                // reports PAUSE. Tapping 3 sets the index to 3, asks the presenter to play it and
                // reports PLAY.
                if (selectedBillBoardIndex == position && PlayController.getInstance().isPlayingOrBuffering()) {
                    PlayerManager.getInstance().pause();
                    // 暂停播放API
                    StatisticsReporter.report(type.generatePath(), "PAUSE");
                } else { // 开始播放
                    selectedBillBoardIndex = position;
                    selectedBillBoard = adapter.getItem(position);
                    String sourceType=type.generatePath();
                    // play
                    presenter.playBillboard(selectedBillBoard,sourceType);
                    StatisticsReporter.report(sourceType, "PLAY"); //play_song
                }
            }
        });

        // Same toggle as the billboard button, applied to song sheets. When onSongSheetSongsLoaded
        // is called it replaces the queue, and onSongSheetSongsFailed only shows a toast.
        songSheetAdapter.setOnPlayClickListener(new SongSheetAdapter.OnPlayClickListener() {
            @Override
            public void onPlayClick(SongSheetAdapter adapter, View view, int position) {
                CategoryListInfo categoryInfo = adapter.getItem(position);
                // categoryInfo is dereferenced without a check, so the item at this position must
                // be non-null.
                String name = SourceType.makeNoEmptyStr(categoryInfo.getName());
                SourceType type = SourceType.makeSourceTypeWithRoot(getSourceType());
                type.appendChild(getString(R.string.song_sheet)).appendChild(name);
                selectedBillBoardIndex = -1;
                selectedAlbumIndex = -1;
                if (selectedSongSheetIndex == position && PlayController.getInstance().isPlayingOrBuffering()) {
                    PlayerManager.getInstance().pause();
                    // 暂停播放API
                    StatisticsReporter.report(type.generatePath(), "PAUSE");
                } else {
                    selectedSongSheetIndex = position;
                    selectedCategory= adapter.getItem(position);
                    String  sourcePath=type.generatePath();
                    // play
                    presenter.playSongSheet(selectedCategory,sourcePath);
                    StatisticsReporter.report(sourcePath, "PLAY");
                }
            }
        });
        // Tapping a billboard card opens BillBoardDetailFragment with the item under
        // billboardInfo. The path is built the same way as for the play button.
        billBoardAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                if (adapter.getItem(position) instanceof BillboardInfo) {
                    BillboardInfo billboardInfo = (BillboardInfo) adapter.getItem(position);
                    String billboard=getString(R.string.text_bill_board);
                    SourceType type= SourceType.makeSourceTypeWithRoot(getSourceType());
                    type.appendChild(billboard);
                    if(billboardInfo!=null) {
                        type.appendChild(SourceType.makeNoEmptyStr(billboardInfo.getName()));
                    }else {
                        type.appendChild("unknown");
                    }
                    // The fragment title is the generic billboard label. The billboard's own name
                    // only goes into the source path.
                    Bundle bundle = BaseKuwoFragment.createArguments(billboard, type);
                    bundle.putSerializable("billboardInfo", billboardInfo);
                    NavManager.navigateToFragmentWithArgs(BillBoardDetailFragment.class, bundle);
                    StatisticsReporter.report(type.generatePath(), "OPEN_PAGE");
                }
            }
        });

        //数字专辑
        if (numAlbumRecycler != null) {
            // Built only when the layout contains the numbered-album list; otherwise albumAdapter
            // stays null, which is why later uses check it.
            albumAdapter = new NumberedAlbumAdapter(this);
            albumAdapter.setOnAlbumPlayListener(new NumberedAlbumAdapter.OnAlbumPlayListener() {
                @Override
                public void onPlayClick(NumberedAlbumAdapter adapter, View view, int position) {
                    AlbumInfo info = albumAdapter.getItem(position);
                    String name = SourceType.makeNoEmptyStr(info.getName());
                    SourceType type = SourceType.makeSourceTypeWithRoot(getSourceType());
                    type.appendChild(getString(R.string.num_album)).appendChild(name);
                    selectedBillBoardIndex = -1;
                    selectedSongSheetIndex = -1;
                    if (selectedAlbumIndex == position && PlayController.getInstance().isPlayingOrBuffering()) {
                        PlayerManager.getInstance().pause();
                        // 暂停播放API
                        StatisticsReporter.report(type.generatePath(), "PAUSE");
                    } else {
                        // Unlike the other sections, album play passes the SourceType object
                        // itself, plus the fixed arguments 0 and 10, to loadAlbumSongs. When
                        // onAlbumSongsLoaded is called it replaces the queue.
                        selectedAlbumIndex = position;
                        selectedAlbum = adapter.getItem(position);
                        String  sourcePath=type.generatePath();
                        // play
                        presenter.loadAlbumSongs(selectedAlbum, 0, 10, type);
                        StatisticsReporter.report(sourcePath, "PLAY");
                    }
                }
            });

            // Tapping an album opens AlbumMusicFragment with the album under album and the int 1
            // under type, titled with the album name.
            albumAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseListAdapter adapter, int position) {
                    if (adapter.getItem(position) instanceof AlbumInfo) {
                        AlbumInfo albumInfo = (AlbumInfo) adapter.getItem(position);
                        String albumName = SourceType.makeNoEmptyStr(albumInfo.getName());
                        SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
                        sourceType.appendChild(getString(R.string.num_album)).appendChild(albumName);
                        Bundle bundle = BaseKuwoFragment.createArguments(albumName, sourceType);
                        bundle.putSerializable("album", albumInfo);
                        bundle.putInt("type", 1);
                        NavManager.navigateToFragmentWithArgs(AlbumMusicFragment.class,bundle);
                    }
                }
            });
        }
    }

    /**
     * Finds and configures every view. In portrait the song-sheet and billboard grids use this
     * class's override with spanCount columns. In landscape they use the superclass version with
     * one column.
     */
    private void initViews(View parent) {
        // The page-level loading and error view, with this fragment's onRetry as its retry
        // listener.
        stateHelper = new LoadStateView(parent, this);
        if (DeviceUtils.isVerticalScreen()) {
            songListRecycler = initGridRecyclerView(parent, R.id.rv_song_list, spanCount, -1);
            billBoardRecycler = initGridRecyclerView(parent, R.id.rv_bill_board, spanCount, -1);
        } else {
            songListRecycler = super.initGridRecyclerView(parent, R.id.rv_song_list, 1, -1);
            billBoardRecycler = super.initGridRecyclerView(parent, R.id.rv_bill_board, 1, -1);
        }

        // 数字专辑
        numAlbumRecycler = parent.findViewById(R.id.rv_num_album);
        // Retry on the album list reloads only the albums and leaves the rest of the page alone.
        numAlbumRecycler.setOnRetryListener(new LoadStateRecycleView.OnRetryListener() {
            @Override
            public void onRetry() {
                if (presenter != null) {
                    presenter.loadAlbums();
                }
            }
        });


        // The artist grid uses this class's override with artistSpanCount columns in both
        // orientations.
        artistRecycler = initGridRecyclerView(parent, R.id.rv_artist, artistSpanCount, -1);

        musicLibAd = parent.findViewById(R.id.music_lib_ad);
        numAlbumMoreIcon = parent.findViewById(R.id.itv_more_num_album);
        numAlbumMoreText = parent.findViewById(R.id.text_more_num_album);

        numAlbumLayout = parent.findViewById(R.id.rl_num_album);
        // Hidden here when the provider disables digital albums. showMusicLib makes the section
        // visible again only under the same check.
        if (!ModuleFacade.impl.getSearchProvider().isDigitalAlbumEnabled()) {
            ViewUtils.setVisibility(View.GONE, numAlbumLayout);
        }
        numAlbumTitle = parent.findViewById(R.id.text_num_album_title);

        /* 让内容布局获取到焦点 */
        final View linearLayout= parent.findViewById(R.id.ll_content);
        // Makes the content container focusable, also in touch mode, and gives it focus as soon as
        // the view is built.
        linearLayout.setFocusable(true);
        linearLayout.setFocusableInTouchMode(true);
        linearLayout.requestFocus();
        /* 热门榜单 + 分类歌单更多图标 */
        billBoardMoreIcon = parent.findViewById(R.id.itv_more_bill);
        songListMoreIcon = parent.findViewById(R.id.itv_more_songlist);

        /* 热门榜单 + 分类歌单描述 */
        billBoardMoreText = parent.findViewById(R.id.text_more_bill_board);
        songListMoreText = parent.findViewById(R.id.text_more_song_list);

        billBoardLayout = parent.findViewById(R.id.rl_bill_bord);
        songListLayout = parent.findViewById(R.id.rl_song_list);
        artistLayout = parent.findViewById(R.id.ll_artist);

        /* 热门榜单 + 分类歌单标题 */
        billBoardTitle = parent.findViewById(R.id.text_bill_board_title);
        songListTitle = parent.findViewById(R.id.text_song_list_title);
        artistTitle = parent.findViewById(R.id.text_artist_title);

        ViewUtils.applyAutoSplit(this, billBoardMoreText, songListMoreText, billBoardTitle,
                songListTitle, parent.findViewById(R.id.rl_num_album_title));

        numAlbumButton = parent.findViewById(R.id.img_num_album_btn);

        if (numAlbumButton != null) {
            numAlbumButton.setOnClickListener(this);
        }

        if (numAlbumMoreIcon != null) {
            numAlbumMoreIcon.setOnClickListener(this);
        }

        if (numAlbumMoreText != null) {
            numAlbumMoreText.setOnClickListener(this);
        }
        // Passes the skin's night-mode flag into updateLoginState, whose true branch applies white
        // backgrounds and deep text colors. It must run after the title and more views above are
        // found, because it colors them.
        updateLoginState(SkinManager.getInstance().isNightMode()); // refresh text color
        updateDigitalAlbumButton();

        // Widens the artist section only when it has a fixed width; MATCH_PARENT and FILL_PARENT
        // share the value -1 and are left alone. Example: a 600px width with a 40px extra
        // dimension becomes 640px.
        ViewGroup.LayoutParams layoutParams = artistLayout.getLayoutParams();
        int width = layoutParams.width;
        if (width != ViewGroup.LayoutParams.MATCH_PARENT && width != ViewGroup.LayoutParams.FILL_PARENT) {
            layoutParams.width = width + DimenUtils.getDimenPixelSize(getContext(), R.dimen.musiclib_artist_width_extra);
            artistLayout.setLayoutParams(layoutParams);
        }

        // 加载横幅广告
        if (musicLibAd != null) {
            // The banner request is made only when the layout has a banner view. showBanner and
            // hideBanner then operate on that view.
            presenter.loadBanner(AdType.LIB_VER_BANNER);
        }
        //contentDescription
        ContentDescUtils.setDescription(numAlbumTitle,R.string.num_album);
        ContentDescUtils.setDescription(billBoardTitle,R.string.text_bill_board);
        ContentDescUtils.setDescription(songListTitle,R.string.song_sheet);

    }
    //数字专辑支付开关信息回调
    private ShareResultListener payStateListener = new ShareResultListener() {
        @Override
        public void onShareCancel() {
            // Registered under the pay-switch event in onViewCreated. This callback refreshes the
            // digital-album button and redraws the album items, while onShareCount does nothing.
            Logger.log("Tag", "PaySwitchUtil " + "IPaySwitchInfoOb_Success");
            updateDigitalAlbumButton();
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onShareCount(int platformCount) {

        }
    };

    //分类歌单打开逻辑
    private void openSongSheet(BaseListAdapter adapter, int position) {
        // Items that are not CategoryListInfo are ignored. Otherwise this opens SongSheetFragment
        // titled with the sheet name, passes the sheet under categoryListInfo, and reports
        // OPEN_PAGE with the same path.
        if (adapter.getItem(position) instanceof CategoryListInfo) {
            CategoryListInfo categoryInfo = (CategoryListInfo) adapter.getItem(position);
            String name = SourceType.makeNoEmptyStr(categoryInfo.getName());
            SourceType type = SourceType.makeSourceTypeWithRoot(getSourceType());
            type.appendChild(getString(R.string.song_sheet)).appendChild(name);
            Bundle bundle = BaseKuwoFragment.createArguments(name, type);
            bundle.putSerializable("categoryListInfo", categoryInfo);
            NavManager.navigateToFragmentWithArgs(SongSheetFragment.class, bundle);
            StatisticsReporter.report(type.generatePath(), "OPEN_PAGE");
        }
    }

    /**
     * Receives the network-state value observed in onFirstVisible. Only true triggers
     * reloadOnLogin; false does nothing.
     */
    private void onLoginChanged(Boolean isLogin) {
        if (isLogin) {
            presenter.reloadOnLogin();
        }
    }

    //歌单、热门榜单和歌手分类更新
    private void updateAdapters() {
        // Called only from showMusicLib, after the three data fields are set. artistCategoryList
        // must be non-null there, because getList is called on it without a check.
        if (songSheetAdapter != null) {
            songSheetAdapter.setData(categoryInfos);
        }

        // Only the first BillboardInfoV2's billboards are shown. An empty outer or inner list
        // leaves the adapter holding whatever it had before.
        if (billBoardInfos != null && billBoardInfos.size() > 0) {
            List<BillboardInfo> billBoards = billBoardInfos.get(0).getBillboards();
            if (billBoards != null && billBoards.size() > 0) {
                billBoardAdapter.setData(billBoards);
            }
        }
        if (artistAdapter != null) {
            artistAdapter.setCategories(artistCategoryList.getList());
        }
    }


    @Override
    public void showResult(int errorCode) {
        // Any load error hides all four sections. Code 1000 shows the network-error state and
        // every other code shows the server-error state.
        ViewUtils.setVisibility(View.GONE, billBoardLayout, songListLayout, artistLayout, numAlbumLayout);
        if (errorCode == 1000) {
            stateHelper.showNetworkError();
        } else {
            stateHelper.showServerError();
        }
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        // The boolean selects between two skins: true gives white section backgrounds and deep
        // text colors, false gives night backgrounds and shallow colors. Backgrounds change only
        // in landscape; text colors change in both orientations.
        super.updateLoginState(isLogin);
        // update background
        if (isLogin) {
            if (!DeviceUtils.isVerticalScreen()) {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_white),
                        songListLayout, billBoardLayout);

                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_white),
                        artistLayout);
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_white),
                        numAlbumLayout);
            }
            // 这里需要根据皮肤改变字体颜色

            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), billBoardTitle,
                    songListTitle, artistTitle, numAlbumTitle);

            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), billBoardMoreIcon,
                    songListMoreIcon, songListMoreText, billBoardMoreText, numAlbumMoreIcon, numAlbumMoreText);

        } else {
            if (!DeviceUtils.isVerticalScreen()) {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_night),
                        songListLayout, billBoardLayout);

                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_night),
                        artistLayout);
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_night),
                        numAlbumLayout);
            }
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), billBoardTitle,
                    songListTitle, artistTitle, numAlbumTitle);

            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), billBoardMoreIcon,
                    songListMoreIcon, songListMoreText, billBoardMoreText, numAlbumMoreIcon, numAlbumMoreText);

        }
        // The play-control helper, the load-state view and the album items are refreshed to follow
        // the same choice. Each of them may still be null when this runs, hence the checks.
        cn.zenrevik.mod.playcontrol.PlayController helper = getViewHelper();
        if (helper != null) helper.updateTheme(isLogin);
        if (stateHelper != null) stateHelper.refreshColors();
        if (albumAdapter != null) albumAdapter.notifyDataSetChanged();
    }

    @Override
    protected MusicLibPresenter createPresenter() {
        return new MusicLibPresenter();
    }

    @Override
    public void showMusicLib(List<KwList<CategoryListInfo>> songSheets, List<BillboardInfoV2> billboards,
                             KwList<ArtistCategoryInfo> artistCategories) {
        // Hides the loading or error state and reveals the sections. The album section is revealed
        // only when digital albums are enabled, matching the check in initViews.
        stateHelper.hideState();
        ViewUtils.setVisibility(View.VISIBLE, billBoardLayout, songListLayout, artistLayout);
        if (ModuleFacade.impl.getSearchProvider().isDigitalAlbumEnabled()) {
            ViewUtils.setVisibility(View.VISIBLE, numAlbumLayout);
        }
        categoryLists = songSheets;
        // Appends each group's list to categoryInfos in order; for example, groups of 3 and 5
        // sheets add 8 entries. The grouped form stays in categoryLists.
        for (int i = 0; i < songSheets.size(); i++) {
            KwList<CategoryListInfo> item = songSheets.get(i);
            for (int j = 0; j < item.getList().size(); j++) {
                CategoryListInfo info = item.getList().get(j);
                categoryInfos.add(info);
            }
        }
        billBoardInfos = billboards;
        artistCategoryList = artistCategories;
        updateAdapters();
        // Marks the page load as finished under the MAIN_MUSICLIB key once all three adapters have
        // their data.
        finishPageLoadDefault("MAIN_MUSICLIB");
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        // On first visibility, starts the music library and album loads. It then observes network
        // state with the view's lifecycle, so the observer stops when the view is destroyed.
        super.onFirstVisible(savedInstanceState);
        presenter.loadMusicLib();
        presenter.loadAlbums();
        NetworkStateMonitor.INSTANCE.getNetworkState().observe(getViewLifecycleOwner(),
                this::onLoginChanged);
    }

    //排行榜歌曲加载完成后替换播放列表并播放
    @Override
    public void onBillboardSongsLoaded(KwList<Music> data) {
        // Replaces the queue with the loaded billboard songs and starts at index 0. The list is
        // kept for the membership check in onMusicRemoved.
        billBoardSongs = data.getList();
        PlayController.getInstance().replacePlaylistAndPlay(billBoardSongs, 0);
    }

    @Override
    public void showLoadingState() {
        stateHelper.showLoading();
    }

    @Override
    public void onRetry() {
        // Retry from the page-level error view reloads only the music library, not the albums,
        // which have their own retry on the album list.
        stateHelper.showLoading();
        presenter.loadMusicLib();
        endPageLoad();
    }

    @Override
    public void onFragmentPause() {
        //让根视图获取焦点
        if (getView() != null) {
            getView().requestFocus();
        }
        super.onFragmentPause();
        Logger.log("MusicLibFragment", getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentPause");
    }

    //创建网格布局的列表
    @Override
    protected RecyclerView initGridRecyclerView(View parent, int viewId, int spanCount, int dividerSize) {
        // Creates a vertical grid with the given column count. A spacing decoration is added only
        // when dividerSize is positive, and every call to this override in this class passes -1,
        // so none is added here.
        KwGridLayoutManager layoutManager;
        RecyclerView recyclerView = parent.findViewById(viewId);
        layoutManager = new KwGridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false);
        if (dividerSize > 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(4, dividerSize, false));
        }
        recyclerView.setLayoutManager(layoutManager);
        onRecyclerViewCreated(recyclerView);
        return recyclerView;
    }

    //歌单歌曲加载完成后替换播放列表并播放
    @Override
    public void onSongSheetSongsLoaded(KwList<Music> data) {
        songSheetSongs = data.getList();
        PlayController.getInstance().replacePlaylistAndPlay(songSheetSongs, 0);
    }

    //加载状态更新
    @Override
    public void updateLoadState(int errorCode) {
        // Applies only to the numbered-album list: code 1000 shows its error view and any other
        // code shows its load-more state.
        if (numAlbumRecycler != null) {
            if (errorCode == 1000) {
                numAlbumRecycler.showError();
            } else {
                numAlbumRecycler.showLoadMore();
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Logger.log("MusicLibFragment", getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentResume");
    }

    //显示横幅广告
    @Override
    public void showBanner(List<AdInfo> list, AdType adType) {
        // A new BannerAdapter is built on each call. The click handler reads the ad by position
        // from whichever adapter is attached when the click happens.
        musicLibAd.setVisibility(View.VISIBLE);
        BannerAdapter bannerAdapter = new BannerAdapter(getContext(), list, adType);
        musicLibAd.setBannerAdapter(bannerAdapter, list);
        musicLibAd.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                Object tag = musicLibAd.getBannerAdapter().getAdList().get(position);
                // Only AdInfo entries with a non-empty skipUrl open AdOpenActivity; every other
                // case is just logged.
                if (tag instanceof AdInfo) {
                    AdInfo adInfo = (AdInfo) tag;
                    if (StringUtils.isNotEmpty(adInfo.skipUrl)) {
                        // The activity is started from the application context, so Android
                        // requires FLAG_ACTIVITY_NEW_TASK. A click track event for the ad is
                        // reported afterwards.
                        Intent intent = new Intent(KwApp.getInstance(), AdOpenActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", adInfo.skipUrl);
                        KwApp.getInstance().startActivity(intent);

                        AdReporter.report(AdTracker.createTrackEvent(adInfo, 1), "");
                    } else {
                        Logger.log("MusicLibFragment", " AdInfo skipUrl is null");
                    }
                } else {
                    Logger.log("MusicLibFragment", " unknown ad type ");
                }
            }
        });
    }


    @Override
    public void onSongSheetSongsFailed(int errorCode) {
        // A failure only shows a forced toast; the selected indexes stay as the play click set
        // them.
        ToastUtil.postToastForced("请求分类歌单下歌曲失败");
    }

    @Override
    public void onAlbumSongsFailed(int getErrorCode) {
        ToastUtil.postToastForced("请求数字专辑歌曲失败");
    }

    //隐藏横幅广告
    @Override
    public void hideBanner(AdType adType) {
        musicLibAd.setVisibility(View.GONE);

    }


    //图标点击逻辑
    @Override
    public void onClick(View v) {
        // Routes clicks by view id. The billboard and song-sheet ids open their full lists, the
        // album button opens the VIP page with a fixed tag, and the album more ids open the
        // digital album page.
        switch (v.getId()) {
            case R.id.text_bill_board_title:
            case R.id.text_more_bill_board: {
                Class<BillBoardFragment> type = BillBoardFragment.class;
                String billBoardText = getString(R.string.text_bill_board);
                SourceType parentSourceType= SourceType.makeSourceTypeWithRoot(getSourceType());
                parentSourceType.appendChild(billBoardText);
                NavManager.navigateToFragmentWithArgs(type,
                        BaseKuwoFragment.createArguments(
                                billBoardText,
                                parentSourceType
                        )
                );
                StatisticsReporter.report(parentSourceType.generatePath(), "OPEN_PAGE");
                break;
            }
            case R.id.text_song_list_title:
            case R.id.text_more_song_list: {
                // The song-sheet list page needs the grouped data, so nothing happens until
                // showMusicLib has supplied a non-empty categoryLists.
                if (categoryLists != null && !categoryLists.isEmpty()) {
                    SongListTypeDetailData data = new SongListTypeDetailData();
                    data.setCategories(categoryLists);
                    String songSheetText = getString(R.string.song_sheet);
                    SourceType parentSourceType= SourceType.makeSourceTypeWithRoot(getSourceType());
                    parentSourceType.appendChild(songSheetText);
                    Bundle arguments = BaseKuwoFragment.createArguments(songSheetText,
                            parentSourceType);
                    arguments.putSerializable("categoryList", data);
                    NavManager.navigateToFragmentWithArgs(ClassifiedSongListFragment.class, arguments);
                    // open_page
                    StatisticsReporter.report(parentSourceType.generatePath(), "OPEN_PAGE");
                }
                break;
            }
            case R.id.img_num_album_btn: {
                ChargeUtils.openVipPageWithTag(MainActivity.getActiveInstance(), "svipcontent_digitalalbum_play", false);
                break;
            }
            case R.id.itv_more_num_album:
            case R.id.text_more_num_album:
            case R.id.rl_num_album_title: {
                // The digital album page opens only when the network is connected; otherwise a
                // network-error toast is shown.
                if (NetworkUtils.isNetworkConnected()) {
                    ChargeUtils.openDigitalAlbumPage(MainActivity.getActiveInstance());
                } else {
                    ToastUtil.show(getResources().getString(R.string.network_error));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Requests pay-switch info at creation. payStateListener, registered in onViewCreated,
        // reacts to PAY_SWITCH_INFO events.
        super.onCreate(savedInstanceState);
        //请求数字专辑支付开关信息
        PaySwitchUtil.getInstance().requestSwitchInfo();
    }
    //删除通知
    @Override
    public void onDestroy() {
        // Unregisters the two listeners registered in onViewCreated, using the same keys and the
        // same instances.
        super.onDestroy();
        EventBus.getInstance().unregister(EventKeys.PLAYER_STATE, playStateListener);
        EventBus.getInstance().unregister(PayEvents.PAY_SWITCH_INFO, payStateListener);
    }

    //判断视图并绑定
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: initViews finds numAlbumRecycler, which initAdapters needs to build
        // albumAdapter. The adapters must also exist before they are set on the lists below.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        presenter.attachView(this);
        initAdapters();

        if (numAlbumRecycler != null) {
            numAlbumRecycler.setNestedScrollingEnabled(false);
            numAlbumRecycler.setLoadMoreAdapter(albumAdapter);
        }

        songListRecycler.setAdapter(songSheetAdapter);
        billBoardRecycler.setAdapter(billBoardAdapter);
        artistRecycler.setAdapter(artistAdapter);

        // The play-control helper is set up here only in landscape, and its source type is set to
        // this page's.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        EventBus.getInstance().register(EventKeys.PLAYER_STATE, playStateListener);
        EventBus.getInstance().register(PayEvents.PAY_SWITCH_INFO, payStateListener);

    }

    /**
     * Keeps the adapters' playing highlight in step with the player. onStarted re-runs the removal
     * check with the current song.
     */
    private EmptyPlayerListener playStateListener = new EmptyPlayerListener() {
        @Override
        public void onPaused() {
            // Pause clears the highlight in all three sections but keeps the selected indexes, so
            // the next start can restore them through onMusicRemoved.
            billBoardAdapter.setPlayingPosition(-1);
            songSheetAdapter.setPlayingPosition(-1);
            albumAdapter.setPlayingPosition(-1);
        }

        @Override
        public void onStarted() {
            Music music = PlayerManager.getInstance().getCurrentMusic();
            if (music != null) onMusicRemoved(music);
        }

        @Override
        public void onMusicRemoved(Music music) {
            // Drops a section's selection when the song is not in that section's last loaded list.
            // Example: billboard 2 was played with songs a and b; if c starts, the index becomes
            // -1 and the highlight clears, but if a starts, position 2 stays highlighted. A null
            // or empty list keeps the index.
            if (selectedBillBoardIndex != -1 && billBoardSongs != null && !billBoardSongs.isEmpty()
                    && !billBoardSongs.contains(music)) {
                selectedBillBoardIndex = -1;
            }
            billBoardAdapter.setPlayingPosition(selectedBillBoardIndex); //状态更新

            if (selectedSongSheetIndex != -1 && songSheetSongs != null && !songSheetSongs.isEmpty()
                    && !songSheetSongs.contains(music)) {
                selectedSongSheetIndex = -1;
            }
            songSheetAdapter.setPlayingPosition(selectedSongSheetIndex);
            if (selectedAlbumIndex != -1 && albumSongs != null && !albumSongs.isEmpty()
                    && !albumSongs.contains(music)) {
                selectedAlbumIndex = -1;
            }
            // Only the album adapter is null-checked here, since it is built only when the album
            // list exists in the layout.
            if (albumAdapter != null) {
                albumAdapter.setPlayingPosition(selectedAlbumIndex);
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs each visibility change at error level under the kuwolog tag.
        Log.e("kuwolog", " MusicLibFragment setUserVisibleHint" + isVisibleToUser);
    }

    @Override
    public void onAlbumSongsLoaded(KwList<Music> data) {
        // Replaces the queue with the album's songs, starting at index 0, and keeps the list for
        // the membership check in onMusicRemoved.
        albumSongs = data.getList();
        PlayController.getInstance().replacePlaylistAndPlay(albumSongs, 0);
    }

    @Override
    public void showAlbums(List<AlbumInfo> data) {
        // Stops the album list's loading state and hands the albums to the adapter. Either one may
        // be absent when the layout has no album list.
        if (numAlbumRecycler != null) {
            numAlbumRecycler.hideLoading();
        }
        if (albumAdapter != null) {
            albumAdapter.setAlbums(data);
        }
    }
    //排行榜歌曲请求失败
    @Override
    public void onRankSongsFailed(int getErrorCode) {
        ToastUtil.postToastForced("请求排行榜歌曲失败");
    }

    private void updateDigitalAlbumButton() {
        // The digital-album VIP button is shown only when the pay switch reports SVIP support.
        // This runs from initViews and again whenever the pay-switch callback fires.
        if (PaySwitchUtil.getInstance().isSupportsSVip()) {
            ViewUtils.setVisibility(View.VISIBLE, numAlbumButton);
        } else {
            ViewUtils.setVisibility(View.GONE, numAlbumButton);
        }
    }
}
