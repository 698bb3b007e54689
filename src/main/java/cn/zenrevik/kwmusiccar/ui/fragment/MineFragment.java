/*
 * Builds and drives the user-center tab: a header that shows login and VIP state, and a grid of
 * menu entries whose taps open sub-pages or dialogs, or toggle settings. onViewCreated binds the
 * views, creates the adapter and grid layout, fills the menu through loadMenuItems and attaches
 * four event-bus observers, which onDestroyView detaches again. Login, VIP and playlist events all
 * lead into refreshUserInfo, which rewrites the header. Login and VIP events also reset the
 * business layout and show it again in landscape. Menu entries are told apart by integer types,
 * and onItemClick switches on these to pick an action.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MineMenuAdapter;
import app.adapter.MineMenuAdapter.MineMenuItem;

import app.activity.AutoFitGridManager;
import helper.BusinessViewHelper;
import app.activity.ConfigStore;
import app.activity.MusicUtils;
import app.activity.ToastUtil;

import app.data.AdInfo;

import app.delegate.AppDelegate;
import app.delegate.ModuleFacade;

import app.model2.RequestResult;

import events.SettingEvents;

import app.player.VipListener;
import app.player.event.EmptyPlaylistListener;
import app.player.event.EmptyUserListener;
import app.player.event.EmptyVipListener;

import app.skin.SkinManager;

import userinfo.UserInfoHelper;
import vip.VipHelper;
import adrequest.AdRequester;
import config.AppConfig;
import cache.CacheManager;
import callback.ResultCallback;
import account.PlayerManager;
import imageloader.ImageLoader;
import logging.Logger;
import event.EventBus;
import event.EventKeys;
import navigation.NavManager;
import baseadapter.BaseListAdapter;
import tracking.ScrollStatistics;
import config.ConfigManager;
import stats.StatisticsReporter;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.base.bean.quku.StartUpConfig;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.ClickUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.relax.RelaxFragment;
import cn.zenrevik.kwmusiccar.ui.soundeffect.SoundEffectFragment;
import cn.zenrevik.kwmusiccar.priletra.PrileTraActivity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the adapter's item-click listener, so the adapter registered in
 * onViewCreated sends each tap to onItemClick.
 */
