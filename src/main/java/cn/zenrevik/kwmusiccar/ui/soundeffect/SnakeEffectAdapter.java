/*
 * Shows sound effect options as cards built in code, each with an icon, a title and a description
 * on its own background. Options come from setData. Every bind reads the stored effect id from
 * PreferenceStore, falling back to FeatureSwitch's default. The card whose id matches is selected
 * and fully opaque, and the rest are dimmed. Because that read happens at bind time, update() only
 * has to rebind for a new stored effect to show.
 */
package cn.zenrevik.kwmusiccar.ui.soundeffect;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import baseadapter.BaseListAdapter;
import feature.FeatureSwitch;
import prefs.PreferenceStore;

/**
 * The head unit's own sound effects as cards; the one stored as "appconfig" key_sound_effect is
 * marked.
 */
public class SnakeEffectAdapter extends BaseListAdapter {
    /**
     * Kept as a copy, so later changes to the list given to setData do not reach the adapter.
     */
    private final List<SoundEffectOption> options = new ArrayList<>();

    /** One effect: its id, title, description, card background and icon. */
    public static class SoundEffectOption {
        private final int id;
        private final String title;
        private final String desc;
        private final int bgRes;
        private final int iconRes;

        public SoundEffectOption(int id, String title, String desc, int bgRes, int iconRes) {
            this.id = id;
            this.title = title;
            this.desc = desc;
            this.bgRes = bgRes;
            this.iconRes = iconRes;
        }

        public int getId() {
            return id;
        }
    }

    public SnakeEffectAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void setData(List<SoundEffectOption> list) {
        options.clear();
        if (list != null) {
            options.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Redraws the cards after the stored effect changed. */
    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public SoundEffectOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The order of the children is fixed: index 0 is the icon, 1 the title and 2 the
        // description. onBindViewHolder finds them by these indices, so reordering the views here
        // breaks binding.
        LinearLayout card = new LinearLayout(parent.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        // Padding and the 96 by 96 icon size are raw pixels, not density-scaled.
        card.setPadding(16, 16, 16, 16);
        card.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(96, 96));
        card.addView(new TextView(parent.getContext()));
        card.addView(new TextView(parent.getContext()));
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(card);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SoundEffectOption option = getItem(position);
        LinearLayout card = (LinearLayout) holder.itemView;
        card.setBackgroundResource(option.bgRes);
        ((ImageView) card.getChildAt(0)).setImageResource(option.iconRes);
        ((TextView) card.getChildAt(1)).setText(option.title);
        ((TextView) card.getChildAt(2)).setText(option.desc);
        // Read on every bind rather than cached, so a changed preference shows after the next
        // notify.
        int current = PreferenceStore.getInt("appconfig", "key_sound_effect", FeatureSwitch.getDefaultEffect());
        // Exactly the card whose id equals the stored id is selected and at alpha 1; the others
        // get alpha 0.6.
        card.setSelected(option.id == current);
        card.setAlpha(option.id == current ? 1f : 0.6f);
    }
}
