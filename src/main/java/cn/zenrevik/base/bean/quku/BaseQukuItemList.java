package cn.zenrevik.base.bean.quku;

/**
 * A library item that stands for a list of songs (a chart, a song list).
 */
public class BaseQukuItemList extends BaseQukuItem {
}
