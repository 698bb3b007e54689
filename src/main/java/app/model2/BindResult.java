package app.model2;

import java.util.List;

import cn.zenrevik.base.bean.VipUserInfo;

/**
 * The result of binding the car's VIP to the user: the dialog's title, tips and contact, and the
 * user's VIP entries after the bind.
 */
public class BindResult {

    private String title;
    private String tips;
    private String contact;
    private List<VipUserInfo> vipInfos;

    public String getTitle() {
        return title;
    }

    public String getTile() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public List<VipUserInfo> getVipInfos() {
        return vipInfos;
    }

    public List<VipUserInfo> getVipUserInfoList() {
        return vipInfos;
    }

    public void setVipInfos(List<VipUserInfo> vipInfos) {
        this.vipInfos = vipInfos;
    }
}
