/*
 * Builds the list of download quality options for a song and picks a default. queryOptions stores
 * the song and loads its resources through MusicResourceLoader unless they already look loaded.
 * buildOptions then turns each available quality (HIRES, LOSSLESS, PERFECT, HIGHQUALITY, FLUENT,
 * ranked 5 down to 1) into a QualityItem and filters the items against the song's limit quality.
 * queryOption and queryQuality wrap that callback to reduce the list to one item or to one
 * MusicQuality. The option list and the selection index are instance fields shared by every query
 * on the same helper.
 */
package app.activity;

import androidx.core.util.Consumer;

import logging.Logger;
import app.adapter.QualityItem;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.NetResource;
import cn.zenrevik.unkeep.vip.charge.MusicResourceLoader;
import prefs.PreferenceStore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadHelper {
    private final List<QualityItem> qualityOptions = new ArrayList<>();
    private Music music;
    private int selectedIndex = 0;

    /**
     * Returns null when there is no song, no resource for the quality, or a resource without a
     * format, so qualities the song lacks drop out of the list. itemOrder is the rank from 1 to 5.
     * When it equals the saved preference, the item is marked selected and selectedIndex takes
     * that rank; a matching rank outside 1 to 5 makes the whole item null.
     */
    private QualityItem buildOption(MusicQuality musicQuality, int itemOrder, int selectQuality) {
        if (music == null || musicQuality == null || selectedIndex < 0) {
            return null;
        }
        NetResource res = music.getResource(musicQuality);
        if (res == null) {
            return null;
        }
        if (res.format == null) {
            return null;
        }

        QualityItem optionItem = null;
        String title = FileUtils.getQualityName(musicQuality);
        optionItem = new QualityItem();
        optionItem.title = title;
        optionItem.sortOrder = itemOrder;
        // showIcon marks qualities at which the song cannot be downloaded.
        optionItem.showIcon = !music.canDownload(musicQuality);
        // Stores the enum ordinal, which classifyOption, pickDefaultOption and dispatchQuality
        // compare or map back.
        optionItem.quality = musicQuality.ordinal();
        if (selectQuality > 0 && itemOrder == selectQuality) {
            switch (selectQuality) {
                case 1:
                    optionItem.selected = true;
                    selectedIndex = 1;
                    break;
                case 2:
                    optionItem.selected = true;
                    selectedIndex = 2;
                    break;
                case 3:
                    optionItem.selected = true;
                    selectedIndex = 3;
                    break;
                case 4:
                    optionItem.selected = true;
                    selectedIndex = 4;
                    break;
                case 5:
                    optionItem.selected = true;
                    selectedIndex = 5;
                    break;
                default:
                    return null;
            }
        }
        // Converts bytes to megabytes with two decimals. For example, 5242880 / 1048576 gives
        // 5.00, so a non-lossless item with bitrate 320 reads (5.00Mb/320kbps).
        String size = new DecimalFormat("0.00").format(res.size / (1024f * 1024f));
        StringBuilder sbSize = new StringBuilder();
        // The bracket label ends with Hi-Res for HIRES, the format name for LOSSLESS, and the
        // bitrate in kbps for every other quality.
        if (musicQuality == MusicQuality.HIRES) {
            sbSize.append("(");
            sbSize.append(size);
            sbSize.append("Mb");
            sbSize.append("/");
            sbSize.append("Hi-Res");
            sbSize.append(")");
        } else if (musicQuality == MusicQuality.LOSSLESS) {
            sbSize.append("(");
            sbSize.append(size);
            sbSize.append("Mb");
            sbSize.append("/");
            sbSize.append(res.format.name());
            sbSize.append(")");
        } else {
            sbSize.append("(");
            sbSize.append(size);
            sbSize.append("Mb");
            sbSize.append("/");
            sbSize.append(res.bitrate);
            sbSize.append("kbps)");
        }
        optionItem.sizeText = sbSize.toString();

        return optionItem;
    }

    private static void dispatchQuality(Consumer<MusicQuality> consumer, QualityItem item) {
        // Maps the stored ordinal back to MusicQuality, so it depends on the enum order being the
        // same as when the item was built.
        MusicQuality q = MusicQuality.values()[item.quality];
        if (consumer != null) {
            consumer.accept(q);
        }
    }

    /**
     * Picks the default in three steps: the first item marked selected; otherwise the HIGHQUALITY
     * item; otherwise the item with the smallest ordinal (for ordinals 6 and 3, the one with 3). A
     * null or empty list delivers nothing, so the callback is never invoked.
     */
    private static void pickDefaultOption(Consumer<QualityItem> ret, List<QualityItem> items) {
        if (ret == null) {
            return;
        }
        if (items == null || items.isEmpty()) {
            return;
        }

        QualityItem retItem = null;
        for (QualityItem qualityItem : items) {
            if (qualityItem.selected) {
                retItem = qualityItem;
                break;
            }
        }

        if (retItem == null) {
            int high = MusicQuality.HIGHQUALITY.ordinal();
            for (QualityItem qualityItem : items) {
                if (qualityItem.quality == high) {
                    retItem = qualityItem;
                    break;
                }
            }
        }

        if (retItem == null) {
            retItem = items.get(0);
            for (QualityItem qualityItem : items) {
                if (qualityItem.quality < retItem.quality) {
                    retItem = qualityItem;
                }
            }
        }

        ret.accept(retItem);
    }

    private void buildOptions() {
        boolean haveHigh = false;
        // The saved value is a rank from 1 to 5 that matches the itemOrder arguments below; 0
        // means nothing is saved.
        int selectQuality = (int) PreferenceStore.getLong("", "new_music_quality_when_download", 0L);
        if (music == null) {
            return;
        }
        List<QualityItem> allowedOption = new ArrayList<>();
        List<QualityItem> otherOption = new ArrayList<>();
        // Qualities are tried from best rank to worst, so both lists keep that order.
        QualityItem item = buildOption(MusicQuality.HIRES, 5, selectQuality);
        if (item != null) {
            classifyOption(music, allowedOption, otherOption, item);
        }
        item = buildOption(MusicQuality.LOSSLESS, 4, selectQuality);
        if (item != null) {
            classifyOption(music, allowedOption, otherOption, item);
        }
        item = buildOption(MusicQuality.PERFECT, 3, selectQuality);
        if (item != null) {
            classifyOption(music, allowedOption, otherOption, item);
        }
        item = buildOption(MusicQuality.HIGHQUALITY, 2, selectQuality);
        if (item != null) {
            haveHigh = true;
            classifyOption(music, allowedOption, otherOption, item);
            // With no saved preference, HIGHQUALITY is preselected, and FLUENT is preselected only
            // when HIGHQUALITY is missing. If a saved rank is unavailable, nothing is marked, and
            // pickDefaultOption falls back to its own rules.
            if (selectQuality <= 0) {
                if (item != null) {
                    item.selected = true;
                    selectedIndex = 2;
                }
            }
        }
        item = buildOption(MusicQuality.FLUENT, 1, selectQuality);
        if (item != null) {
            classifyOption(music, allowedOption, otherOption, item);
            if (!haveHigh) {
                if (selectQuality <= 0) {
                    if (item != null) {
                        item.selected = true;
                        selectedIndex = 1;
                    }
                }
            }
        }

        qualityOptions.clear();
        // Only qualities within the song's limit are offered; the others are used only when none
        // fits, so the list is empty only when no quality produced an item.
        if (allowedOption.size() > 0) {
            qualityOptions.addAll(allowedOption);
        } else {
            qualityOptions.addAll(otherOption);
        }


        int size = qualityOptions.size();
    }

    /**
     * With limit AUTO every item is allowed. Otherwise an item is allowed when its ordinal is at
     * least the limit's ordinal, so a limit with ordinal 3 admits ordinals 3 and above.
     */
    private void classifyOption(Music music, List<QualityItem> allowedOption, List<QualityItem> otherOption, QualityItem item) {
        MusicQuality limit = music.getLimitQuality();
        if (limit != MusicQuality.AUTO) {
            if (limit.ordinal() <= item.quality) {
                allowedOption.add(item);
            } else {
                otherOption.add(item);
            }
        } else {
            allowedOption.add(item);
        }
    }

    /**
     * Same lookup as queryOption, but delivers only the chosen item's MusicQuality.
     */
    public void queryQuality(Music music, Consumer<MusicQuality> ret) {
        queryOption(music, item -> dispatchQuality(ret, item));
    }

    /**
     * Reduces the full option list to one default item through pickDefaultOption.
     */
    public void queryOption(Music music, Consumer<QualityItem> ret) {
        queryOptions(music, options -> pickDefaultOption(ret, options));
    }


    /**
     * 查询音质列表，供用户选择
     */
    public void queryOptions(Music music, Consumer<List<QualityItem>> ret) {
        this.music = music;
        if (music == null) {
            return;
        }

        boolean isLoadUrl = false;
        // Resources count as loaded when there is more than one and the best one has a nonzero
        // size; otherwise they are fetched first.
        if (music.getResources() != null && music.getResources().size() > 1
                && (music.getBestResource() != null && music.getBestResource().size != 0)) {
            isLoadUrl = true;
        }
        if (!isLoadUrl) {
            // On failure only a warning is logged and ret is never called. On success the options
            // are built and delivered from the loader's callback.
            MusicResourceLoader.load(music, new MusicResourceLoader.Callback() {
                @Override
                public void onFailed() {
                    Logger.warn("DownloadHelper", "onFailed");
                }

                @Override
                public void onSuccess() {
                    DownloadHelper.this.buildOptions();
                    if (ret != null) {
                        // The callback receives the helper's own list, which the next buildOptions
                        // clears and refills.
                        ret.accept(DownloadHelper.this.qualityOptions);
                    }
                }
            });
            return;
        }

        buildOptions();

        if (ret != null) {
            ret.accept(this.qualityOptions);
        }
    }

}
