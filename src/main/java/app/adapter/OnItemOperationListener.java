/*
 * Callback for rows of SettingEntry items: check changes, play and delete, each with the row
 * position and its entry.
 */
package app.adapter;

import setting.SettingEntry;

public interface OnItemOperationListener {
    void onItemCheckChanged(int position, SettingEntry setting, boolean isChecked);

    void onItemPlay(int position, SettingEntry setting);

    void onItemDelete(int position, SettingEntry setting);
}
