/*
 * Shows a grid of supported sound effects beside a "cake" panel, and switches the chosen effect on
 * or off after a VIP/login check. onViewCreated binds the views, sizes the grid and calls
 * setupList, which builds the items, restores the saved selection and applies it. Taps on a grid
 * item go through onItemClick, and taps on the panel go through onClick and toggleEffect. Both
 * routes reach applyEffect, which either resets the panel or calls applyItem once the login check
 * succeeds. An effect listener is attached in onViewCreated and detached in onDestroyView.
 * onUserVisibilityChanged re-applies the day/night colours and backgrounds.
 */
package cn.zenrevik.kwmusiccar.ui.soundeffect;

import event.EventBus;
import app.ui.EventSubscriber;
import app.ui.GridLayoutCalculator;
import app.ui.GridSizeProvider;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import account.PlayerManager;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;
import logging.Logger;
import stats.StatisticsReporter;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.audioeffect.supersound.bean.KwSuperSoundItem;
import cn.zenrevik.open.VipFeatureType;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import audioeffect.AudioEffectConfig;
import galaxy.GalaxyEffectSwitch;

import app.activity.AutoFitGridManager;
import app.activity.MusicUtils;
import app.activity.ToastUtil;
import helper.TrialUtils;

import model.SoundEffectItem;

import effectlist.GalaxyEffectAdapter;

import app.listener.BaseListener;

import event.MessageTypes;

import app.player.SuperSoundListener;

import login.LoginRequest;

import userinfo.UserInfoHelper;

import prefs.PreferenceStore;
import skinview.SkinViewHelper;

import java.util.ArrayList;
import java.util.List;

public class GalaxySoundEffectFragment extends BaseKuwoFragment implements BaseListAdapter.OnItemClickListener, View.OnClickListener, EventSubscriber {
    private ImageView cakeImage;
    private TextView titleText;
    private TextView effectNameText;
    private TextView switcherTip;
    private RecyclerView contentList;
    private GalaxyEffectAdapter effectAdapter;
    private View effectLayout;
    private View defaultItemIcon;
    /**
     * The last item picked in the grid, or the item restored from preferences. onItemClick
     * compares it with the next tap so that tapping the same active item turns the effect off.
     */
    private SoundEffectItem selectedItem;
    private ImageView logoImage;
    /**
     * The fixed order and display names of the grid; buildItemList keeps only the icons whose
     * sound id the device reports as supported.
     */
    private EffectIcon[] icons = createIcons();
    private GalaxyEffectSwitch superSoundManager = new GalaxyEffectSwitch();
    /**
     * Remembers whether the panel shows an applied effect, so that onUserVisibilityChanged can
     * redraw the matching background after a theme change.
     */
    private boolean cakeExpanded = false;
    private int nameColor = -1;
    /**
     * Only a "selected" event changes anything, and it only resets the tip text. Item-changed
     * events are ignored.
     */
    private BaseListener superSoundListener = new SuperSoundListener() {
        @Override
        public void onSuperSoundSelected(AudioEffectConfig audioEffectConfig, boolean selected) {
            if (selected && GalaxySoundEffectFragment.this.switcherTip != null) {
                GalaxySoundEffectFragment.this.switcherTip.setText(R.string.galaxy_sound_effect_open);
            }
        }

        @Override
        public void onSuperSoundItemChanged(KwSuperSoundItem kwSuperSoundItem, boolean selected) {
        }
    };
    /**
     * Set once in the constructor, before any view exists. It picks the layout resource and the
     * later sizing and background branches.
     */
    private boolean isVertical;

    // result: 0 = applied, -1/-2 = effect unavailable, -3 = feature check failed
    interface EffectCallback {
        void onResult(short result);
    }

    /**
     * Pairs an effect's sound id, as reported by the effect switch, with the string resource shown
     * as its name.
     */
    public static class EffectIcon {
        public int nameResId;
        public int soundId;

        public EffectIcon(int soundId, int nameResId) {
            this.soundId = soundId;
            this.nameResId = nameResId;
        }
    }

    public GalaxySoundEffectFragment() {
        this.isVertical = DeviceUtils.isVerticalScreen();
        if (this.isVertical) {
            setContentLayoutId(R.layout.fragment_galaxy_sound_effect_vertical);
        } else {
            setContentLayoutId(R.layout.fragment_galaxy_sound_effect);
        }
    }

