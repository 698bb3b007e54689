package vip;

import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.bean.VipUserInfo;
import logging.Logger;
import parser.JsonBeans;
import prefs.PreferenceStore;

/**
 * The signed-in user's VIP rights, as last saved by the VIP service in the "vip" preferences.
 * Billing is not rebuilt: nothing here grants a right, and with none saved the list is empty.
 */
public final class VipInfoManager {

    private static final String SECTION = "vip";
    private static final String KEY_VIP_LIST = "key_vip_list";
    private static final VipInfoManager INSTANCE = new VipInfoManager();

    private volatile List<VipUserInfo> vipList = new ArrayList<>();

    private VipInfoManager() {
    }

    public static VipInfoManager getInstance() {
        return INSTANCE;
    }

    /** Reads the saved rights (a JSON array of VipUserInfo) into the list. */
    public void loadLocalData() {
        String saved = PreferenceStore.getString(SECTION, KEY_VIP_LIST, "");
        List<VipUserInfo> list = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            try {
                list.addAll(JsonBeans.list(VipUserInfo.class, new JSONArray(saved)));
            } catch (Exception e) {
                Logger.w("VipInfoManager", "loadLocalData " + e.getMessage());
            }
        }
        vipList = list;
    }

    public List<VipUserInfo> getVipList() {
        return vipList;
    }

    public List<VipUserInfo> getCachedVipList() {
        return vipList;
    }
}
