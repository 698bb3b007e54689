/*
 * Lists playback speeds as selectable rows labelled with the value followed by 倍速. Unlike the
 * other adapters, it works from a Context and a Float array rather than a Fragment and a list.
 * Each holder records its title's original margins at creation. Bind can then zero them on the
 * last row and restore them on the others, even when views are recycled.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import baseadapter.BaseListAdapter;

public class SpeedAdapter extends BaseListAdapter {
    private final LayoutInflater inflater;
    private Context context;
    private Float[] speeds;
    /**
     * Starts at 0, so the first speed in the array is highlighted until setSelectedPosition
     * changes it.
     */
    private int selectedPosition = 0;

    public SpeedAdapter(Context context, Float[] list) {
        this.context = context;
        speeds = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Float getItem(int position) {
        return speeds[position];
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty rather than failing.
        if (null == speeds) return 0;
        return speeds.length;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = inflater.inflate(R.layout.item_speed_title, parent, false);
        return new SpeedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final SpeedViewHolder songlistViewHolder = (SpeedViewHolder) holder;
        final Float t = getItem(position);
        // Concatenation uses the Float's toString, so 1.5f reads "1.5倍速" and 1.0f reads "1.0倍速".
        songlistViewHolder.title.setText(t + "倍速");
        //选中样式
        if (position == selectedPosition) {
            songlistViewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.kw_common_cl_black));
            songlistViewHolder.title.setBackgroundResource(R.drawable.shap_white_speed_selcet);
        } else {
            songlistViewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.text_color));
            songlistViewHolder.title.setBackgroundResource(R.drawable.shap_white_speed);
        }

        //特殊样式（最后一项去除下边间距）
        if (position == getItemCount() - 1) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) songlistViewHolder.title.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            songlistViewHolder.title.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) songlistViewHolder.title.getLayoutParams();
            // Restores the margins saved by the holder, undoing any zeroing from when this view
            // was bound to the last row.
            layoutParams.setMargins(songlistViewHolder.marginLeft, songlistViewHolder.marginTop,
                    songlistViewHolder.marginRight, songlistViewHolder.marginBottom);
            songlistViewHolder.title.setLayoutParams(layoutParams);
        }
    }

    //设置选中位置并更新
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public static class SpeedViewHolder extends BaseViewHolder {
        private TextView title;
        private final int marginLeft;
        private final int marginTop;
        private final int marginRight;
        private final int marginBottom;

        public SpeedViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.tv_title);
            // Captured once here, before any bind changes them, so these are the margins the
            // layout declares.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
            marginLeft = lp.leftMargin;
            marginTop = lp.topMargin;
            marginRight = lp.rightMargin;
            marginBottom = lp.bottomMargin;
        }
    }


}
