/*
 * Displays the car sound-effect screen: a category list with a quick-locate index beside it, and a
 * panel that shows either a prompt to pick a car or the chosen car's effect with an on/off switch.
 * A SoundEffectPresenter created in onViewCreated loads the data and drives the screen through the
 * SoundEffectView callbacks: categories, panel choice, the car effect and the loading state. Taps
 * on the switch go to the presenter to apply or close the effect. SUPER_SOUND events from the
 * EventBus update the switch and panel, but only when they come from the cloud. The presenter and
 * the event listener attached in onViewCreated are detached in onDestroyView.
 */
package cn.zenrevik.kwmusiccar.ui.soundeffect;

import presenter.SoundEffectPresenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.MusicUtils;
import app.player.SuperSoundListener;
import message.MessageIds;

import cn.zenrevik.base.uilib.KwToast;
import cn.zenrevik.base.util.CarLogoLoader;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.audioeffect.supersound.bean.KwSuperSoundItem;

import baseadapter.BaseListAdapter;

import audioeffect.AudioEffectConfig;
import effectbean.SoundEffectCategory;

import java.util.ArrayList;
import java.util.List;

import app.listener.BaseListener;
import event.EventBus;

import effectadapter.EffectListAdapter;
import effectadapter.QuickLocatAdapter;

import app.skin.SkinManager;

import userinfo.UserInfoHelper;

import contract.SoundEffectView;

public class CarSoundEffectFragment extends BaseKuwoFragment implements SoundEffectView {
    private RecyclerView quickLocatList;
    private ImageView switchButton;
    private RecyclerView logListView;
    private ImageView carLogoView;
    private TextView brandNameText;
    private TextView unsettedTitleText;
    private TextView unsettedUseEffectText;
    private ImageView unsettedImage;

    private ProgressBar progressBar;
    private View leftPanel;
    private View unsettedPanel;
    private View settedPanel;
    private TextView panelSwitchText;

    private QuickLocatAdapter quickLocatAdapter;
    private EffectListAdapter effectListAdapter;
    /**
     * After showCategories, both adapters are given this same list, so a position means the same
     * category in the quick-locate index and in the main list. The click and scroll handlers rely
     * on that.
     */
    private List<SoundEffectCategory> effectList;

    /**
     * Created anew each time the view is created. Before that it is null, which is why resetSwitch
     * and getSelectedCarEffect check it.
     */
    private SoundEffectPresenter presenter;


    public CarSoundEffectFragment() {
        setContentLayoutId(R.layout.fragment_car_effect_setting);
    }

    private BaseListener superSoundListener = new SuperSoundListener() {

        @Override
        public void onSuperSoundItemChanged(KwSuperSoundItem item, boolean fromCloud) {
            // An item change made on the cloud side turns the switch off and closes the car effect
            // in non-cancel mode.
            if (fromCloud) {
                resetSwitch(switchButton, false);
            }
        }

        @Override
        public void onSuperSoundSelected(AudioEffectConfig item, boolean fromCloud) {
            // A cloud-side selection with a config switches to the set panel and shows that car
            // with the switch on.
            if (fromCloud) {
                if (item != null) {
                    showSetPanel();
                    showCarEffect(item, true);
                }
            }
        }
    };

    /**
     * Clears the switch and asks the presenter to close the car effect. A user tap passes true for
     * cancel mode; a cloud change passes false.
     */
    private void resetSwitch(View v, boolean isCancelMode) {
        if (v != null) {
            v.setSelected(false);
        }
        if (presenter != null) {
            presenter.closeCarEffect(isCancelMode);
        }
    }

