/*
 * Shows a tuning screen for one car effect id, made of ten equalizer bands and eight other
 * controls, each a SeekBar. onViewCreated reads the id from the arguments. initViews then binds
 * the bars, sets their ranges and calls syncBarsFromParams, which fetches the CarEffxParams for
 * that id from the CarEffectService and maps each field onto its bar. When the user releases a
 * bar, onStopTrackingTouch maps that bar back into the shared currentParams object and pushes the
 * whole object to the service. The reset and preset buttons change the service's values first and
 * then re-sync every bar from it.
 */
package cn.zenrevik.kwmusiccar.ui.soundeffect;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.navigation.Navigation;

import logging.Logger;

import account.PlayerManager;

import app.skin.SkinManager;

import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.service.remote.kwplayer.CarEffxParams;

import skinview.SkinViewHelper;

import careffect.CarEffectService;

/**
 * The fragment is the single listener for all eighteen bars; onStopTrackingTouch tells them apart
 * by view id.
 */
public class CarEffectSettingDetailFragment extends BaseKuwoFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * One bar per equalizer band. The bar's number is the index into nEQBandsGain in both
     * directions of the mapping.
     */
    private SeekBar eqBand0Bar;
    private SeekBar eqBand1Bar;
    private SeekBar eqBand2Bar;
    private SeekBar eqBand3Bar;
    private SeekBar eqBand4Bar;
    private SeekBar eqBand5Bar;
    private SeekBar eqBand6Bar;
    private SeekBar eqBand7Bar;
    private SeekBar eqBand8Bar;
    private SeekBar eqBand9Bar;

    /**
     * Most of these bars map one-to-one onto their CarEffxParams field. Surround and image enhance
     * are the exceptions and carry an offset of 100.
     */
    private SeekBar speakerCountBar;
    private SeekBar lFreqSpkCompModeBar;
    private SeekBar hFreqSpkCompModeBar;
    private SeekBar bassGainBar;
    private SeekBar clarityBar;
    private SeekBar surround360Bar;
    private SeekBar imageEnhanceBar;
    private SeekBar rearVolumeBar;

    private TextView titleView;

    /**
     * The back icon and the save button share this listener and are told apart by view id; any
     * other id does nothing.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_save) {
                saveParams();
            } else if (id == R.id.tv_icon_back) {
                Navigation.findNavController(v).navigateUp();
            }
        }
    };

    /**
     * Holds the object last returned by the service for curCarEffectId and is replaced on every
     * sync. It stays null when the service returned none, and in that case releasing a bar writes
     * nothing.
     */
    private CarEffxParams currentParams;
    /**
     * Every service call uses this id. It stays 0 when the fragment was created without arguments.
     */
    private int curCarEffectId;

    public CarEffectSettingDetailFragment() {
        setTopLayoutId(R.layout.fragment_title);
        setContentLayoutId(R.layout.fragment_car_effect_setting_detail);
    }

    private void initViews(View contentView) {
        // Skinning is applied by hand: the background, the title-bar icons and the text colors all
        // come from SkinManager.
        contentView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.skin_bg));

        SkinViewHelper.applySkin(contentView.findViewById(R.id.iv_search));
        SkinViewHelper.applySkin(contentView.findViewById(R.id.iv_top_relax));
        SkinViewHelper.applySkin(contentView.findViewById(R.id.iv_top_home));
        SkinViewHelper.applySkin(contentView.findViewById(R.id.iv_kids_module_entry));

        TextView leftIcon = contentView.findViewById(R.id.tv_icon_back);

        leftIcon.setTextColor(SkinManager.getInstance().getColor(R.color.top_back_icon_color));
        leftIcon.setOnClickListener(backClickListener);

        titleView = contentView.findViewById(R.id.text_title);
        titleView.setTextColor(SkinManager.getInstance().getColor(R.color.sound_effect_tab_selected));
        titleView.setText(getString(R.string.sound_effect_setting));

        eqBand0Bar = contentView.findViewById(R.id.eq0);
        eqBand1Bar = contentView.findViewById(R.id.eq1);
        eqBand2Bar = contentView.findViewById(R.id.eq2);
        eqBand3Bar = contentView.findViewById(R.id.eq3);
        eqBand4Bar = contentView.findViewById(R.id.eq4);
        eqBand5Bar = contentView.findViewById(R.id.eq5);
        eqBand6Bar = contentView.findViewById(R.id.eq6);
        eqBand7Bar = contentView.findViewById(R.id.eq7);
        eqBand8Bar = contentView.findViewById(R.id.eq8);
        eqBand9Bar = contentView.findViewById(R.id.eq9);

        // EQ bars span 0..2400 to cover a gain of -1200..+1200, with 1200 as the flat midpoint;
        // the shift is applied in syncBarsFromParams and undone in onStopTrackingTouch.
        eqBand0Bar.setMax(2400);
        eqBand1Bar.setMax(2400);
        eqBand2Bar.setMax(2400);
        eqBand3Bar.setMax(2400);
        eqBand4Bar.setMax(2400);
        eqBand5Bar.setMax(2400);
        eqBand6Bar.setMax(2400);
        eqBand7Bar.setMax(2400);
        eqBand8Bar.setMax(2400);
        eqBand9Bar.setMax(2400);

        speakerCountBar = contentView.findViewById(R.id.nSpeakerCount);
        // Speaker count, both compensation modes, surround, image enhance and rear volume use
        // 0..100. Bass gain uses 0..600 and clarity uses 0..200.
        speakerCountBar.setMax(100);

        lFreqSpkCompModeBar = contentView.findViewById(R.id.nLFreqSpkCompMode);
        lFreqSpkCompModeBar.setMax(100);
        hFreqSpkCompModeBar = contentView.findViewById(R.id.nHFreqSpkCompMode);
        hFreqSpkCompModeBar.setMax(100);
        bassGainBar = contentView.findViewById(R.id.nBassGain);
        bassGainBar.setMax(600);
        clarityBar = contentView.findViewById(R.id.nClarity);
        clarityBar.setMax(200);
        surround360Bar = contentView.findViewById(R.id.n360Surround);
        surround360Bar.setMax(100);
        imageEnhanceBar = contentView.findViewById(R.id.nImageEnhance);
        imageEnhanceBar.setMax(100);
        rearVolumeBar = contentView.findViewById(R.id.nRearvolume);
        rearVolumeBar.setMax(100);

        // Listeners are attached before the first sync. setProgress from code fires only
        // onProgressChanged, which does nothing here, so syncing never writes back to the service.
        eqBand0Bar.setOnSeekBarChangeListener(this);
        eqBand1Bar.setOnSeekBarChangeListener(this);
        eqBand2Bar.setOnSeekBarChangeListener(this);
        eqBand3Bar.setOnSeekBarChangeListener(this);
        eqBand4Bar.setOnSeekBarChangeListener(this);
        eqBand5Bar.setOnSeekBarChangeListener(this);
        eqBand6Bar.setOnSeekBarChangeListener(this);
        eqBand7Bar.setOnSeekBarChangeListener(this);
        eqBand8Bar.setOnSeekBarChangeListener(this);
        eqBand9Bar.setOnSeekBarChangeListener(this);
        speakerCountBar.setOnSeekBarChangeListener(this);
        lFreqSpkCompModeBar.setOnSeekBarChangeListener(this);
        hFreqSpkCompModeBar.setOnSeekBarChangeListener(this);
        bassGainBar.setOnSeekBarChangeListener(this);
        clarityBar.setOnSeekBarChangeListener(this);
        surround360Bar.setOnSeekBarChangeListener(this);
        imageEnhanceBar.setOnSeekBarChangeListener(this);
        rearVolumeBar.setOnSeekBarChangeListener(this);

        // This relies on curCarEffectId having been set in onViewCreated before initViews ran.
        syncBarsFromParams();

        // Reset stores a freshly constructed CarEffxParams for this id, then re-reads it so the
        // bars show what the service now holds.
        contentView.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CarEffectService) PlayerManager.getCarEffect()).setParams(curCarEffectId, new CarEffxParams());
                syncBarsFromParams();
            }
        });

        // The service applies its preset for this id using the activity, and the bars are then
        // re-read to show the result.
        contentView.findViewById(R.id.btn_preset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CarEffectService) PlayerManager.getCarEffect()).applyPreset(getActivity(), curCarEffectId);
                syncBarsFromParams();
            }
        });

        contentView.findViewById(R.id.btn_save).setOnClickListener(backClickListener);
    }

    private void syncBarsFromParams() {
        // A fresh read each time, so the bars and currentParams follow the service rather than
        // earlier local edits.
        currentParams = ((CarEffectService) PlayerManager.getCarEffect()).getParams(curCarEffectId);

        if (currentParams != null) {
            // Stored gains are signed and shifted by +1200 for the bar, so -300 becomes progress
            // 900 and +1200 becomes 2400. SeekBar clamps values outside 0..2400, and a later
            // release would store the clamped value.
            eqBand0Bar.setProgress(currentParams.nEQBandsGain[0] + 1200);
            eqBand1Bar.setProgress(currentParams.nEQBandsGain[1] + 1200);
            eqBand2Bar.setProgress(currentParams.nEQBandsGain[2] + 1200);
            eqBand3Bar.setProgress(currentParams.nEQBandsGain[3] + 1200);
            eqBand4Bar.setProgress(currentParams.nEQBandsGain[4] + 1200);
            eqBand5Bar.setProgress(currentParams.nEQBandsGain[5] + 1200);
            eqBand6Bar.setProgress(currentParams.nEQBandsGain[6] + 1200);
            eqBand7Bar.setProgress(currentParams.nEQBandsGain[7] + 1200);
            eqBand8Bar.setProgress(currentParams.nEQBandsGain[8] + 1200);
            eqBand9Bar.setProgress(currentParams.nEQBandsGain[9] + 1200);
            speakerCountBar.setProgress(currentParams.nSpeakerCount);
            lFreqSpkCompModeBar.setProgress(currentParams.nLFreqSpkCompMode);
            hFreqSpkCompModeBar.setProgress(currentParams.nHFreqSpkCompMode);
            bassGainBar.setProgress(currentParams.nBassGain);
            clarityBar.setProgress(currentParams.nClarity);
            // Surround and image enhance are stored 100 higher than the bar shows. A stored 150
            // appears as 50, so the bar covers stored values 100..200.
            surround360Bar.setProgress(currentParams.n360Surround - 100);
            imageEnhanceBar.setProgress(currentParams.nImageEnhance - 100);
            rearVolumeBar.setProgress(currentParams.nRearvolume);
        } else {
            // With no params the bars keep their previous positions and only a log line is
            // written.
            Logger.log("kuwolog", "kuwolog currentParam null curCarEffectId:" + curCarEffectId);
        }
    }

    private void saveParams() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Writes happen only when a bar is released, not while it is dragged, so each drag causes one
     * setParams call.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Nothing is written when the last sync found no params for this id.
        if (currentParams == null) {
            return;
        }

        switch (seekBar.getId()) {
            case R.id.eq0:
                // This reverses the sync shift: progress 900 stores a gain of -300.
                currentParams.nEQBandsGain[0] = seekBar.getProgress() - 1200;
                break;
            case R.id.eq1:
                currentParams.nEQBandsGain[1] = seekBar.getProgress() - 1200;
                break;
            case R.id.eq2:
                currentParams.nEQBandsGain[2] = seekBar.getProgress() - 1200;
                break;
            case R.id.eq3:
                currentParams.nEQBandsGain[3] = seekBar.getProgress() - 1200;
                break;
            case R.id.eq4:
                currentParams.nEQBandsGain[4] = seekBar.getProgress() - 1200;
                break;
            case R.id.eq5:
                currentParams.nEQBandsGain[5] = seekBar.getProgress() - 1200;
                break;
            case R.id.eq6:
                currentParams.nEQBandsGain[6] = seekBar.getProgress() - 1200;
                break;
            case R.id.eq7:
                currentParams.nEQBandsGain[7] = seekBar.getProgress() - 1200;
                break;
            case R.id.eq8:
                currentParams.nEQBandsGain[8] = seekBar.getProgress() - 1200;
                break;
            case R.id.eq9:
                currentParams.nEQBandsGain[9] = seekBar.getProgress() - 1200;
                break;
            case R.id.nSpeakerCount:
                currentParams.nSpeakerCount = seekBar.getProgress();
                break;
            case R.id.nLFreqSpkCompMode:
                currentParams.nLFreqSpkCompMode = seekBar.getProgress();
                break;
            case R.id.nHFreqSpkCompMode:
                currentParams.nHFreqSpkCompMode = seekBar.getProgress();
                break;
            case R.id.nBassGain:
                currentParams.nBassGain = seekBar.getProgress();
                break;
            case R.id.nClarity:
                currentParams.nClarity = seekBar.getProgress();
                break;
            case R.id.n360Surround:
                // Adding 100 reverses the sync shift: bar position 50 stores 150.
                currentParams.n360Surround = seekBar.getProgress() + 100;
                break;
            case R.id.nImageEnhance:
                currentParams.nImageEnhance = seekBar.getProgress() + 100;
                break;
            case R.id.nRearvolume:
                currentParams.nRearvolume = seekBar.getProgress();
                break;
            // An unknown id changes no field, but the unchanged params are still sent to the
            // service below.
            default:
                break;
        }
        ((CarEffectService) PlayerManager.getCarEffect()).setParams(curCarEffectId, currentParams);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The id has to be read before initViews, because its first sync uses it.
        if (getArguments() != null) {
            curCarEffectId = getArguments().getInt("curCarEffectId");
        }
        initViews(view);
    }
}
