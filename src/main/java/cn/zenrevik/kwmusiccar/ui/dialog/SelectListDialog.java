/*
 * Builds a single-choice list dialog: the constructor inflates a fixed-size content view, wraps
 * each name in a SelectItem and hands that list to a SelectListAdapter. Tapping a row selects it
 * and clears every other row, or clears it if it was already selected, keeping selectedIndex in
 * step with the flags. The confirm button reports selectedIndex to the callback and dismisses the
 * dialog only when a row is selected. A ModeChangeListener registered through setListener repaints
 * the background and rebinds the rows when the theme changes.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.skin.SkinManager;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectListDialog extends SkinAwareDialog {

	private OnItemSelectedListener callback;
	private View contentView;
	private TextView addButton;
	private RecyclerView listView;

	private SelectListAdapter adapter;

	private List<SelectItem> items;

	private List<String> names;

	/**
	 * -1 means no row is selected; otherwise it is the position of the one selected item.
	 */
	private int selectedIndex = -1;

	public SelectListDialog(Context context, String buttonText, List<String> names, OnItemSelectedListener callback) {
		super(context);
		this.callback = callback;
		this.names = names;
		initView(buttonText);
		// themeListener is a field initializer, so it is already assigned when the constructor
		// body reaches this line.
		setListener(themeListener);
	}

	private ModeChangeListener themeListener = new ModeChangeListener() {

		@Override
		public void onModeChanged(boolean isDarkmode) {
			if (isDarkmode) {
				ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shap_black_dialog), contentView);
			} else {
				ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shap_white_dialog), contentView);
			}
			// Rebinding lets the adapter pick the new text color for each row.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	};

	private void initItems() {
		// For null or empty names items stays null, and initList then leaves the adapter with its
		// empty list.
		if (names != null && names.size() > 0) {
			items = new ArrayList<>();
			for (String name : names) {
				SelectItem item = new SelectItem(name);
				items.add(item);
			}
		}
	}

	private void initList() {
		listView.setLayoutManager(new KwLinearLayoutManager(getContext(), LinearLayout.VERTICAL, false));
		adapter = new SelectListAdapter(getContext());
		adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseListAdapter adapter, int position) {
				// Example with rows A, B, C and B selected: tapping C clears B, selects C and sets
				// index 2; tapping C again clears it and sets -1.
				if (!items.get(position).isSelected()) {
					for (SelectItem i : items) {
						i.setSelected(false);
					}
					items.get(position).setSelected(true);
					selectedIndex = position;
				} else {
					items.get(position).setSelected(false);
					selectedIndex = -1;
				}
				SelectListDialog.this.adapter.notifyDataSetChanged();
			}
		});
		listView.setAdapter(adapter);
		// Items are built after the adapter is attached; the null check covers an empty names
		// list.
		initItems();
		if (items != null) {
			adapter.setItems(items);
		}
	}

	private void initView(String buttonText) {
		Context ctx = getContext();
		contentView = View.inflate(ctx, R.layout.dialog_select_list, null);
		if (SkinManager.getInstance().isNightMode()){
			contentView.setBackground(getContext().getDrawable(R.drawable.shap_black_dialog));
		} else {
			contentView.setBackground(getContext().getDrawable(R.drawable.shap_white_dialog));
		}
		// A transparent window background leaves only the content view's own drawable visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The dialog size comes from dimension resources and is passed to setContentView as fixed
		// layout params.
		int width = ctx.getResources().getDimensionPixelSize(R.dimen.x500);
		int height = ctx.getResources().getDimensionPixelSize(R.dimen.y500);
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(width, height);
		setContentView(contentView, params);
		addButton = contentView.findViewById(R.id.btn_add);
		// String concatenation turns a null buttonText into the text "null" instead of throwing.
		addButton.setText("" + buttonText);
		addButton.setSelected(true);
		listView = contentView.findViewById(R.id.addList);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback or no selection the tap does nothing and the dialog stays open.
				if (callback != null && selectedIndex != -1) {
					callback.onItemSelected(selectedIndex);
					dismiss();
				}
			}
		});
		initList();
	}

	public interface OnItemSelectedListener {
		void onItemSelected(int index);
	}

	public class SelectItem {
		private String text;
		private boolean selected;

		public SelectItem(String name) {
			text = name;
		}

		public String getText() {
			return text;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

}
