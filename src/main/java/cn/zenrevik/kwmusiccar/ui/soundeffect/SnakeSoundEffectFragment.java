/*
 * Lists three fixed sound effects in a three-column grid and stores which one is chosen. A tap
 * compares the clicked option with the effect id saved in preferences. applyEffectSetting then
 * calls the audio effect manager with the clicked id, and the new id is written back to
 * preferences. Finally the adapter is told to redraw so the highlight follows the stored value.
 */
package cn.zenrevik.kwmusiccar.ui.soundeffect;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import baseadapter.BaseListAdapter;

import audioeffect.AudioEffectManager;

import decoration.SpaceItemDecoration;

import feature.FeatureSwitch;

import prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class SnakeSoundEffectFragment extends BaseKuwoFragment {
    private SnakeEffectAdapter adapter;
    private RecyclerView recyclerView;

    public SnakeSoundEffectFragment() {
        this.recyclerView = null;
        this.adapter = null;
        setContentLayoutId(R.layout.layout_sound_effect_setting_content);
    }

    /**
     * Ids 1, 2 and 3 all enable with enableEffect(0), but each id has its own disable call:
     * disableEffectSetting, disableEffectMode and disableEffect. Any other id does nothing.
     */
    private void applyEffectSetting(int effectId, boolean enable) {
        if (effectId != 1) {
            if (effectId != 2) {
                if (effectId == 3) {
                    if (enable) {
                        AudioEffectManager.getInstance().enableEffect(0);
                        return;
                    } else {
                        AudioEffectManager.getInstance().disableEffect();
                        return;
                    }
                }
                return;
            } else if (enable) {
                AudioEffectManager.getInstance().enableEffect(0);
                return;
            } else {
                AudioEffectManager.getInstance().disableEffectMode();
                return;
            }
        }
        if (enable) {
            AudioEffectManager.getInstance().enableEffect(0);
        } else {
            AudioEffectManager.getInstance().disableEffectSetting();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.rv_content);
        this.recyclerView = recyclerView;
        // Three columns with a 10 px horizontal item gap, which fits the three options added below
        // on one row.
        recyclerView.setLayoutManager(new KwGridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(10, 0));
        // The option ids 1 to 3 must match the ids that applyEffectSetting handles and the values
        // stored under key_sound_effect.
        List<SnakeEffectAdapter.SoundEffectOption> effectList = new ArrayList<>();
        effectList.add(new SnakeEffectAdapter.SoundEffectOption(1, "3D环绕", "立体环绕 不限设备", R.drawable.my_sound_3d_bg, R.drawable.my_sound_3d_icon));
        effectList.add(new SnakeEffectAdapter.SoundEffectOption(2, "超重低音", "低而不浑 嗨无止境", R.drawable.my_sound_bass_bg, R.drawable.my_sound_bass_icon));
        effectList.add(new SnakeEffectAdapter.SoundEffectOption(3, "纯净人声", "突出人声 清晰通透", R.drawable.my_sound_voice_bg, R.drawable.my_sound_voice_icon));
        SnakeEffectAdapter snakeEffectAdapter = new SnakeEffectAdapter(getContext());
        this.adapter = snakeEffectAdapter;
        snakeEffectAdapter.setData(effectList);
        this.adapter.setItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                SnakeEffectAdapter.SoundEffectOption item = SnakeSoundEffectFragment.this.adapter.getItem(position);
                // When nothing has been stored yet, the default comes from FeatureSwitch, so the
                // first tap is compared with that default.
                int currentEffect = PreferenceStore.getInt("appconfig", "key_sound_effect", FeatureSwitch.getDefaultEffect());
                boolean isActive = item.getId() == currentEffect;
                // clicking the active effect resets it and stores 0
                int effectTo = 0;
                if (isActive) {
                    SnakeSoundEffectFragment.this.applyEffectSetting(item.getId(), true);
                } else {
                    // A tap on an option that is not active stores that option's id as the new
                    // value; applyEffectSetting is called with enable=false for it.
                    effectTo = item.getId();
                    SnakeSoundEffectFragment.this.applyEffectSetting(item.getId(), false);
                }
                PreferenceStore.putInt("appconfig", "key_sound_effect", effectTo, true);
                // Redrawn after the preference is written, so the adapter reflects the new stored
                // value.
                SnakeSoundEffectFragment.this.adapter.update();
            }
        });
        this.recyclerView.setAdapter(this.adapter);
    }
}
