package app.adapter;

import androidx.fragment.app.Fragment;

import baseadapter.BaseListAdapter;

/**
 * Base adapter that holds the playing row's SearchMusicHolder as item listener. The no-argument
 * constructor passes a null fragment.
 */
public abstract class ListenableAdapter extends BaseListAdapter {

    private SearchMusicHolder itemListener;

    public ListenableAdapter() {
        this(null);
    }

    public ListenableAdapter(Fragment fragment) {
        super(fragment);
    }

    public final void setItemListener(SearchMusicHolder itemListener) {
        this.itemListener = itemListener;
    }
}
