/*
 * A titled dialog that shows a vertical list from a BaseListAdapter on a skinned panel. The
 * constructor builds the content view at its size, and onCreate finds the title and list, colors
 * them for night or day mode and attaches the adapter only when it has items. Callers may set the
 * adapter before or after onCreate. The four-argument constructor also registers a mode listener
 * that recolors the title and background and refreshes the list. buildAdapter and findPosition
 * help callers set up a quality list.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import app.adapter.QualityAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import baseadapter.BaseListAdapter;

import app.skin.SkinManager;

import java.util.List;

public class ListDialog extends SkinAwareDialog {

    private String title;
    private TextView titleView;
    private BaseListAdapter adapter;
    private RecyclerView recyclerView;
    protected View contentView;


    public ListDialog(Context context, String dialogTitle) {
        // This constructor passes 0 for both sizes, so it uses the default width and WRAP_CONTENT
        // height.
        super(context, R.style.KwDialog);
        title = dialogTitle;
        applySize(0, 0);
    }

    /**
     * 构造方法
     * @param context Context
     * @param dialogTitle 标题
     * @param width dialog 宽度，不大于 0 时使用默认宽度
     * @param height dialog 高度，不大于 0 时为 WRAP_CONTENT
     */
    public ListDialog(Context context, String dialogTitle, int width, int height) {
        super(context, R.style.KwDialog);
        title = dialogTitle;
        applySize(width, height);
        setListener(themeListener);
    }

    /**
     * On a mode change it recolors the title and swaps the panel background, then refreshes the
     * adapter so its rows rebind with new colors. It is registered only by the four-argument
     * constructor.
     */
    private ModeChangeListener themeListener = new ModeChangeListener() {
        @Override
        public void onModeChanged(boolean isDarkMode) {
            if (isDarkMode) {
                ViewUtils.setTextColor(SkinManager.getInstance().getResources().getColor(R.color.deep_text), titleView);
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shap_black_dialog), contentView);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getResources().getColor(R.color.shallow_text), titleView);
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shap_white_dialog), contentView);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public static QualityAdapter buildAdapter(Context context, List<QualityAdapter.QualityItem> items, int selectedQualityIndex, BaseListAdapter.OnItemClickListener listener) {
        final QualityAdapter qualityAdapter = new QualityAdapter(context);
        qualityAdapter.setSelectedPosition(selectedQualityIndex);
        qualityAdapter.setItems(items);
        qualityAdapter.setOnItemClickListener(listener);
        return qualityAdapter;
    }

    /**
     * Returns the index of the first item whose quality matches. A null list or a missing quality
     * gives 0, so the first item is chosen by default: for qualities 1, 2 and 3, a target of 2
     * gives 1, and a target of 9 gives 0.
     */
    protected int findPosition(List<QualityAdapter.QualityItem> items, int targetQuality) {
        if (items == null) return 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getQuality() == targetQuality) return i;
        }
        return 0;
    }

    /**
     * Before onCreate, recyclerView is still null, so the adapter is only stored and onCreate
     * attaches it. Afterwards it is attached here only when onCreate hid the list for having no
     * items, and the list is shown again.
     */
    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null && recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(this.adapter);
        }
    }

    /**
     * A width of 0 or less falls back to the x420 dimension, and a height of 0 or less becomes
     * WRAP_CONTENT. The content view is created here, in the constructor, so contentView exists
     * before onCreate and before subclass code uses it.
     */
    private void applySize(int width, int height) {
        if(width <= 0) {
            width = getContext().getResources().getDimensionPixelSize(R.dimen.x420);
        }
        if(height <= 0) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        contentView = View.inflate(getContext(), R.layout.dialog_list, null);
        if (SkinManager.getInstance().isNightMode()) {
            contentView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shap_black_dialog));
        } else {
            contentView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shap_white_dialog));
        }
        setContentView(contentView, layoutParams);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = contentView.findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new KwLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        titleView = contentView.findViewById(R.id.tv_title);
        titleView.setText(title);
        SkinManager skin = SkinManager.getInstance();
        if (skin.isNightMode()) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.deep_text));
        } else {
            titleView.setTextColor(getContext().getResources().getColor(R.color.shallow_text));
        }

        // An adapter that is missing or empty at this point leaves the list GONE, which is the
        // state setAdapter looks for to attach a later adapter.
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }
}
