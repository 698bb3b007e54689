/*
 * Shows an FM station's programme schedule, one row per programme with its start time and name.
 * The row at selectedPosition is highlighted with bold text and a grey background. addItems
 * appends programmes and rebinds. setSelectedPosition only stores the index, so the highlight
 * changes when rows are next bound.
 */
package cn.zenrevik.kwmusiccar.ui.nowplayingfm;

import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import logging.Logger;
import cn.zenrevik.base.bean.fm.FmProgramData.FmProgram;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import baseadapter.BaseListAdapter;

import java.util.LinkedList;
import java.util.List;

class FmProgramAdapter extends BaseListAdapter {
    private static final String TAG = "a";
    private LinkedList<FmProgram> items = new LinkedList<>();
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called; -1
     * highlights no row.
     */
    private int selectedPosition;

    public FmProgramAdapter() {
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ProgramViewHolder programViewHolder = (ProgramViewHolder) holder;
        programViewHolder.bind(getItem(position), position);
    }

    @Override
    public FmProgram getItem(int position) {
        // LinkedList.get walks the list, so each lookup takes time proportional to the position.
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_fm_program, parent, false);
        return new ProgramViewHolder(itemView);
    }

    /**
     * Appends to whatever is already held instead of replacing it, so two calls show both lists
     * one after the other.
     */
    public void addItems(List<FmProgram> programList) {
        items.addAll(programList);
        Logger.info(TAG, "setBaseQukuItems " + programList.size());
        notifyDataSetChanged();
    }

    /**
     * Not static, so that bind can read the adapter's selectedPosition.
     */
    public class ProgramViewHolder extends BaseViewHolder {
        private final TextView timeText;
        private final TextView nameText;

        public ProgramViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_name);
            timeText = itemView.findViewById(R.id.tv_time);
        }

        public void bind(FmProgram item, int position) {
            timeText.setText(item.getStartTime());
            nameText.setText(item.getName());
            TextPaint tp = timeText.getPaint();
            TextPaint namePaint = nameText.getPaint();
            // Both branches set the bold text and the background explicitly because holders are
            // recycled. Without the else branch, a row that was once selected would keep that
            // styling at another position.
            if (selectedPosition == position) {
                tp.setFakeBoldText(true);
                namePaint.setFakeBoldText(true);
                itemView.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.shape_gray_rectangle));
            } else {
                tp.setFakeBoldText(false);
                namePaint.setFakeBoldText(false);
                itemView.setBackground(null);
            }
        }

    }

    /**
     * Does not notify by itself; it relies on a rebind that follows, such as the one addItems has
     * already requested.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
