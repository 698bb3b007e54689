package cn.zenrevik.bean.online;

import java.io.Serializable;

/**
 * How a book is charged: its pay type and price, and whether the book VIP covers it.
 */
public class BookChargeInfo implements Serializable {
    public long bookId;
    public int payType;
    public int price;
    public boolean isVIP;
}