    /**
     * Returns the panel to its unselected look: the default background, no tip, no title and no
     * highlighted grid cell. It then calls setEnabled(true) on the effect switch. switcherTip is
     * used without a null check, so this must run only after onViewCreated has bound the views.
     */
    private void resetEffect() {
        updateCakeBackground(false);
        this.switcherTip.setVisibility(View.GONE);
        SkinViewHelper.hide(this.titleText);
        GalaxyEffectAdapter galaxyEffectAdapter = this.effectAdapter;
        if (galaxyEffectAdapter != null) {
            galaxyEffectAdapter.setSelectedPosition(-1);
        }
        this.superSoundManager.setEnabled(true);
    }

    /**
     * The array order is the display order of the grid. An id here that the device does not
     * support is dropped, not shown empty.
     */
    public static EffectIcon[] createIcons() {
        return new EffectIcon[]{new EffectIcon(501, R.string.icon_chaozongyin), new EffectIcon(500, R.string.icon_quanjinghuanrao), new EffectIcon(996, R.string.icon_zhinengyinxiao), new EffectIcon(807, R.string.icon_51huanrao), new EffectIcon(604, R.string.icon_dianyin), new EffectIcon(601, R.string.icon_kuanchanghuanrao), new EffectIcon(600, R.string.icon_jinchanghuanrao), new EffectIcon(7, R.string.icon_luyinpenghuanrao), new EffectIcon(16, R.string.icon_3d), new EffectIcon(2, R.string.icon_3drensheng), new EffectIcon(14, R.string.icon_liushengji), new EffectIcon(502, R.string.icon_qingcherensheng), new EffectIcon(504, R.string.icon_xianchanglvdong), new EffectIcon(13, R.string.icon_chaogaobaozhen), new EffectIcon(505, R.string.icon_hualifugu), new EffectIcon(506, R.string.icon_kaikuokuanyin), new EffectIcon(20, R.string.icon_ch), new EffectIcon(19, R.string.icon_yaogun), new EffectIcon(9, R.string.icon_minyao), new EffectIcon(50, R.string.icon_ktv), new EffectIcon(51, R.string.icon_yushi), new EffectIcon(53, R.string.icon_yinyueting), new EffectIcon(52, R.string.icon_qijushi), new EffectIcon(54, R.string.icon_xiaoxiangzi), new EffectIcon(55, R.string.icon_tingchechang), new EffectIcon(58, R.string.icon_gongzuoshi)};
    }

    @Nullable
    private int[] calculateItemLayout(int spanCount, boolean isVertical) {
        if (isVertical) {
            return null;
        }
        ViewGroup container = getContainer();
        int width = (container == null || container.getWidth() == 0) ? DisplayUtils.getScreenWidth() : container.getWidth();
        final int availableWidth = width - getResources().getDimensionPixelSize(R.dimen.galaxy_sound_effect_cake_size) - (getResources().getDimensionPixelSize(R.dimen.galaxy_sound_effect_cake__margin_left) * 2) - getResources().getDimensionPixelSize(R.dimen.galaxy_sound_list_l_margin) - getResources().getDimensionPixelSize(R.dimen.x13);
        final float itemWidth = getResources().getDimensionPixelSize(R.dimen.galaxy_sound_effect_item_w);
        return GridLayoutCalculator.calculate(new GridSizeProvider() {
            @Override
            public int getAvailableWidth() {
                return availableWidth;
            }

            @Override
            public float getAspectRatio() {
                return 0.6621622f;
            }

            @Override
            public int getEdgePadding() {
                return GalaxySoundEffectFragment.this.getResources().getDimensionPixelSize(R.dimen.x10);
            }

            @Override
            public int getItemWidth() {
                return (int) itemWidth;
            }

            @Override
            public int getSpanCount() {
                return spanCount;
            }
        });
    }

    /**
     * The column count comes only from the module's grid config; the orientation argument is not
     * read.
     */
    private int getSpanCount(boolean isVertical) {
        return ModuleFacade.impl.getGridConfig().getColumnCount();
    }

