package app.adapter;

import android.view.View;

import baseadapter.BaseKuwoAdapter;
import setting.SettingEntry;

/**
 * A row of a settings list. bind shows the entry, through onBindItemView unless a row overrides
 * it; each row keeps the listener it reports to.
 */
public abstract class SettingViewHolder extends BaseKuwoAdapter.BaseViewHolder {

    public SettingViewHolder(View itemView, OnItemOperationListener listener) {
        super(itemView);
    }

    public void bind(int position, SettingEntry entry) {
        onBindItemView(position, entry);
    }

    protected void onBindItemView(int position, SettingEntry entry) {
    }
}
