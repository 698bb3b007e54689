/*
 * Extends the VIP song list info with a list of ads, stored as given by the setter and null until
 * set.
 */
package cn.zenrevik.commercialization.api.entity;

import cn.zenrevik.base.bean.VipSongListInfo;

import app.data.AdInfo;

import java.util.List;

public class VipAdQukuItem extends VipSongListInfo {

    private List<AdInfo> ads;

    public List<AdInfo> getAds() {
        return ads;
    }

    public void setAds(List<AdInfo> ads) {
        this.ads = ads;
    }

}
