/*
 * Controls the first-launch privacy consent dialog through static state shared by the whole
 * process. showPrivacyIfNeeded skips the dialog when skipPrivacy is set or the agreement is
 * already stored. It also skips it for a logged-in user and marks that user as agreed. Otherwise
 * it stores the caller's listener and shows a non-cancelable dialog whose text holds two clickable
 * links to web pages. The agree and disagree buttons write flags to the "appconfig" preferences
 * and then call that listener. The URL getters build the privacy pages with the current night-mode
 * setting.
 */
package cn.zenrevik.kwmusiccar.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import logging.Logger;

import app.delegate.ModuleFacade;

import app.skin.SkinManager;

import cn.zenrevik.base.util.ClickUtils;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import com.zenrevik.h5.util.PrivacyType;

import prefs.PreferenceStore;

import webclient.WebUtils;

public class PrivacyPolicy {
	public static String policyUrl = ModuleFacade.impl.getAgreementUrl();

	public static String userAgreementUrl = ModuleFacade.impl.getPrivacyUrl();

	//跳过隐私屏蔽标记
	private static boolean skipPrivacy = false;

	/**
	 * Set to true when the dialog is shown and back to false on agree or disagree.
	 */
	private static boolean dialogShowing = false;
	/**
	 * A single shared slot: each new show replaces the previous listener, and suppressPolicy
	 * clears it so later button taps notify no one.
	 */
	private static PolicyListener policyListener;

	/**
	 * The flags are written before the listener runs, so a listener that calls isPrivacyAgreed
	 * already sees true. The static field is read once into a local so the null check and the call
	 * use the same value.
	 */
	private static void onAgree(DialogInterface dialog) {
		dialogShowing = false;
		dialog.dismiss();
		markPrivacyAgreed();
		markPrivacyShown();
		PolicyListener listener = policyListener;
		if (listener != null) {
			listener.onAgreed();
		}
	}
	
	private static void dismissAndDisagree(DialogInterface dialog) {
		dialog.dismiss();
		onDisagree();
	}

	/**
	 * Disagreeing still records that the dialog was shown, but not agreed, so showPrivacyIfNeeded
	 * will offer the dialog again next time.
	 */
	private static void onDisagree() {
		markPrivacyShown();
		dialogShowing = false;
		PolicyListener listener = policyListener;
		if (listener != null) {
			listener.onDisagreed();
		}
	}