    /**
     * Order matters: the adapter must hold the data before a saved position can be highlighted.
     * The saved id is looked up by value, so a saved id that is no longer supported leaves
     * selectedItem null. applyEffect then resets the panel.
     */
    private void setupList(RecyclerView contentList) {
        this.effectAdapter.setItemClickListener(this);
        contentList.setAdapter(this.effectAdapter);
        List<SoundEffectItem> itemList = buildItemList();
        this.effectAdapter.setData(itemList);
        int i = 0;
        if (itemList != null) {
            int savedId = PreferenceStore.getInt("appconfig", "key_galaxy_effect_id", -1);
            while (i < itemList.size()) {
                SoundEffectItem soundEffectItem = itemList.get(i);
                if (soundEffectItem.soundItem.id == savedId) {
                    this.selectedItem = soundEffectItem;
                    this.effectAdapter.setSelectedPosition(i);
                    break;
                }
                i++;
            }
        }
        // When the car effect switch is on, the call passes enabled=false, so the effect is reset
        // rather than applied. The empty callbacks mean that startup shows no error dialogs or
        // toasts.
        if (PreferenceStore.getBoolean("appconfig", "key_car_effect_switcher", false)) {
            applyEffect(this.selectedItem, false, new EffectCallback() {
                @Override
                public void onResult(short result) {
                }
            });
        } else {
            boolean switcherOn = PreferenceStore.getBoolean("appconfig", "key_galaxy_effect_switcher", false);
            applyEffect(this.selectedItem, switcherOn, new EffectCallback() {
                @Override
                public void onResult(short result) {
                }
            });
        }
    }

    /**
     * Keeps the item height in proportion to the column width: height = width * 222 / 147. For
     * example, a 147 px column gives a 222 px item and a 294 px column gives 444 px.
     */
    private void onColumnWidthChanged(Integer width) {
        this.effectAdapter.setItemSize(width.intValue(), (int) ((width.intValue() * 222.0f) / 147.0f));
    }

    /**
     * Runs only after the login check succeeds. The item is stored as the tip's tag so that later
     * taps on the panel (onClick) toggle this same item.
     */
    private void applyItem(final SoundEffectItem item) {
        if (TrialUtils.showTrialBlockDialog(getActivity())) {
            return;
        }
        KwSuperSoundItem kwSuperSoundItem = item.soundItem;
        updateCakeBackground(true);
        this.switcherTip.setVisibility(View.VISIBLE);
        this.switcherTip.setPadding(0, 0, 0, 0);
        this.switcherTip.setTag(item);
        this.titleText.setText(item.name);
        this.effectNameText.setText(kwSuperSoundItem.name);
        SkinViewHelper.hide(this.defaultItemIcon);
        SkinViewHelper.show(this.titleText);
        SkinViewHelper.show(this.effectNameText);
        // switchTo is called with the underlying effect item. The name shown above comes from the
        // icon table, not from the effect item.
        this.superSoundManager.switchTo(kwSuperSoundItem, true);
        this.switcherTip.setText(R.string.galaxy_sound_effect_close);
        StatisticsReporter.reportEvent(SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(kwSuperSoundItem.name).generatePath(), "OPEN_PAGE");
    }

    private void clearSelection() {
        GalaxyEffectAdapter galaxyEffectAdapter = this.effectAdapter;
        if (galaxyEffectAdapter != null) {
            galaxyEffectAdapter.setSelectedPosition(-1);
        }
    }

    /**
     * Only -3 and -2 are acted on: -3 opens the main page with a usage source tag, and -2 shows a
     * toast. Both then clear the grid highlight. A result of 0 or -1 does nothing here.
     */
    private void handleError(short errorCode) {
        if (errorCode == -3) {
            DialogUtils.openMainPageFrom(getActivity(), "soundeffect_galaxysoundeffect_use");
            clearSelection();
        } else if (errorCode == -2) {
            ToastUtil.postToastForced(getString(R.string.device_not_galaxy));
            clearSelection();
        }
    }

    /**
     * Items match by effect id, not by reference, because setupList and the adapter may hold
     * different wrapper objects for the same effect. A null wrapper or null effect never matches.
     */
    private boolean isSameItem(SoundEffectItem first, SoundEffectItem second) {
        if (first == null || second == null) {
            return false;
        }
        KwSuperSoundItem firstSound = first.soundItem;
        KwSuperSoundItem secondSound = second.soundItem;
        return firstSound != null && secondSound != null && firstSound.id == secondSound.id;
    }

