/*
 * Shows a play tip inside a root view supplied by the caller. It binds the child views once, fills
 * in the title and music name from a TipInfo, and applies a dark or light theme chosen by darkMode
 * and vertical. Clicks on the play and close children go to the listener as action codes. The
 * theme needs TipInfo, so a setDarkMode call made before the first show only records the flag, and
 * show applies it. A null root leaves every field unset, so show and hide only log afterwards.
 */
package torrolia.tip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import logging.Logger;
import app.playback.state.TipInfo;
import app.skin.SkinManager;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import imageloader.ImageLoader;

public class TorroLiaTipView implements TipView, View.OnClickListener {
	private final String TAG = "TorroLiaTipView";

	private View view;
	private Context context;
	private TipListener listener;
	private boolean darkMode = false;
	private boolean vertical = false;
	private TipInfo info;

	private ImageView iconView;
	private TextView titleView;
	private ImageView closeView;
	private TextView musicNameView;

	/**
	 * When the view is null, the constructor returns before storing the context, darkMode or
	 * vertical, and before binding any children.
	 */
	public TorroLiaTipView(Context ctx, View view, boolean darkMode, boolean vertical) {
		if (view == null)
			return;
		this.context = ctx;
		this.view = view;
		this.darkMode = darkMode;
		this.vertical = vertical;
		bindViews(this.view);
	}

	/**
	 * The layout must contain every one of these ids, or the calls on the looked-up views fail.
	 * Setting the music name as selected is what lets a TextView with marquee ellipsizing scroll.
	 */
	private void bindViews(@NonNull View view) {
		iconView = view.findViewById(R.id.tip_icon);
		titleView = view.findViewById(R.id.tip_title);
		musicNameView = view.findViewById(R.id.tip_music_name);
		musicNameView.setSelected(true);
		TextView startPlay = view.findViewById(R.id.tip_play);
		startPlay.setOnClickListener(this);
		closeView = view.findViewById(R.id.tip_close);
		closeView.setOnClickListener(this);
		// The root is also registered as clickable, but onClick acts only on the close and play
		// ids, so a tap on the body sends no action.
		view.setOnClickListener(this);
	}

	@Override
	public void setDarkMode(boolean darkMode) {
		// Returns early when the value is unchanged, which avoids reloading the icon image and
		// reapplying the colours.
		if (this.darkMode == darkMode)
			return;
		this.darkMode = darkMode;
		this.refreshTheme();
	}

	/**
	 * Needs both the root view and the info from show; before the first show it only logs. The
	 * background drawable depends on vertical, and the icon loads from the dark image URL only
	 * when a context is available.
	 */
	private void applyDarkMode() {
		View v = this.getView();
		TipInfo info = getInfo();
		if (v == null || info == null) {
			Logger.i(TAG, "updateDarkMode mView or info is null !");
			return;
		}
		ViewUtils.setBackgroundResource(this.vertical ? R.drawable.cross_client_play_tip_dark_bg_vertical : R.drawable.cross_client_play_tip_dark_bg, v);
		Context ctx = getContext();
		if (ctx != null) {
			ImageLoader.with(ctx).load(info.getDarkImageUrl()).into(iconView);
		}
		ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), titleView);

		ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.kw_color_white6), musicNameView);
		ViewUtils.setImageResource(R.mipmap.cross_client_tip_close_dark, closeView);
	}

	/**
	 * Mirrors applyDarkMode with the light drawables, light image URL and dark text colours.
	 */
	private void applyLightMode() {
		View v = this.getView();
		TipInfo info = getInfo();
		if (v == null || info == null) {
			Logger.i(TAG, "updateDarkMode mView or info is null !");
			return;
		}
		ViewUtils.setBackgroundResource(this.vertical ? R.drawable.cross_client_play_tip_bg_vertical : R.drawable.cross_client_play_tip_bg, v);
		Context ctx = getContext();
		if (ctx != null) {
			ImageLoader.with(ctx).load(info.getLightImageUrl()).into(this.iconView);
		}
		ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.kw_color_black2), titleView);
		ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.kw_color_black5), musicNameView);
		ViewUtils.setImageResource(R.mipmap.cross_client_tip_close, closeView);
	}

	private void refreshTheme() {
		if (this.darkMode) {
			this.applyDarkMode();
		} else
			this.applyLightMode();
	}

	@Override
	public void setListener(TipListener listener) {
		this.listener = listener;
	}

	@Override
	public void hide() {
		View v = this.getView();
		if (v != null) {
			v.setVisibility(View.GONE);
			Logger.i(TAG, "hideTips success !");
		} else {
			Logger.i(TAG, "hideTips failed !");
		}
	}

	@Override
	public void show(TipInfo info) {
		this.info = info;
		View v = this.getView();
		if (v != null) {
			ViewUtils.setText(info.getTitle(), titleView);
			ViewUtils.setText(info.getMusicName(), musicNameView);
			this.refreshTheme();
			v.setVisibility(View.VISIBLE);
			Logger.i(TAG, "showTips success !");
		} else {
			Logger.i(TAG, "showTips failed !");
		}
	}

	protected Context getContext() {
		return this.context;
	}

	protected TipListener getListener() {
		return this.listener;
	}

	protected TipInfo getInfo() {
		return this.info;
	}

	protected View getView() {
		return this.view;
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {
		TipListener listener = this.getListener();
		if (listener == null) {
			Logger.i(TAG, "onClick listener is null!");
			return;
		}
		int id = v.getId();
		// action codes: 1 = play, 2 = close
		if (id == R.id.tip_close) {
			listener.onTipAction(this, 2);
		} else if (id == R.id.tip_play) {
			listener.onTipAction(this, 1);
		}
	}
}