	/**
	 * Both link names must appear in the content string. If indexOf returned -1, setSpan would get
	 * a negative start and throw. Each span covers only the first occurrence of its name.
	 */
	private static Dialog buildDialog(final Activity activity, final DialogCallback agreeCallback,
									  final DialogCallback disAgreeCallback, boolean showGuide) {
		final String policyName = activity.getString(R.string.app_privacy_policy_kw_policy);
		LinkSpan kwPolicyLinkSpan = new LinkSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				if (ClickUtils.canClick()) {
					DialogUtils.showWebPageDialog(activity, "首次安装隐私政策弹窗", getUserPrivacyUrl(true));
				}
			}
		};

		final String userPrivacyName = activity.getString(R.string.app_privacy_policy_user_privacy);
		LinkSpan userPrivacyLinkSpan = new LinkSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				if (ClickUtils.canClick()) {
					DialogUtils.showWebPageDialog(activity, "首次安装隐私政策弹窗", getPrivacyUrl(true));
				}
			}
		};

		String content = activity.getString(R.string.app_privacy_policy_init_content_prefix);
		content += activity.getString(R.string.app_privacy_policy_init_content, policyName, userPrivacyName);
		if (showGuide) {
			content += "\n" + "点击不同意，则仅使用基础功能。";
		}

		SpannableStringBuilder spannableString = new SpannableStringBuilder(content);

		int pos = content.indexOf(policyName);
		spannableString.setSpan(kwPolicyLinkSpan, pos, pos + policyName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		pos = content.indexOf(userPrivacyName);
		spannableString.setSpan(userPrivacyLinkSpan, pos, pos + userPrivacyName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		Dialog dialog = DialogUtils.showTextButtonsDialog(activity,
				activity.getString(R.string.app_privacy_policy_init_title), spannableString,
				activity.getString(R.string.r_reg_agree), activity.getString(R.string.app_privacy_policy_disagree),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								if (agreeCallback != null) {
									agreeCallback.handle(dialog);
								}

								break;
							case DialogInterface.BUTTON_NEGATIVE:
								if (disAgreeCallback != null) {
									disAgreeCallback.handle(dialog);
								}
								break;
							default:
								break;
						}
					}
				});

		// With both cancel paths off, the dialog closes only through a button, so the listener
		// always gets a callback.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		return dialog;
	}

	public interface PolicyListener {
		void onAgreed();

		void onDisagreed();
	}


	private static boolean bindListenerAndShow(Activity activity, PolicyListener listener, boolean showGuide) {
		policyListener = listener;
		dialogShowing = true;

		return displayDialog(activity);
	}

	/**
	 * The dialog is built before the isFinishing check. A false return means nothing was shown,
	 * and the caller then continues without waiting for the listener.
	 */
	private static boolean displayDialog(Activity activity) {
		Dialog dialog = buildDialog(activity, (DialogInterface dialogInterface) -> onAgree(dialogInterface),
				(DialogInterface dialogInterface) -> dismissAndDisagree(dialogInterface), true);
		if (activity.isFinishing()) {
			return false;
		}
		dialog.show();
		return true;
	}

	/**
	 * A stored login_uid of "0", or no stored value since the default is "0", counts as not logged
	 * in. Logged-in users are recorded as agreed and no dialog appears.
	 */
	private static boolean showPrivacyDialogIfNotLoggedIn(Activity activity, PolicyListener listener, boolean showGuide) {

		boolean isLogined = !"0".equals(PreferenceStore.getString("", "login_uid", "0"));
		if (isLogined) {
			markPrivacyAgreed();

			Logger.info("AppPrivacyPolicy", "showPrivacyDialog return login");
			return false;
		}

		return bindListenerAndShow(activity, listener, showGuide);
	}

	//显示隐私协议
	public static boolean showPrivacyIfNeeded(Activity activity, PolicyListener listener) {

		if (!skipPrivacy && !isPrivacyAgreed()) {
			return showPrivacyDialog(activity, listener);
		}

		Logger.info("AppPrivacyPolicy", "showInitPrivacyIfNeed return");

		return false;
	}

	private static boolean showPrivacyDialog(Activity activity, PolicyListener listener) {

		return showPrivacyDialogIfNotLoggedIn(activity, listener, true);
	}

	public static void setSkipPrivacy(boolean skip) {
		skipPrivacy = skip;
	}

	/**
	 * Sets the skip flag and drops the listener, so neither a new dialog nor a late button tap
	 * reaches the caller. setSkipPrivacy(false) undoes the skip.
	 */
	public static void suppressPolicy() {
		skipPrivacy = true;
		policyListener = null;
	}

	public static boolean isPrivacyAgreed() {
		return PreferenceStore.getBoolean("appconfig", "app_init_privacy_agreed", false);
	}

	public static void markPrivacyShown() {
		PreferenceStore.setBoolean("appconfig", "app_init_privacy_show", true,
				false);
	}

	public static void markPrivacyAgreed() {
		PreferenceStore.setBoolean("appconfig", "app_init_privacy_agreed", true,
				false);
	}

	public static void markLoginPrivacyAgreed() {
		PreferenceStore.setBoolean("appconfig", "app_login_privacy_agreed", true,
				false);
	}

	/**
	 * With isNoTitle true, "&isPopup=1" is appended to the built URL; the dialog links pass true.
	 */
	public static String getPrivacyUrl(boolean isNoTitle) {
		String url = WebUtils.buildPrivacyUrl(PrivacyType.PRIVACY,
				SkinManager.getInstance().isNightMode());
		if (isNoTitle)
			url = url + "&isPopup=1";
		return url;
	}

	public static String getUserPrivacyUrl(boolean isNoTitle) {
		String url = WebUtils.buildPrivacyUrl(PrivacyType.USER_PRIVACY,
				SkinManager.getInstance().isNightMode());
		if (isNoTitle)
			url = url + "&isPopup=1";
		return url;
	}

	public static String getVipPrivacyUrl(boolean isNoTitle) {
		String url = WebUtils.buildPrivacyUrl(PrivacyType.VIP_USER_PRIVACY,
				SkinManager.getInstance().isNightMode());
		if (isNoTitle)
			url = url + "&isPopup=1";
		return url;
	}

	public static String getPolicySummaryUrl(boolean isNoTitle) {
		String url = WebUtils.buildPrivacyUrl(PrivacyType.PRIVACY_POLICY_SUMMARY,
				SkinManager.getInstance().isNightMode());
		if (isNoTitle)
			url = url + "&isPopup=1";
		return url;
	}

	public static String getThirdPartyListUrl(boolean isNoTitle) {
		String url = WebUtils.buildPrivacyUrl(PrivacyType.THIRD_PARTY_INFOS_LIST,
				SkinManager.getInstance().isNightMode());
		if (isNoTitle)
			url = url + "&isPopup=1";
		return url;
	}

	public static String getUserPartyListUrl(boolean isNoTitle) {
		String url = WebUtils.buildPrivacyUrl(PrivacyType.USER_PARTY_INFOS_LIST,
				SkinManager.getInstance().isNightMode());
		if (isNoTitle)
			url = url + "&isPopup=1";
		return url;
	}

	/**
	 * Receives the clicked dialog so the handler can dismiss it itself.
	 */
	interface DialogCallback {
		void handle(DialogInterface dialog);
	}

	/**
	 * Link color without underline. ClickUtils in the click handlers drops rapid repeat taps.
	 */
	private abstract static class LinkSpan extends ClickableSpan {

		@Override
		public void updateDrawState(@NonNull TextPaint ds) {
			ds.setColor(Color.parseColor("#FF598ECD"));
			ds.setUnderlineText(false); // 去掉下划线
		}
	}


}
