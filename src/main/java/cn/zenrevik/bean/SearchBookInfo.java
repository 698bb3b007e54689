package cn.zenrevik.bean;

import java.util.List;

/**
 * The books a search found, with their total.
 */
public class SearchBookInfo {
    public int total;
    public List<BookBean> list;
}