    /**
     * Returns null when the switch reports no supported list, and setupList then skips the
     * restore. For each icon only the first supported item with the same id is used, so duplicate
     * ids in the supported list add only one cell.
     */
    private List<SoundEffectItem> buildItemList() {
        List<KwSuperSoundItem> supportedItems = this.superSoundManager.getSupportedItems();
        List<SoundEffectItem> itemList = null;
        if (supportedItems != null) {
            itemList = new ArrayList<>();
            for (EffectIcon effectIcon : this.icons) {
                for (KwSuperSoundItem next : supportedItems) {
                    if (effectIcon.soundId != next.id) {
                        continue;
                    }
                    SoundEffectItem soundEffectItem = new SoundEffectItem();
                    soundEffectItem.soundItem = next;
                    // getContext() is used without a null check, so this needs the fragment to be
                    // attached; it runs from onViewCreated.
                    soundEffectItem.name = getContext().getResources().getString(effectIcon.nameResId);
                    itemList.add(soundEffectItem);
                    break;
                }
            }
        }
        return itemList;
    }

    /**
     * A null item or a disallowed trial always resets the panel and reports -1 or -2, depending on
     * NetworkUtils.checkNetworkType(6). That branch calls the callback without a null check, so
     * callers must pass one. With enabled=false the panel is reset and the callback is never
     * called.
     */
    private void applyEffect(final SoundEffectItem item, boolean enabled, final EffectCallback callback) {
        if (item == null || !MusicUtils.isTrialAllowed()) {
            resetEffect();
            if (NetworkUtils.checkNetworkType(6)) {
                callback.onResult((short) -1);
                return;
            } else {
                callback.onResult((short) -2);
                return;
            }
        }
        if (enabled) {
            String itemId = "" + item.soundItem.id;
            LoginRequest request = new LoginRequest();
            request.setItemId(itemId);
            request.setFeatureType(VipFeatureType.SUPER_SOUND_EFFECT);
            // The result arrives later through the callback. If the request errors, a still-valid
            // session counts as success, so the effect is applied and 0 is reported; otherwise -3
            // is reported, which handleError turns into opening the main page.
            UserInfoHelper.requestUserInfo(request, new UserInfoHelper.LoginCallback() {
                @Override
                public void onError(String err) {
                    if (callback != null) {
                        if (UserInfoHelper.isSessionValid()) {
                            GalaxySoundEffectFragment.this.applyItem(item);
                            callback.onResult((short) 0);
                        } else {
                            callback.onResult((short) -3);
                        }
                    }
                }

                @Override
                public void onResult(boolean isLogin, String nikeName) {
                    if (callback != null) {
                        if (isLogin) {
                            GalaxySoundEffectFragment.this.applyItem(item);
                            callback.onResult((short) 0);
                        } else {
                            callback.onResult((short) -3);
                        }
                    }
                }
            });
            return;
        }
        resetEffect();
    }

    /**
     * In portrait the background depends only on night mode; when not in use, the default label
     * and icon are shown in the name slot. In landscape, both the in-use state and night mode
     * choose among four backgrounds, and the name text is hidden while unused.
     */
    private void updateCakeBackground(boolean isUse) {
        this.cakeExpanded = isUse;
        int backgroundRes = -1;
        boolean isNightMode = SkinManager.getInstance().isNightMode();
        if (this.isVertical) {
            backgroundRes = isNightMode ? R.drawable.galaxy_cake_bg_vertical : R.drawable.galaxy_cake_bg_vertical_light;
            if (!isUse) {
                ViewUtils.setText(R.string.galaxy_sound_effect, this.effectNameText);
                SkinViewHelper.show(this.effectNameText);
                SkinViewHelper.show(this.defaultItemIcon);
            }
        } else if (!isUse) {
            backgroundRes = isNightMode ? R.drawable.galaxy_def_cake_bg : R.drawable.galaxy_def_cake_bg_light;
            SkinViewHelper.hide(this.effectNameText);
        } else if (isNightMode) {
            backgroundRes = R.drawable.galaxy_cake_bg;
        } else {
            backgroundRes = R.drawable.galaxy_cake_bg_light;
        }
        if (backgroundRes != -1) {
            ViewUtils.setImage(backgroundRes, this.cakeImage);
        }
    }

    /**
     * The new state is the opposite of the stored galaxy switch preference; the preference itself
     * is not written here.
     */
    private void toggleEffect(SoundEffectItem item) {
        boolean switcherOn = PreferenceStore.getBoolean("appconfig", "key_galaxy_effect_switcher", false);
        boolean enable = !switcherOn;
        applyEffect(item, enable, new EffectCallback() {
            @Override
            public void onResult(short result) {
                GalaxySoundEffectFragment.this.handleError(result);
            }
        });
    }

