/*
 * Shows a cancelable dialog with a QR image loaded from a bundled drawable and colors that follow
 * the day or night theme. onCreate inflates the layout, looks up the views, starts the image load,
 * wires the close icon and positive area to dismiss, then calls onRefresh so the theme colors are
 * applied once the views exist. onRefresh reads the night-mode flag from SkinManager and swaps the
 * backgrounds and text colors of the container, the text and the negative button.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.skin.SkinManager;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import imageloader.ImageLoader;

import imagerequest.ImageRequest;

public class RecordNumberQrDialog extends KwBaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

	private RelativeLayout background;
	private TextView recordNumberText;
	private TextView negativeButton;
	private ImageView closeButton;
	private View positiveLayout;
	private TextView positiveButton;
	private ImageView qrImage;
	private View coverRestriction;
	private Context context;

	public RecordNumberQrDialog(@NonNull Context context) {
		this(context, R.style.KwDialog);
	}

	public RecordNumberQrDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		// Back-key cancel is allowed from construction; outside-touch cancel starts off here and
		// is switched on in onCreate.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_record_num_qr);
		KwRequestOptions options = ImageLoader.options().size(100).build();
		// Falls back to the application instance when the stored context is null, so the image
		// request always has a context.
		Context context = this.context != null ? this.context : KwApp.getInstance();
		ImageRequest imageRequest = ImageLoader.with(context);
		background = findViewById(R.id.rl_bg);
		recordNumberText = findViewById(R.id.tv_record_number_qr);
		negativeButton = findViewById(R.id.btn_nagetive);
		closeButton = findViewById(R.id.iv_back_close);
		positiveLayout = findViewById(R.id.btn_positive_layout);
		positiveButton = findViewById(R.id.btn_positive);
		qrImage = findViewById(R.id.iv_record_number_qr);
		// The drawable is loaded through the image loader with the size option built above rather
		// than set directly on the view.
		imageRequest
				.load(R.drawable.record_number_qr)
				.apply(options)
				.into(qrImage);
		// Only the close icon and the positive layout get this listener, so onClick only has to
		// handle those two ids.
		ViewUtils.setOnClickListener(this, closeButton, positiveLayout);
		ViewUtils.setText(R.string.dialog_close, positiveButton);
		setOnDismissListener(this);
		setOnShowListener(this);
		// Overrides the false set in the constructor, so once created a touch outside the dialog
		// cancels it.
		setCanceledOnTouchOutside(true);
		coverRestriction = findViewById(R.id.cover_restriction);
		// Runs after every view lookup, because onRefresh writes into background, recordNumberText
		// and negativeButton.
		onRefresh();
	}

	@Override
	public void onShow(DialogInterface dialog) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both ids lead to the same result: the dialog is dismissed.
		if (id == R.id.btn_positive_layout || id == R.id.iv_back_close) {
			dismiss();
		}
	}

	@Override
	public void onRefresh() {
		// Each call re-reads the current mode, so calling it again after a theme switch repaints
		// the dialog.
		if (SkinManager.getInstance().isNightMode()) {
			ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shap_black_dialog), background);
			ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.text_color), recordNumberText);
			ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), negativeButton);
			ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.bg_simple_black_button_left), negativeButton);
		} else {
			ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shap_white_dialog), background);
			ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.black), recordNumberText);
			ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), negativeButton);
			ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.bg_simple_black_button_left_white), negativeButton);
		}
	}
}
