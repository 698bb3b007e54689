package cn.zenrevik.base.bean.quku;

/**
 * A music radio of the music library: an item whose songs come from the radio call by its radio
 * id.
 */
public class RadioInfo extends BaseQukuItem {
    private int radioId;

    public int getRadioId() {
        return radioId;
    }
}
