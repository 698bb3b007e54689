package cn.zenrevik.base.bean.quku;

/**
 * A chart (billboard) of songs.
 */
public class BillboardInfo extends BaseQukuItemList {
}
