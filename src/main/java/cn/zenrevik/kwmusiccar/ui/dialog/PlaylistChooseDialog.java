/*
 * A single-choice dialog for picking a target playlist other than the current one. The constructor
 * collects every list except the current one and the two default list types, wraps each in a
 * MusicListHolder and binds them through a DownloadQualityAdapter set before onCreate. Tapping a
 * row selects it alone or clears it. The confirm button reports the chosen list name to the
 * listener and dismisses only when a list is selected. Detaching from the window clears all
 * selections.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import account.PlayerManager;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.DimenUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import baseadapter.BaseListAdapter;

import skinview.SkinViewHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaylistChooseDialog extends ListDialog {

    private DownloadQualityAdapter playlistAdapter;
    private List<MusicListHolder> playlists;
    private MusicList selectedPlaylist;
    private PlaylistSelectListener selectListener;
    private String currentListName;
    private TextView confirmButton;

    public PlaylistChooseDialog(Context ctx, String currentListName, PlaylistSelectListener selectListener) {
        // The title is null and the width is 0, so ListDialog uses its default width, while
        // computeWidth's result is passed as the height.
        super(ctx, null,0, computeWidth(ctx));
        this.currentListName = currentListName;
        this.selectListener = selectListener;
        loadPlaylists();
        setupList();
    }

    /**
     * Does nothing when no list is selected; the listener receives only the list's name.
     */
    private void notifySelected() {
        if (selectedPlaylist == null) return;
        if (selectListener != null) {
            selectListener.onSelected(selectedPlaylist.getName());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the confirm button area, which this subclass reveals in its content view.
        SkinViewHelper.show(contentView.findViewById(R.id.btn_positive_layout));
        confirmButton = contentView.findViewById(R.id.btn_positive);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with nothing selected is ignored, and the dialog stays open.
                if (selectedPlaylist != null) {
                    notifySelected();
                    dismiss();
                }
            }
        });
    }

    /**
     * 取 y500 对应的尺寸，屏幕尺寸已知时最多为其 4/5。
     */
    private static int computeWidth(Context context){
        // With a y500 value of 500 px and a screenHeight of 600, the cap is 600 * 4 / 5 = 480, so
        // 480 is returned. When screenHeight is 0 or less, no cap applies.
        int width = DimenUtils.getDimen(context, R.dimen.y500);
        if (DeviceInfo.screenHeight > 0) {
            int max = DeviceInfo.screenHeight * 4 / 5;
            if (width > max) width = max;
        }
        return width;
    }



    private void loadPlaylists() {
        playlists = new ArrayList<>();
        for (MusicList musicList : PlayerManager.getInstance().getAllLists()) {
            // Leaves out the list whose name equals the current name and both default list types.
            // Every other list becomes a row, unselected at first.
            if (!musicList.getName().equals(currentListName) && (musicList.getType() != ListType.LIST_DEFAULT) && (musicList.getType() != ListType.LIST_PC_DEFAULT)) {
                MusicListHolder holder = new MusicListHolder();
                holder.musicList = musicList;
                playlists.add(holder);
            }
        }
    }


    private void setupList() {
        playlistAdapter = new DownloadQualityAdapter(getContext());
        playlistAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // Tapping an unselected row clears every row first, then selects that row, so at
                // most one is selected. Tapping the selected row clears it, and selectedPlaylist
                // becomes null.
                if (!playlists.get(position).getSelected()) {
                    //歌单选择是单选
                    for (MusicListHolder item : playlists) {
                        item.setSelected(false);
                    }
                    playlists.get(position).setSelected(true);
                    selectedPlaylist = playlists.get(position).musicList;
                } else {
                    playlists.get(position).setSelected(false);
                    selectedPlaylist = null;
                }
                // Rebinds all rows, because the selection change may touch two of them.
                playlistAdapter.notifyDataSetChanged();
            }
        });
        // Runs from the constructor, before onCreate, so ListDialog only stores the adapter and
        // onCreate attaches it if it has rows. With no other lists, the list stays hidden.
        setAdapter(playlistAdapter);
        if (playlists != null) {
            playlistAdapter.setItems(playlists);
            playlistAdapter.notifyDataSetChanged();
        }
    }

    public interface PlaylistSelectListener {

        void onSelected(String playlistName);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets the row flags and the selection when the window detaches, so no row appears
        // selected on the next attach.
        for (MusicListHolder playlist : playlists) {
            playlist.setSelected(false);
        }
        selectedPlaylist = null;
    }
}