public class MineFragment extends LazyLoadFragment implements BaseListAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private ImageView headImage;
    private ImageView vipStoreIcon;
    private ImageView vipLogo;
    private TextView nameText;
    private TextView detailText;
    private View headerBg;

    private ImageView loginTypeIcon;
    public MineMenuAdapter adapter = null;
    private View rootView;
    /**
     * Starts true and is cleared only inside the popup ad callback, whether the request succeeded
     * or failed; reportPageIn checks it before each request.
     */
    private boolean needFetchPopupAd = true;
    /**
     * Container that BusinessViewHelper.show fills; it is null until onViewCreated runs.
     */
    private View businessLayout;

    /**
     * Shared image options (ARGB_8888 decoding, PNG compression) used for the avatar in
     * refreshUserInfo, both for a logged-in head URL and for the default-head resource.
     */
    private KwRequestOptions requestOptions = ImageLoader.newOptions().decodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888).compressFormat(KwRequestOptions.CompressFormat.PNG).build();

    /**
     * Attached under EventKeys.USER_INFO; every callback it overrides ends in refreshUserInfo to
     * rewrite the header.
     */
    private EmptyUserListener loginObserver = new EmptyUserListener() {
        @Override
        public void onAdStatus(boolean success, String message) {
            super.onAdStatus(success, message);
            // The business view is reset before the header refresh, then shown again only when the
            // device is not vertical.
            BusinessViewHelper.reset();
            MineFragment.this.refreshUserInfo();
            if (!DeviceUtils.isVertical()) {
                MineFragment fragment = MineFragment.this;
                BusinessViewHelper.show(fragment, fragment.businessLayout, 1, SkinManager.getInstance().isNightMode(), MineFragment.this.getSourceType());
            }
        }

        @Override
        public void onLoginResult(boolean success, String message, String code) {
            // A login result only refreshes the header and leaves the business view as it is.
            super.onLoginResult(success, message, code);
            Logger.info("MineFragment-onLogin", "MineFragment-IUserInfoMgrObserver_OnLogin");
            MineFragment.this.refreshUserInfo();
        }

        @Override
        public void onAdError(boolean success, String message, int code) {
            // Takes the same reset, refresh and landscape re-show path as onAdStatus.
            super.onAdError(success, message, code);
            BusinessViewHelper.reset();
            MineFragment.this.refreshUserInfo();
            if (!DeviceUtils.isVertical()) {
                MineFragment fragment = MineFragment.this;
                BusinessViewHelper.show(fragment, fragment.businessLayout, 1, SkinManager.getInstance().isNightMode(), MineFragment.this.getSourceType());
            }
        }
    };

    /**
     * Attached under EventKeys.VIP_INFO; VIP level decides the header badge and store icon, so the
     * header and the landscape business view are both rebuilt when VIP users load.
     */
    private EmptyVipListener vipInfoObserver = new EmptyVipListener() {
        @Override
        public void onVipUsersLoaded(List<VipUserInfo> list) {
            BusinessViewHelper.reset();
            MineFragment.this.refreshUserInfo();
            if (!DeviceUtils.isVertical()) {
                MineFragment fragment = MineFragment.this;
                BusinessViewHelper.show(fragment, fragment.businessLayout, 1, SkinManager.getInstance().isNightMode(), MineFragment.this.getSourceType());
            }
        }
    };

    /**
     * Attached under EventKeys.PLAYLIST; unlike the other two observers it never touches the
     * business view.
     */
    private EmptyPlaylistListener refreshObserver = new EmptyPlaylistListener() {
        @Override
        public void onListSynced() {
            super.onListSynced();
            // 切回主线程刷新用户信息
            EventBus.getInstance().post(new EventBus.Runner() {
                @Override
                public void call() {
                    MineFragment.this.refreshUserInfo();
                }
            });
        }
    };

    /**
     * The layout is picked once, at construction, from DeviceUtils.isVertical; later code asks for
     * the orientation again and does not reuse this choice.
     */
    public MineFragment() {
        if (DeviceUtils.isVertical()) {
            setContentLayoutId(R.layout.fragment_mine_vertical);
        } else {
            setContentLayoutId(R.layout.fragment_mine);
        }
    }

    /**
     * A change of the recommend switch only redraws the recommendation row; the new value is
     * logged but not stored here.
     */
    private void onRecommendSwitchChanged(boolean open) {
        Logger.trace("MineFragment", "recommendSwitchObserver open : " + open);
        refreshRecommendItem();
    }

    /**
     * Attached in onViewCreated and detached in onDestroyView under
     * SettingEvents.RECOMMEND_SWITCH.
     */
    private final VipListener recommendSwitchObserver = open -> onRecommendSwitchChanged(open);

    /**
     * Result of the listen-and-save confirmation: only the positive button turns the setting on,
     * shows the toast and redraws the tapped row at position; every button dismisses the dialog.
     */
    private void onDownloadWhenListenConfirm(int position, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ToastUtil.postToastForced("边听边存已打开，收听歌曲将自动缓存（不含付费歌曲、黑胶音乐和听吧)");
            ConfigStore.setDownloadWhenListen(true);
            refreshAdapterItem(position);
        }
        dialog.dismiss();
    }

    private void onHeadImageClick(View view) {
        toggleLogin();
    }

    /**
     * Callback from AutoFitGridManager with the card edge it computed; the same value is used as
     * width and height, so cards stay square. It does nothing before the adapter exists.
     */
    private void onCardSelected(Integer cardSize) {
        if (this.adapter != null) {
            this.adapter.setItemSize(cardSize, cardSize);
        }
    }

    /**
     * Header taps flip the login state: a logged-in user gets a logout confirmation, anyone else
     * gets the login dialog plus an open-page report.
     */
    private void toggleLogin() {
        if (UserInfoHelper.isLoggedIn()) {
            DialogUtils.showConfirmDialog(getContext(), "酷我提示", "是否确定退出登录？", "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed for every button before the positive-button branch
                    // runs.
                    dialog.dismiss();

                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // On confirm, the car-play side is notified, the user is logged out and
                        // HTTP data is prefetched again, in that order.
                        KwCarPlay.notifyLogout(1);
                        UserInfoHelper.logout("MineFragment-clickLogout");
                        ModuleFacade.impl.prefetchHttpData();
                    }
                }
            });
        } else {
            DialogUtils.showLoginDialog(this.getContext());
            reportOpenPage(pageName = this.getString(R.string.login_page_name));
        }

    }

    /**
     * Finds the first item of type 24 and redraws only that row. It returns quietly when the
     * adapter or its list is missing or empty, or when no such item exists; null entries are
     * skipped.
     */
    private void refreshRecommendItem() {
        if (adapter == null) {
            return;
        }

        List<MineMenuItem> itemList = adapter.getItems();
        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            MineMenuItem item = itemList.get(i);
            if (item == null) {
                continue;
            }

            // 个性化推荐
            if (item.getType() == 24) {
                // Example: with the row at index 9, refreshAdapterItem(9) calls
                // notifyItemChanged(9), while an index of 0 would redraw the whole list instead.
                refreshAdapterItem(i);
                return;
            }
        }
    }

    /**
     * Builds the statistics path with this fragment's source type as root and pageName appended,
     * and reports it as an OPEN_PAGE event.
     */
    private void reportOpenPage(String pageName) {
        String sourcePath = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(pageName).generatePath();
        StatisticsReporter.report(sourcePath, "OPEN_PAGE");
    }

    /**
     * Rebuilds the whole menu list in display order and hands it to the adapter; if the adapter is
     * null, the built list is dropped. A translucent background hides the skin, sound effect,
     * listen quality, listen-and-save and recommendation entries and adds the settings entry
     * instead.
     */
    private void loadMenuItems() {
        List<MineMenuItem> adapterItemList = new ArrayList<MineMenuItem>();

        // 最近播放
        MineMenuItem item = MineMenuItem.ofMusicList(PlayerManager.getListMgr().getListByName("最近播放"));
        // The recent-play item wraps the list named 最近播放, then gets its label replaced by the
        // string resource.
        item.setText(this.getString(R.string.text_recently));
        adapterItemList.add(item);

        // 我喜欢
        item = MineMenuItem.ofText(this.getString(R.string.text_favorite));
        adapterItemList.add(item);

        // 我的歌单
        adapterItemList.add(MineMenuItem.ofTypeAndText(13, this.getString(R.string.text_mylist)));
        AppDelegate appDelegate = ModuleFacade.impl;
        final boolean translucent = appDelegate.isTranslucentBackground();

        // 本地音乐
        adapterItemList.add(MineMenuItem.ofTypeAndText(15, "本地音乐"));

        //云盘
        adapterItemList.add(MineMenuItem.ofTypeAndText(26, "云盘"));

        if (!translucent) {
            // 皮肤
            adapterItemList.add(MineMenuItem.ofTypeAndText(2, "皮肤"));
        }

        // 音效
        int effectFrequency = ConfigManager.getInstance().getInt("setting_effect", 0);
        // Sound effect shows only while the stored setting_effect count is below 10, the
        // background is not translucent and the feature is enabled; for example, a stored 10 hides
        // it.
        if (effectFrequency < 10 && !translucent && AppConfig.INSTANCE.isSoundEffectEnabled()) {
            adapterItemList.add(MineMenuItem.ofTypeAndText(3, "音效"));
        }

        // 下载中心
        if (!MusicUtils.isRestrictedMode()) {
            adapterItemList.add(MineMenuItem.ofTypeAndText(12, "下载管理"));
        }

        // 全息声音
        StartUpConfig config = PlayerManager.getConfigMgr().getStartUpConfig();
        // The start-up config may be null, and in that case the holographic entry is left out.
        if (config != null && config.isHolographicEnabled()) {
            adapterItemList.add(MineMenuItem.ofTypeAndText(23, "全息声音场景"));
        }

        // 试听音质
        if (!translucent) {
            adapterItemList.add(MineMenuItem.ofTypeAndText(4, "试听音质"));
        }

        // 边听边存
        int downloadWhenListenFreq = ConfigManager.getInstance().getInt("setting_downloadWhenListen", 0);
        // Same rule as sound effect: a stored setting_downloadWhenListen count of 10 or more hides
        // the entry.
        if (downloadWhenListenFreq < 10 && !translucent) {
            adapterItemList.add(MineMenuItem.ofTypeAndText(11, "边听边存"));
        }

        // 清除缓存
        adapterItemList.add(MineMenuItem.ofTypeAndText(8, "清除缓存"));

        // 个性化推荐
        if (appDelegate.isPlayerReady() && !translucent) {
            // This is the entry that refreshRecommendItem later finds by type 24; it is added only
            // when the player is ready.
            adapterItemList.add(MineMenuItem.ofTypeAndText(24, "个性化推荐"));
        }

        if (translucent) {
            // 设置
            adapterItemList.add(MineMenuItem.ofTypeAndText(27, "设置"));
        }

        // 关于我们
        adapterItemList.add(MineMenuItem.ofTypeAndText(9, "关于我们"));

        // 关闭酷我
        adapterItemList.add(MineMenuItem.ofTypeAndText(10, "关闭酷我"));

        // The module's mine provider may append further items after the fixed ones, before the
        // adapter receives the list.
        appDelegate.getMineProvider().appendItems(this, adapterItemList);

        if (this.adapter != null) {
            this.adapter.setItems(adapterItemList);
        }
    }

    /**
     * Rewrites the header from the current login state, VIP level and night-mode flag, then binds
     * the store icon's click again. It runs on resume, after list syncs and from the login and VIP
     * observers.
     */
    private void refreshUserInfo() {
        boolean isNightTheme = SkinManager.getInstance().isNightMode();
        if (UserInfoHelper.isLoggedIn()) {

            UserInfo info = UserInfoHelper.getUserInfo();

            String nickName = info.getNickName();
            String headUrl = info.getHeadUrl();
            // loginTypeIcon is used only when non-null. The login type is compared ignoring case,
            // and an unknown type hides the icon but keeps its space (INVISIBLE).
            if (loginTypeIcon != null) {
                String loginType = info.getLoginType();
                if (UserInfo.LOGIN_TYPE_QQ.equalsIgnoreCase(loginType)) {
                    loginTypeIcon.setVisibility(View.VISIBLE);
                    loginTypeIcon.setImageResource(R.drawable.ic_login_type_qq);
                } else if (UserInfo.LOGIN_TYPE_WEIXIN.equalsIgnoreCase(loginType)) {
                    loginTypeIcon.setVisibility(View.VISIBLE);
                    loginTypeIcon.setImageResource(R.drawable.ic_login_type_weixin);
                } else if (UserInfo.LOGIN_TYPE_PHONE.equalsIgnoreCase(loginType)) {
                    loginTypeIcon.setVisibility(View.VISIBLE);
                    loginTypeIcon.setImageResource(R.drawable.ic_login_type_phone);
                } else {
                    loginTypeIcon.setVisibility(View.INVISIBLE);
                }
            }

            ImageLoader.with(this).loadUrl(headUrl).apply(requestOptions.error(R.drawable.login_default_head).placeholder(R.drawable.login_default_head)).into(headImage);

            // A null or empty nickname falls back to getUserName().
            if (TextUtils.isEmpty(nickName)) {
                nickName = info.getUserName();
            }

            String vipTips = "";
            // Super VIP is checked before car VIP, so a user with both shows the SVIP badge; the
            // store icon uses vip_store in night mode and vip_store_deep otherwise.
            if (VipHelper.isSuperVip()) {
                ViewUtils.setVisibility(View.VISIBLE, vipLogo);
                ViewUtils.setImageResource(R.drawable.icon_supervip, vipLogo);
                vipTips = "超级会员SVIP";
                ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(isNightTheme ? R.drawable.vip_store : R.drawable.vip_store_deep), vipStoreIcon);
            } else if (VipHelper.isCarVip()) {
                ViewUtils.setVisibility(View.VISIBLE, vipLogo);
                ViewUtils.setImageResource(R.drawable.icon_carvip, vipLogo);
                vipTips = "车载VIP";
                ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(isNightTheme ? R.drawable.vip_store : R.drawable.vip_store_deep), vipStoreIcon);
            } else {
                // Without VIP the badge is removed from layout (GONE) and the store icon switches
                // to the buy variant.
                ViewUtils.setVisibility(View.GONE, vipLogo);
                vipTips = "未开通车载VIP";
                ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(isNightTheme ? R.drawable.buy_vip_store : R.drawable.buy_vip_store_deep), vipStoreIcon);
            }

            ViewUtils.setVisibility(View.VISIBLE, detailText);
            ViewUtils.setText(vipTips, detailText);
            ViewUtils.setText(nickName, nameText);

        } else {
            // Logged-out state: default avatar, login prompt, and both the badge and the detail
            // line hidden.
            ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(isNightTheme ? R.drawable.buy_vip_store : R.drawable.buy_vip_store_deep), vipStoreIcon);
            ImageLoader.with(this).loadResource(R.drawable.login_default_head).apply(requestOptions).into(headImage);
            ViewUtils.setText("点击登录", nameText);
            ViewUtils.setVisibility(View.GONE, vipLogo, detailText);

            ViewUtils.setVisibility(View.INVISIBLE, loginTypeIcon);
        }

        // The store icon's listener is set again on every refresh. It opens the VIP center through
        // the active MainActivity and does nothing when none is active; its report path uses a
        // null root, not this fragment's source type.
        ViewUtils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = MainActivity.getActiveInstance();
                if (activity == null) {
                    return;
                }

                ChargeUtils.openVipCenter(activity, "vipcenter_open", 0);
                String pageName = MineFragment.this.getString(R.string.vip_center_page_name);
                String sourcePath = SourceType.makeSourceTypeWithRoot(null).appendChild(pageName).generatePath();
                StatisticsReporter.report(sourcePath, "OPEN_PAGE");
            }
        }, vipStoreIcon);
    }

    @Override
    protected void reportPageIn() {
        super.reportPageIn();
        if (needFetchPopupAd) {
            AdType type = AdType.MINE_POPUP;
            if (CacheManager.getInstance().isOutFile("AD_CACHE", type.toString())) {
                AdRequester.fetch(type.getCode(), new ResultCallback<AdInfo>() {
                    @Override
                    public void onResult(RequestResult<AdInfo> result) {
                        if (result.isOk()) {
                            Logger.log("MineFragment", " fetchPopupAdInfo success");
                        } else {
                            Logger.log("MineFragment", " fetchPopupAdInfo failed error:" + result.getMessage());
                        }
                        MineFragment.this.needFetchPopupAd = false;
                    }
                });
            } else {
                Logger.log("MineFragment", " AdType.MINE_POPUP isOutFile false");
            }
        }
    }

    @Override
    protected void updateLoginState(boolean isNight) {
        super.updateLoginState(isNight);

        if (adapter != null) {
            adapter.setHighlighted(isNight);
        }

        BusinessViewHelper.updateSkin(isNight, businessLayout);

        if (VipHelper.isSuperVip()) {
            ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(isNight ? R.drawable.vip_store : R.drawable.vip_store_deep), vipStoreIcon);
        } else if (VipHelper.isCarVip()) {
            ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(isNight ? R.drawable.vip_store : R.drawable.vip_store_deep), vipStoreIcon);
        } else {
            ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(isNight ? R.drawable.buy_vip_store : R.drawable.buy_vip_store_deep), vipStoreIcon);
        }

        if (DeviceUtils.isVertical()) {
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(isNight ? R.drawable.local_item_header_bg_deep : R.drawable.local_item_header_bg), headerBg);
        } else {
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(isNight ? R.drawable.header_bg_lan_deep : R.drawable.header_bg_lan), headerBg);
        }

        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isNight ? R.color.mine_header_name_deep : R.color.mine_header_name), nameText, detailText);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);

        finishPageLoadDefault("MAIN_MINE");

        BusinessViewHelper.show(this, this.businessLayout, 1, SkinManager.getInstance().isNightMode(), getSourceType());
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        Logger.debug("kuwolog", getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentPause");
        // Moves focus to the root view on pause when that view exists.
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // onViewCreated initializes the view helper only in landscape, so it can be null here.
        if (getViewHelper() != null) {
            getViewHelper().updatePlayList();
        }
        refreshUserInfo();
    }

    /**
     * Positions above 0 redraw one row, and 0 or a negative position redraws every row. The mine
     * provider is told about the refresh in both cases, even when the adapter is null.
     */
    public void refreshAdapterItem(int pos) {
        if (adapter != null) {
            if (pos > 0) {
                adapter.notifyItemChanged(pos);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        ModuleFacade.impl.getMineProvider().onItemRefreshed(this, recyclerView, pos);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        endPageLoad();
    }

    @Override
    public void onDestroyView() {
        // Detaches the same four observers that onViewCreated attached, keeping attach and detach
        // paired per view lifetime, then releases the adapter.
        super.onDestroyView();
        EventBus.getInstance().detach(EventKeys.USER_INFO, loginObserver);
        EventBus.getInstance().detach(EventKeys.VIP_INFO, vipInfoObserver);
        EventBus.getInstance().detach(EventKeys.PLAYLIST, refreshObserver);
        EventBus.getInstance().detach(SettingEvents.RECOMMEND_SWITCH, recommendSwitchObserver);

        if (this.adapter != null) {
            this.adapter.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        recyclerView = view.findViewById(R.id.rv_content);
        headImage = view.findViewById(R.id.iv_item_icon);
        vipStoreIcon = view.findViewById(R.id.vip_store);
        vipLogo = view.findViewById(R.id.vip_logo);
        nameText = view.findViewById(R.id.tv_item_name);
        detailText = view.findViewById(R.id.tv_item_detail);

        headerBg = view.findViewById(R.id.header_bg);
        loginTypeIcon = view.findViewById(R.id.iv_login_type);

        // Taps on the head image, name or detail text all run the login toggle.
        ViewUtils.setOnClickListener(v -> onHeadImageClick(v), headImage, nameText, detailText);

        businessLayout = view.findViewById(R.id.layout_business);

        boolean isVertical = DeviceUtils.isVerticalLayout(true, KwApp.getInstance());
        adapter = new MineMenuAdapter(this, getContext(), isVertical);

        // The same row-space dimension sets the left and right padding and the item spacing; top
        // and bottom padding stay as the layout sets them.
        int rowSpace = (int) getResources().getDimension(R.dimen.mine_grid_row_space);
        recyclerView.setPadding(rowSpace, recyclerView.getPaddingTop(), rowSpace, recyclerView.getPaddingBottom());

        int cardWidth = getResources().getDimensionPixelOffset(R.dimen.page_card_width_height);
        int itemSpace = (int) getResources().getDimension(R.dimen.mine_grid_row_space);

        // The grid manager gets the card width and spacing and calls onCardSelected with the size
        // it computes.
        new AutoFitGridManager(recyclerView, cardWidth, rowSpace, itemSpace, (actualSize) -> onCardSelected(actualSize));

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll state changes are passed to ScrollStatistics under MAIN_MINE.
                ScrollStatistics.instance.onScrollStateChanged(2, "MAIN_MINE", newState);
            }
        });

        loadMenuItems();

        // initViewHelper has to run before getViewHelper is used; in vertical mode neither call
        // happens here.
        if (!DeviceUtils.isVertical()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }

        adapter.setOnItemClickListener(this);

        updateLoginState(SkinManager.getInstance().isNightMode());
        EventBus.getInstance().attach(EventKeys.USER_INFO, loginObserver);
        EventBus.getInstance().attach(EventKeys.VIP_INFO, vipInfoObserver);
        EventBus.getInstance().attach(EventKeys.PLAYLIST, refreshObserver);
        EventBus.getInstance().attach(SettingEvents.RECOMMEND_SWITCH, recommendSwitchObserver);
    }

    @Override
    public String getPageType() {
        return "UserCenterTab";
    }

    /**
     * 条目的点击事件
     */
    @Override
    public void onItemClick(BaseListAdapter localAdapter, int pos) {
        if (!ClickUtils.canClick()) {
            return;
        }

        if (localAdapter instanceof MineMenuAdapter) {
            localAdapter = (MineMenuAdapter) localAdapter;
        } else {
            localAdapter = null;
        }
        if (localAdapter == null) {
            Logger.debug("MineFragment", "onItemClick error localAdapter is null");
            return;
        }

        MineMenuItem item = ((MineMenuAdapter) localAdapter).getItem(pos);

        Logger.info("MineFragment", "" + item.getType());
        Class<? extends BaseKuwoFragment> targetFrag;
        SourceType path;
        String title;
        switch (item.getType()) {
            // 我的歌单.
            case 13:
                // My playlists and the cloud drive need a login; without one, the login dialog is
                // shown and nothing opens.
                if (UserInfoHelper.isLoggedIn()) {
                    targetFrag = MyMusicListFragment.class;
                    path = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(item.getText());
                    NavManager.navigateToFragmentWithArgs(targetFrag, BaseKuwoFragment.createArguments(item.getText(), path));
                } else {
                    DialogUtils.showLoginDialog(this.getContext());
                }
                break;
            // 清空本地缓存
            case 8:
                targetFrag = ClearCacheFragment.class;
                title = this.getString(R.string.clear_cache_page_name);
                path = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title);
                NavManager.navigateToFragmentWithArgs(targetFrag, BaseKuwoFragment.createArguments(title, path));
                reportOpenPage(getString(R.string.clear_cache_page_name));
                break;

            // 最近播放
            case 1:
                // Types 1, 16 and 23 only touch static state of the target class here and open
                // nothing themselves.
                RecentListFragment.clearCache();
                break;
            case 16:
                MyCollectionFragment.setSourcePath(getSourceType());
                break;
            // 试听音质
            case 4:
                DialogUtils.showQualityDialog(getActivity());
                break;
            case 6:
                DialogUtils.showInfoDialog(getContext());
                break;
            // 皮肤
            case 2:
                SkinManager.getInstance().isNightMode();
                NavManager.navigateToFragment(SkinPickerFragment.class);
                reportOpenPage(this.getString(R.string.skin_page_name));
                break;
            // 音效
            case 3:
                SoundEffectFragment.open(getSourceType());
                break;
            // 设置
            case 27:
                targetFrag = SettingFragment.class;
                title = this.getString(R.string.setting_title);
                path = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title);
                NavManager.navigateToFragmentWithArgs(targetFrag, BaseKuwoFragment.createArguments(title, path));
                reportOpenPage(title);
                break;
            // 检查更新 - 关于我们界面.
            case 9:
                NavManager.navigateToFragment(CheckUpdateFragment.class);
                break;
            // VIP中心
            case 14:
                MainActivity activity = MainActivity.getActiveInstance();
                if (activity != null) {
                    ChargeUtils.openVipCenter(activity, "vipcenter_open", 0);
                    reportOpenPage(this.getString(R.string.vip_center_page_name));
                } else {
                    Logger.info("MineFragment", "MainActivity.getInstance() is null");
                }
                break;
            // 青少年模式
            case 22:
                reportOpenPage(pageName = this.getString(R.string.young_mode));

                Intent intent = new Intent(getActivity(), PrileTraActivity.class);
                startActivity(intent);

                break;
            // 下载中心
            case 12:
                pageName = this.getString(R.string.my_downloader);
                targetFrag = DownloadManageFragment.class;
                path = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(pageName);
                NavManager.navigateToFragmentWithArgs(targetFrag, BaseKuwoFragment.createArguments(pageName, path));
                reportOpenPage(pageName);
                break;
            case 10:
                Logger.log("MineFragment", " m:onItemClick action:exitApp");
                // Exit closes the application through KwApp.
                KwApp.getInstance().exitApp();
                break;
            case 15:
                targetFrag = LocalHomeFragment.class;
                // The local-music title goes through makeNoEmptyStr before use, and no open-page
                // report is sent for this entry.
                title = SourceType.makeNoEmptyStr(item.getText());
                path = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title);
                NavManager.navigateToFragmentWithArgs(targetFrag, BaseKuwoFragment.createArguments(title, path));

                break;
            case 26:
                if (UserInfoHelper.isLoggedIn()) {
                    pageName = this.getString(R.string.my_cloud);
                    targetFrag = CloudDriverFragment.class;
                    path = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(pageName);
                    NavManager.navigateToFragmentWithArgs(targetFrag, BaseKuwoFragment.createArguments(pageName, path));
                    reportOpenPage(pageName);
                } else {
                    DialogUtils.showLoginDialog(this.getContext());
                }
                break;
            case 11:
                // Listen-and-save: turning it on goes through a confirmation that
                // onDownloadWhenListenConfirm handles with the tapped position; turning it off
                // happens at once and redraws that row.
                if (!ConfigStore.isDownloadWhenListen()) {// 未打开
                    DialogUtils.showConfirmDialog(getContext(), this.getString(R.string.dialog_title), this.getResources().getString(R.string.hint_open_download_when_play), "开启", "取消", (dialog, which) -> onDownloadWhenListenConfirm(pos, dialog, which));
                } else {
                    ConfigStore.setDownloadWhenListen(false);
                    refreshAdapterItem(pos);
                }
                break;
            case 23:
                RelaxFragment.reportSource(getSourceType());
                break;
            default:
                break;
        } //  end of switch
    }
}
