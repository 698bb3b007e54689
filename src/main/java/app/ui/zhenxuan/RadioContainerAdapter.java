/*
 * Single-row adapter that places one externally supplied view into a container row.
 * onCreateViewHolder picks the vertical or horizontal container layout from the screen orientation
 * and optionally forces the container frame's width. It then moves the content view into the
 * frame. Binding adds nothing beyond the base class.
 */
package app.ui.zhenxuan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import baseadapter.BaseListAdapter;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.homeradio.TabEntity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

public class RadioContainerAdapter extends BaseListAdapter {
    /**
     * Added to a FrameLayout and detached through getParent, so it is used as a View.
     */
    private TabEntity content;
    /**
     * Width in pixels for the container frame. 0 keeps the layout's own width.
     */
    private int itemWidh;

    /**
     * Passes width 0, which means no width override.
     */
    public RadioContainerAdapter(TabEntity content){
        this(content,0);
    }
    public RadioContainerAdapter(TabEntity content,int itemWidth) {
        this.content = content;
        this.itemWidh = itemWidth;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(KwApp.getInstance());
        int containerLayout = DeviceUtils.isVerticalScreen() ?R.layout.layout_zhenxuan_vertical_item:R.layout.layout_zhenxuan_item;
        View containerView = inflater.inflate(containerLayout, viewGroup, false);
        FrameLayout frameLayout = containerView.findViewById(R.id.layout_recommand_songlist_control);
        if (itemWidh !=0){
            // Example: itemWidth 400 sets the frame's layout width to 400 px before the content is
            // added.
            ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
            params.width = itemWidh;
            frameLayout.setLayoutParams(params);
        }
        // The same content view is attached on every create. Because a View can have only one
        // parent, it is detached from any previous parent here before being attached.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        frameLayout.addView(content);
        return new ContainerViewHolder(containerView);
    }

    public static class ContainerViewHolder extends BaseViewHolder {

        public ContainerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