    @Override
    public void onUserVisibilityChanged(boolean visible) {
        // Reloads every themed resource because the theme may have changed while hidden. The
        // adapter is redrawn in full, and the cake is redrawn from cakeExpanded.
        boolean isNightMode = SkinManager.getInstance().isNightMode();
        GalaxyEffectAdapter galaxyEffectAdapter = this.effectAdapter;
        if (galaxyEffectAdapter != null) {
            galaxyEffectAdapter.setNightMode(isNightMode);
            this.effectAdapter.notifyDataSetChanged();
        }
        if (!this.isVertical) {
            int logoRes = isNightMode ? R.drawable.galaxy_logo_desc : R.drawable.galaxy_logo_desc_light;
            // If setting the logo throws, the reference is dropped, and later calls then pass a
            // null view to ViewUtils.
            try {
                ViewUtils.setImage(logoRes, this.logoImage);
            } catch (Exception e) {
                this.logoImage = null;
            }
        }
        updateCakeBackground(this.cakeExpanded);
        // Falls back to a fixed light-blue colour if the colour resource lookup throws.
        try {
            this.nameColor = getResources().getColor(isNightMode ? R.color.galaxy_sound_effect_name : R.color.galaxy_sound_effect_name_light);
        } catch (Exception e) {
            this.nameColor = Color.parseColor("#FFA3EEFF");
        }
        ViewUtils.setTextColor(this.nameColor, this.effectNameText, this.titleText, this.switcherTip);
        // The visible flag is passed along, so the effect host registers or unregisters this
        // fragment as the page appears or disappears.
        ModuleFacade.impl.getSuperSoundHost().registerSuperSoundListener(this, visible);
    }

    @Override
    protected boolean isFreeMode() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Every listed view toggles the item stored on the tip by applyItem. Until an item has
        // been applied, the tag is not a SoundEffectItem and the tap is only logged.
        switch (view.getId()) {
            case R.id.galaxy_effect_name:
            case androidx.media.R.id.icon:
            case R.id.switcher_tip:
            case R.id.v_click_area:
                Object tag = this.switcherTip.getTag();
                if (tag instanceof SoundEffectItem) {
                    toggleEffect((SoundEffectItem) tag);
                    return;
                } else {
                    Logger.error("GalaxySoundEffectFragment", "[onClick] error, tag is not GalaxySoundEffectItem");
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the two registrations made at the end of onViewCreated, so events do not reach
        // views that no longer exist.
        EventBus.getInstance().detachMessage(MessageTypes.SUPER_SOUND, this.superSoundListener);
        EventBus.unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.cakeImage = view.findViewById(R.id.cake_img);
        // Views are bound and given their colour before setupList runs, because the reset path in
        // applyEffect uses switcherTip and titleText.
        TextView titleView = view.findViewById(androidx.media.R.id.icon);
        this.titleText = titleView;
        titleView.setOnClickListener(this);
        this.defaultItemIcon = view.findViewById(R.id.def_item_icon);
        TextView effectNameView = view.findViewById(R.id.galaxy_effect_name);
        this.effectNameText = effectNameView;
        effectNameView.setOnClickListener(this);
        boolean isNightMode = SkinManager.getInstance().isNightMode();
        try {
            this.nameColor = getResources().getColor(isNightMode ? R.color.galaxy_sound_effect_name : R.color.galaxy_sound_effect_name_light);
        } catch (Exception e) {
            this.nameColor = Color.parseColor("#FFA3EEFF");
        }
        this.effectNameText.setTextColor(this.nameColor);
        this.titleText.setTextColor(this.nameColor);
        TextView switcherTipView = view.findViewById(R.id.switcher_tip);
        this.switcherTip = switcherTipView;
        switcherTipView.setTextColor(this.nameColor);
        this.switcherTip.setOnClickListener(this);
        this.effectLayout = view.findViewById(R.id.rl_effect);
        View clickArea = view.findViewById(R.id.v_click_area);
        if (clickArea != null) {
            clickArea.setOnClickListener(this);
        }
        this.contentList = view.findViewById(R.id.rv_content);
        if (!this.isVertical) {
            int logoRes = isNightMode ? R.drawable.galaxy_logo_desc : R.drawable.galaxy_logo_desc_light;
            try {
                ImageView logoView = view.findViewById(R.id.logo_des);
                this.logoImage = logoView;
                ViewUtils.setImage(logoRes, logoView);
            } catch (Exception e) {
                this.logoImage = null;
            }
        }
        this.effectAdapter = new GalaxyEffectAdapter();
        // On large screens the grid sizes itself from the item width and spacing, and the right
        // padding is doubled in landscape; onColumnWidthChanged then rescales the items. Other
        // screens use a fixed column count and, in landscape, the size from calculateItemLayout.
        if (ModuleFacade.impl.isLargeScreen()) {
            int paddingLeft = this.contentList.getPaddingLeft();
            int paddingRight = paddingLeft;
            if (!this.isVertical) {
                paddingRight *= 2;
            }
            this.contentList.setPadding(paddingLeft, this.contentList.getPaddingTop(), paddingRight, this.contentList.getPaddingBottom());
            new AutoFitGridManager(this.contentList, getResources().getDimensionPixelOffset(R.dimen.galaxy_sound_effect_item_w), (int) getResources().getDimension(R.dimen.galaxy_grid_colum_space), (int) getResources().getDimension(R.dimen.galaxy_grid_row_space), width -> GalaxySoundEffectFragment.this.onColumnWidthChanged(width));
        } else {
            int spanCount = getSpanCount(this.isVertical);
            int[] itemLayout = calculateItemLayout(spanCount, this.isVertical);
            this.contentList.setLayoutManager(new KwGridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false));
            if (itemLayout != null && itemLayout.length > 2) {
                this.effectAdapter.setItemSize(itemLayout[0], itemLayout[1]);
            }
        }
        // updateCakeBackground(false) runs after setupList, so the panel starts in its default
        // look.
        setupList(this.contentList);
        updateCakeBackground(false);
        EventBus.getInstance().attachMessage(MessageTypes.SUPER_SOUND, this.superSoundListener);
        EventBus.register(this);
    }

