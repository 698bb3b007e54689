/*
 * Holds the charts of one group beside the group's own item fields.
 */
package cn.zenrevik.base.bean.quku;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of charts, shown together under the group's name.
 */
public class BillboardInfoV2 extends BaseQukuItem {

    private List<BillboardInfo> billboards = new ArrayList<>();

    public List<BillboardInfo> getBillboards() {
        return billboards;
    }

    public List<BillboardInfo> getBillboardList() {
        return billboards;
    }

    /**
     * A null list is replaced by a new empty one, so with the initial empty list neither getter
     * returns null.
     */
    public void setBillboards(List<BillboardInfo> billboards) {
        this.billboards = billboards == null ? new ArrayList<>() : billboards;
    }
}
