/*
 * Shows each car effect group as one vertical row built in code: a title followed by a line per
 * effect, with the line whose id matches CarEffectService's current effect tinted. Rows are
 * emptied and refilled on every bind, so a recycled holder never keeps another group's lines.
 * Tapping a line stores that effect in the service, refreshes the fragment's panel when it is a
 * SoundEffectView and rebinds all rows to move the tint. Tapping its tune label opens the detail
 * page with the effect id.
 */
package effectadapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import audioeffect.AudioEffectConfig;
import baseadapter.BaseListAdapter;
import careffect.CarEffectService;
import cn.zenrevik.base.util.CarLogoLoader;
import cn.zenrevik.kwmusiccar.ui.soundeffect.CarEffectSettingDetailFragment;
import contract.SoundEffectView;
import effectbean.SoundEffectCategory;
import navigation.NavManager;

/**
 * The car effect list: one row per group, its title over its effects. Tapping an effect makes it
 * the chosen car effect; its "调音" opens the effect's parameter page. Car logos load only while
 * the page is visible to the user.
 */
public class EffectListAdapter extends BaseListAdapter {
    private final Activity activity;
    /**
     * Holds its own list; setData copies the entries, so later changes to the caller's list show
     * only after another setData.
     */
    private final List<SoundEffectCategory> categories = new ArrayList<>();
    /**
     * Read only when a line is built, and setting it does not rebind, so lines already shown keep
     * or lack their logo until the next bind.
     */
    private boolean userVisible = true;

    public EffectListAdapter(Fragment fragment, Activity activity) {
        super(fragment);
        this.activity = activity;
    }

    public void setData(List<SoundEffectCategory> list) {
        categories.clear();
        // A null list leaves the adapter empty.
        if (list != null) {
            categories.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setUserVisible(boolean visible) {
        userVisible = visible;
    }

    @Override
    public SoundEffectCategory getItem(int position) {
        return categories.get(position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(row);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        // The holder may come back from another position with that group's title and lines still
        // attached.
        row.removeAllViews();
        SoundEffectCategory category = getItem(position);
        TextView title = new TextView(row.getContext());
        title.setText(category.getTitle());
        title.setTextSize(22);
        title.setPadding(16, 24, 16, 8);
        row.addView(title);
        // Read once per bind. Matching is by id, so a different config object with the same id
        // still counts as chosen.
        AudioEffectConfig current = CarEffectService.getInstance().getCurrentEffect();
        List<AudioEffectConfig> effects = category.getEffects();
        // A group with a null effect list shows its title only.
        for (int i = 0; effects != null && i < effects.size(); i++) {
            row.addView(createEffectView(row, effects.get(i), current != null && current.getId() == effects.get(i).getId()));
        }
    }

    private LinearLayout createEffectView(ViewGroup parent, final AudioEffectConfig config, boolean chosen) {
        LinearLayout line = new LinearLayout(parent.getContext());
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(16, 8, 16, 8);
        line.setBackgroundColor(chosen ? 0x333D8BFF : Color.TRANSPARENT);
        ImageView logo = new ImageView(parent.getContext());
        line.addView(logo, new LinearLayout.LayoutParams(64, 64));
        // While hidden, the logo view stays empty and is filled only when the row is bound again.
        if (userVisible) {
            CarLogoLoader.load(logo, fragment, activity, config.getCarName());
        }
        TextView name = new TextView(parent.getContext());
        name.setText(config.getName());
        name.setTextSize(20);
        name.setPadding(16, 0, 16, 0);
        // Width 0 with weight 1 gives the name all the space left, which keeps the tune label at
        // the end of the line.
        line.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView tune = new TextView(parent.getContext());
        tune.setText("调音");
        tune.setTextSize(18);
        tune.setPadding(16, 8, 16, 8);
        line.addView(tune);
        line.setOnClickListener(v -> choose(config));
        // The label has its own listener and so takes its taps, which open the tuning page without
        // choosing the effect.
        tune.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putInt("curCarEffectId", config.getId());
            NavManager.navigateToFragmentWithArgs(CarEffectSettingDetailFragment.class, args);
        });
        return line;
    }

    /** Makes config the chosen car effect; when the car effect is on, the player gets the new one. */
    private void choose(AudioEffectConfig config) {
        CarEffectService service = CarEffectService.getInstance();
        service.setCurrentEffect(config);
        // When the car effect is off, the choice is only stored.
        if (service.isOn()) {
            service.setOn(true);
        }
        if (fragment instanceof SoundEffectView) {
            ((SoundEffectView) fragment).showSetPanel();
            ((SoundEffectView) fragment).showCarEffect(config, service.isOn());
        }
        notifyDataSetChanged();
    }
}