    @Override
    public void onItemClick(BaseListAdapter adapter, final int position) {
        if (this.effectAdapter == null) {
            return;
        }
        Music currentMusic = PlayerManager.getInstance().getCurrentMusic();
        if (currentMusic != null) {
            int resolveQuality = MusicUtils.resolveQuality(currentMusic, true, true);
            // A trial play, or a current track that resolves to the ZPLY or ZPGA501 quality,
            // blocks the change with one notice. The DB quality blocks it with a different notice.
            // The dialogs only close themselves.
            if (PlayerManager.getPlayState().isTrial() || resolveQuality == MusicQuality.ZPLY.ordinal() || resolveQuality == MusicQuality.ZPGA501.ordinal()) {
                String title = KwApp.getInstance().getString(R.string.dialog_title);
                String message = KwApp.getInstance().getString(R.string.change_quality_tips);
                String buttonText = KwApp.getInstance().getString(R.string.i_know);
                DialogUtils.showConfirmDialog(getContext(), title, message, buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                return;
            } else if (resolveQuality == MusicQuality.DB.ordinal()) {
                String title = KwApp.getInstance().getString(R.string.dialog_title);
                String message = KwApp.getInstance().getString(R.string.change_db_quality_tips);
                String buttonText = KwApp.getInstance().getString(R.string.i_know);
                DialogUtils.showConfirmDialog(getContext(), title, message, buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                return;
            }
        }
        if (TrialUtils.showTrialBlockDialog(getActivity())) {
            return;
        }
        GalaxyEffectAdapter galaxyEffectAdapter = this.effectAdapter;
        SoundEffectItem item = galaxyEffectAdapter.getItem(position);
        // Tapping the current item while the switch is on turns the effect off and forgets the
        // selection. If it is off, the same item is applied again.
        if (isSameItem(this.selectedItem, item)) {
            if (this.superSoundManager.isOn()) {
                this.selectedItem = null;
                resetEffect();
                return;
            }
        }
        this.selectedItem = item;
        // The cell is highlighted only when the callback reports 0, which happens after the login
        // check, so a failed check leaves no cell highlighted.
        applyEffect(galaxyEffectAdapter.getItem(position), true, new EffectCallback() {
            @Override
            public void onResult(short result) {
                GalaxyEffectAdapter currentAdapter = GalaxySoundEffectFragment.this.effectAdapter;
                if (result == 0 && currentAdapter != null) {
                    currentAdapter.setSelectedPosition(position);
                }
                GalaxySoundEffectFragment.this.handleError(result);
            }
        });
    }
}
