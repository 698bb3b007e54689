package cn.zenrevik.bean;

import java.util.List;

/**
 * The books the user subscribed to, with their total.
 */
public class SubscribeListInfo {
    public int total;
    public List<BookBean> list;
}