    private void initViews(View view) {
        logListView = view.findViewById(R.id.logListView);
        quickLocatList = view.findViewById(R.id.qucikLocatView);
        effectList = new ArrayList<>();
        quickLocatAdapter = new QuickLocatAdapter(getContext(), effectList);
        quickLocatAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // Tapping the already selected entry does nothing. A new entry is selected, the
                // main list jumps to the same index, and the category title is toasted when the
                // index lies inside the list.
                if (quickLocatAdapter.getSelectedPosition() != position) {
                    quickLocatAdapter.setSelectedPosition(position);
                    logListView.scrollToPosition(position);
                    if (effectList != null && effectList.size() > position) {
                        KwToast.makeText(getActivity(), effectList.get(position).getTitle()).show();
                    }
                }
            }
        });

        quickLocatList.setLayoutManager(new KwLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        quickLocatList.setAdapter(quickLocatAdapter);

        leftPanel = view.findViewById(R.id.car_effect_left_panel);

        logListView.setLayoutManager(new KwLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        effectListAdapter = new EffectListAdapter(this, getActivity());
        logListView.setAdapter(effectListAdapter);
        // Keeps the quick-locate index in step with the main list. Whenever the scroll state
        // changes, the first visible row picks the index entry: stopping with row 3 at the top
        // selects entry 3, toasts its title once and scrolls the index to it.
        logListView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // Syncs only for positions 0..size-1. Position -1, the value returned when
                // nothing is visible, is skipped.
                if (!(quickLocatList == null || effectList.size() <= position || position < 0)) {
                    if (quickLocatAdapter.getSelectedPosition() != position) {
                        quickLocatAdapter.setSelectedPosition(position);
                        KwToast.makeText(getActivity(), effectList.get(position).getTitle()).show();
                    }
                    quickLocatList.scrollToPosition(position);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        unsettedPanel = view.findViewById(R.id.unsetted_pannel);
        settedPanel = view.findViewById(R.id.setted_pannel);
        switchButton = view.findViewById(R.id.switch_car_effect);
        carLogoView = view.findViewById(R.id.car_logo);
        brandNameText = view.findViewById(R.id.brand_name);
        panelSwitchText = view.findViewById(R.id.panel_switch_text);
        unsettedTitleText = view.findViewById(R.id.unsetted_pannel_normal_title);
        unsettedImage = view.findViewById(R.id.unsetted_pannel_image);
        unsettedUseEffectText = view.findViewById(R.id.unsetted_pannel_use_effect_title);

        // Night mode keeps the layout's own colors. Day mode switches to dark text and a light car
        // image.
        boolean nightMode = SkinManager.getInstance().isNightMode();

        if (!nightMode) {
            brandNameText.setTextColor(Color.BLACK);
            panelSwitchText.setTextColor(Color.BLACK);
            // Semi-transparent black, with alpha 0x99, for the secondary texts of the unset panel.
            int doubleBlackColor = Color.parseColor("#99000000");
            unsettedTitleText.setTextColor(doubleBlackColor);
            unsettedUseEffectText.setTextColor(doubleBlackColor);
            unsettedImage.setImageResource(R.drawable.sound_left_selcar_light);
        } else {
            unsettedImage.setImageResource(R.drawable.sound_left_selcar);
        }

        // Devices with short titles get a shorter label text.
        if (DeviceUtils.isShortTitleDevice()) {
            panelSwitchText.setText("音效");
        }

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected switch means the effect is on, so a tap turns it off in cancel mode.
                if (v.isSelected()) {
                    resetSwitch(v, true);
                } else {
                    // When the trial-block dialog is shown, the switch is not turned on.
                    if (MusicUtils.showTrialBlockDialog(getActivity())) {
                        return;
                    }
                    AudioEffectConfig item = getSelectedCarEffect();
                    // The switch stays off when no effect was applied, for example when the
                    // session is invalid or there is no presenter.
                    if (item != null) {
                        v.setSelected(true);
                    }
                }
            }
        });

        // The layout might not contain a progress bar, so every use checks for null. It starts
        // hidden until showLoading.
        progressBar = view.findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // Only in day mode is the left panel made transparent; night mode keeps the background
        // from the layout.
        if (!nightMode) {
            leftPanel.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * With an invalid session this opens the main page, tagged with this screen's source string,
     * and returns null. Otherwise it returns whatever the presenter applied, which may also be
     * null.
     */
    private AudioEffectConfig getSelectedCarEffect() {

        if (!UserInfoHelper.isSessionValid()) {
            DialogUtils.openMainPageFrom(getActivity(), "soundeffect_careffect_ues");
        } else {
            if (presenter != null) {
                return presenter.applyCarEffect();
            }
        }
        return null;
    }

    /**
     * Passes visibility to the adapter and redraws every row so they can react to it.
     */
    @Override
    public void onUserVisibilityChanged(boolean isVisibleToUser) {
        if (effectListAdapter != null) {
            effectListAdapter.setUserVisible(isVisibleToUser);
            effectListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showUnsetPanel() {
        unsettedPanel.setVisibility(View.VISIBLE);
        settedPanel.setVisibility(View.GONE);
    }

    /**
     * A null config is ignored. The switch state comes from checkGoOn, and the logo is loaded
     * using the config's car name.
     */
    @Override
    public void showCarEffect(AudioEffectConfig item, boolean checkGoOn) {
        if (item == null) return;
        String carName = item.getCarName();
        String brandName = item.getName();
        String carLogo = item.getCarName();
        brandNameText.setText(brandName);
        switchButton.setSelected(checkGoOn);
        CarLogoLoader.load(carLogoView, this, getActivity(), carLogo);
    }

    @Override
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSetPanel() {
        unsettedPanel.setVisibility(View.GONE);
        settedPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * effectList is replaced only while the adapter exists, so the click and scroll handlers keep
     * indexing the same list the index shows.
     */
    public void updateQuickLocatList(List<SoundEffectCategory> list) {
        if (quickLocatAdapter != null) {
            effectList = list;
            quickLocatAdapter.setData(list);
        }

    }

    @Override
    public void showCategories(List<SoundEffectCategory> list) {
        // A null or empty result leaves the previously shown categories in place.
        if (list != null && !list.isEmpty()) {
            updateQuickLocatList(list);
            effectListAdapter.setData(list);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the attach calls made in onViewCreated, so a recreated view gets a fresh
        // presenter and no duplicate listener.
        presenter.detachView();
        EventBus.getInstance().detach(MessageIds.SUPER_SOUND, superSoundListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The presenter is attached before the views are bound. loadData comes last, after
        // initViews and the event attach, because its results arrive through show methods that use
        // those views.
        presenter = new SoundEffectPresenter();
        presenter.attachView(this);
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        EventBus.getInstance().attach(MessageIds.SUPER_SOUND, superSoundListener);
        presenter.loadData();

    }

}
