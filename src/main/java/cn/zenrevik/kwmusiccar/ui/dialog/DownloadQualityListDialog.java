/*
 * Offers a list dialog of download qualities, from automatic (0) up to HiRes (5), and saves the
 * tapped one as the preferred download quality. The list is built once in the constructor and
 * preselects the stored preference; each tap writes the choice and closes the dialog.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.content.Context;

import app.adapter.QualityAdapter;
import app.adapter.QualityAdapter.QualityItem;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.util.FileUtils;
import config.ConfigManager;
import feature.FeatureSwitch;
import prefs.PreferenceStore;
import baseadapter.BaseListAdapter;

/**
 * 用途：记住用户上次主动选择的音质
 */
public class DownloadQualityListDialog extends ListDialog {

    public DownloadQualityListDialog(Context context) {
        super(context, "下载音质");
        buildQualityList(context);
    }

    /**
     * Each row carries a quality code from 0 to 5 and a badge flag from FileUtils.hasBadge for
     * that code; the names include rough per-song size hints.
     */
    private void buildQualityList(Context context) {
        List<QualityItem> list = new ArrayList<>();

        String autoQuality = context.getString(R.string.auto_select);
        QualityItem autoItem = new QualityItem();
        autoItem.setName("" + autoQuality);
        autoItem.setQuality(0);
        autoItem.setBadge(FileUtils.hasBadge(0));
        list.add(autoItem);

        String sQuality = context.getString(R.string.s_qulity);
        QualityItem sItem = new QualityItem();
        sItem.setName(sQuality + "(1-2M/首)");
        sItem.setQuality(1);
        sItem.setBadge(FileUtils.hasBadge(1));
        list.add(sItem);

        String hQuality = context.getString(R.string.h_qulity);
        QualityItem hItem = new QualityItem();
        hItem.setName(hQuality + "(4-5M/首)");
        hItem.setQuality(2);
        hItem.setBadge(FileUtils.hasBadge(2));
        list.add(hItem);

        String defaultQuality = context.getString(R.string.first_download);
        String pQuality = context.getString(R.string.p_qulity);
        QualityItem pItem = new QualityItem();
        pItem.setName(defaultQuality + pQuality + "(7-10M/首)");
        pItem.setQuality(3);
        pItem.setBadge(FileUtils.hasBadge(3));
        list.add(pItem);

        // The lossless (4) and HiRes (5) rows appear only when the isLosslessDownload config flag
        // is true, which is also its default.
        if (ConfigManager.getInstance().getBoolean("isLosslessDownload", true)) {
            String defaultQuality2 = context.getString(R.string.first_download);
            String ffQuality = context.getString(R.string.ff_qulity);
            QualityItem ffItem = new QualityItem();
            ffItem.setName(defaultQuality2 + ffQuality + "(25-35M/首)");
            ffItem.setQuality(4);
            ffItem.setBadge(FileUtils.hasBadge(4));
            list.add(ffItem);

            String defaultQuality3 = context.getString(R.string.first_download);
            String hiresQuality = context.getString(R.string.hires_qulity);
            QualityItem hiresItem = new QualityItem();
            hiresItem.setName(defaultQuality3 + hiresQuality);
            hiresItem.setQuality(5);
            hiresItem.setBadge(FileUtils.hasBadge(5));
            list.add(hiresItem);
        }
        // The stored int under new_music_quality_when_download, or FeatureSwitch's default quality
        // when unset, is passed through findPosition to choose the preselected row.
        setAdapter(ListDialog.buildAdapter(context, list, findPosition(list, PreferenceStore.getInt("", "new_music_quality_when_download", FeatureSwitch.getDefaultQuality())), new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // The tapped row's code is saved under the same key that DownloadQualityDialog
                // reads when preselecting; the dialog then closes.
                PreferenceStore.putInt("", "new_music_quality_when_download", ((QualityAdapter.QualityItem) adapter.getItem(position)).getQuality(), true);
                DownloadQualityListDialog.this.dismiss();
            }
        }));
    }
}
