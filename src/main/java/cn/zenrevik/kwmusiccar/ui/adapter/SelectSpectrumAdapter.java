/*
 * Lists the spectrum styles fetched from the server as centred text rows and highlights the one
 * whose index SpectrumUtils reports as selected. The constructor reads that index and starts the
 * request. When the request succeeds, the list is replaced, each item's selected flag is set, and
 * the rows are redrawn. The selected row is bold at full opacity, the others are regular at 60%.
 */
package cn.zenrevik.kwmusiccar.ui.adapter;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.skin.SkinManager;
import baseadapter.BaseListAdapter;
import cn.zenrevik.base.http.ServerCall;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.ui.spectrum.SpectrumUtils;
import parser.JsonBeans;
import parser.ParserFactory;
import vision.SpectrumItem;

/**
 * The spectrum styles of the playing page's popup, as the server lists them, a row each with its
 * title; the style at SpectrumUtils' selected index is marked (bold, full colour).
 */
public class SelectSpectrumAdapter extends BaseListAdapter {

    private final List<SpectrumItem> items = new ArrayList<>();
    /**
     * A copy of SpectrumUtils' index; it changes only here and in refreshSelected.
     */
    private int selectedIndex;

    public SelectSpectrumAdapter(Fragment fragment) {
        super(fragment);
        // The index is read before the request so rows bound later already know which one is
        // selected.
        selectedIndex = SpectrumUtils.getSelectedIndex();
        ServerCall.get("/api/music/spectrums", Collections.<String, Object>emptyMap(),
                ParserFactory.forData(data -> JsonBeans.list(SpectrumItem.class, data)), result -> {
                    // A failed request or null data leaves the list as it was, which is empty on
                    // first load.
                    if (result.isOk() && result.getData() != null) {
                        // The old entries are replaced outright, so repeated answers cannot pile
                        // up duplicates.
                        items.clear();
                        items.addAll(result.getData());
                        // Flags are set before the redraw so the new rows start out marked
                        // correctly.
                        refreshSelected();
                        notifyDataSetChanged();
                    }
                });
    }

    /** Marks the style at the selected index again, after a new one was chosen. */
    public void refreshSelected() {
        // This updates only the flags and the copied index; rows change on screen at their next
        // bind.
        selectedIndex = SpectrumUtils.getSelectedIndex();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == selectedIndex);
        }
    }

    @Override
    public SpectrumItem getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setGravity(Gravity.CENTER);
        // The x20 dimension pads all four sides equally.
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.x20);
        row.setPadding(padding, padding, padding, padding);
        // The row is as wide as its text and as tall as the list.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new BaseViewHolder(row);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView row = (TextView) holder.itemView;
        row.setText(items.get(position).getName());
        // Highlighting follows the copied index, compared with the row's position.
        boolean selected = position == selectedIndex;
        row.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Text colour follows night mode only; the selected row differs by typeface and by alpha,
        // 1 against 0.6.
        row.setTextColor(SkinManager.getInstance().getColor(
                SkinManager.getInstance().isNightMode() ? R.color.white_default : R.color.black_default));
        row.setAlpha(selected ? 1f : 0.6f);
    }
}
