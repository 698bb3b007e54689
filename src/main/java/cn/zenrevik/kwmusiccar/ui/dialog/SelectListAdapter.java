/*
 * Binds a list of SelectListDialog.SelectItem entries to rows that show the item text, copy its
 * selected flag onto the text and the state icon, and pick a text color from the current night
 * mode. setItems replaces the backing list by reference and redraws every row; the dialog changes
 * the selection flags, and this adapter only reads them at bind time.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.skin.SkinManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectListAdapter extends BaseListAdapter {
	/**
	 * Starts as an empty list, so getItemCount is 0 until setItems is called.
	 */
	private List<SelectListDialog.SelectItem> items = new ArrayList<>();

	private Context context;

	public SelectListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		ItemViewHolder viewHolder = (ItemViewHolder) holder;
		SelectListDialog.SelectItem item = items.get(position);
		viewHolder.name.setText(item.getText());
		// Both branches set the flag explicitly because a recycled holder still carries the state
		// of the row it showed before.
		if (item.isSelected()){
			viewHolder.name.setSelected(true);
			viewHolder.icon.setSelected(true);
		} else {
			viewHolder.name.setSelected(false);
			viewHolder.icon.setSelected(false);
		}
		// The color is chosen on every bind, so notifyDataSetChanged after a theme change is
		// enough to recolor the rows.
		if (SkinManager.getInstance().isNightMode()){
			viewHolder.name.setTextColor(context.getResources().getColor(R.color.deep_text));
		} else {
			viewHolder.name.setTextColor(context.getResources().getColor(R.color.shallow_text));
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with no parent.
		return new ItemViewHolder(View.inflate(context, R.layout.item_add_music_list_dialog, null));
	}

	public void setItems(List<SelectListDialog.SelectItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public static class ItemViewHolder extends BaseViewHolder {

		private TextView name;
		private ImageView icon;

		public ItemViewHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.list_name);
			icon = itemView.findViewById(R.id.iv_select_state);
		}

	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
}
