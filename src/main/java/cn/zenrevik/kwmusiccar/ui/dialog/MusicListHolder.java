/*
 * Wraps a MusicList with a changeable selected flag that starts out false.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import cn.zenrevik.base.bean.MusicList;

public class MusicListHolder {
    public MusicList musicList;
    private boolean selected = false;

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
