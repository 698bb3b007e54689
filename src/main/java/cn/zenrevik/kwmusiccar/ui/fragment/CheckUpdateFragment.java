package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.WebJumpUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.FeatureUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.NetworkStatus;
import cn.zenrevik.base.util.ClickUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.PrivacyPolicy;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.util.PreferenceUtil;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.upgrade.widget.AppVersionCheckViewWidget;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import app.feedback.FeedbackDialog;
import app.feedback.SimplePromptDialog;

import app.activity.ActivityLifecycleHub;

import account.PlayerManager;

import app.delegate.ModuleFacade;

import app.skin.SkinManager;

import app.activity.ToastUtil;

/**
 * 关于我们fragment
 */
public class CheckUpdateFragment extends BaseKuwoFragment {

    private TextView recordNumberView;
    private TextView recordNumberMoreView;
    private TextView versionView;
    private TextView contentView;
    private TextView qqView;
    private TextView internalVersionView;
    private TextView channelView;
    private TextView userInfoView;
    private TextView userInfoMoreView;
    private TextView otherInfoView;
    private TextView otherInfoMoreView;
    private TextView privacyPolicyView;
    private TextView privacyPolicyMoreView;
    private TextView servicePolicyView;
    private TextView servicePolicyMoreView;
    private TextView userPolicyView;
    private TextView userPolicyMoreView;
    private TextView feedbackLogView;
    private TextView policyView;
    private TextView policyMoreView;
    private TextView titleView;
    /**
     * Counts taps on the version text; it lives on the fragment instance and is not reset in
     * onDestroyView, so it carries over when only the view is recreated.
     */
    private int easterEggCount = 0;

    public CheckUpdateFragment() {
        setTopLayoutId(R.layout.fragment_title_noaction);
        // Portrait and landscape each get their own content layout, while the title bar layout is
        // the same for both.
        if (DeviceUtils.isVerticalScreen()) {
            setContentLayoutId(R.layout.fragment_check_update);
        } else {
            setContentLayoutId(R.layout.fragment_check_update_h);
        }
    }

    private void openUrl(String privacyUrl, boolean isLightMode) {
        Activity activity = getActivity();
        // Skips the jump when no live activity exists to host the dialog or web page, logging the
        // reason instead.
        if (activity == null || activity.isFinishing()) {
            Logger.d("CheckUpdateFragment", "jump to url but activity is null or is finishing");
            return;
        }
        // Light mode shows the page in a web dialog; otherwise a web activity is started and its
        // intent is filled by putFeedbackExtras.
        if (isLightMode) {
            DialogUtils.showWebDialog(activity, null, privacyUrl);
        } else {
            WebJumpUtils.startWebActivity(activity, intent -> putFeedbackExtras(privacyUrl, intent));
        }
    }

    private static void putFeedbackExtras(String url, Intent intent) {
        // These extras tell the web activity which URL to load, that a title bar should be shown,
        // and what fixed title to show in it.
        intent.putExtra("key_url", url);
        intent.putExtra("key_show_title", true);
        intent.putExtra("key_title", "备案管理系统");
    }

    @Override
    public String getPageType() {
        return "Any";
    }


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parameters are read from both the saved state and the arguments in onCreate, before any
        // view exists.
        parseParams(savedInstanceState, getArguments());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView backView = view.findViewById(R.id.tv_icon_back);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.icon_top_color_deep),backView);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back pops this destination off the navigation stack of the controller that
                    // owns the clicked view.
                    Navigation.findNavController(v).navigateUp();
                }
            });

        }
        // The update widget keeps whatever visibility the layout gives it unless updates are
        // enabled, in which case it is shown and skinned.
        if (PreferenceUtil.INSTANCE.isUpdateEnabled()) {
            AppVersionCheckViewWidget appVersionCheckViewWidget = view.findViewById(R.id.check_update);
            appVersionCheckViewWidget.setVisibility(View.VISIBLE);
            appVersionCheckViewWidget.setBackground(SkinManager.getInstance().getDrawable(R.drawable.btn_batch_operation_add_selector));
            appVersionCheckViewWidget.setMessageColor(SkinManager.getInstance().getColor(R.color.version_text_color));
        }
        recordNumberView = view.findViewById(R.id.tv_record_number);
        recordNumberMoreView = view.findViewById(R.id.tv_record_number_more);
        contentView = view.findViewById(R.id.tv_content);
        qqView = view.findViewById(R.id.tv_qq);
        versionView = view.findViewById(R.id.version);
        internalVersionView = view.findViewById(R.id.internal_version);
        channelView = view.findViewById(R.id.channel);

        userInfoView = view.findViewById(R.id.tv_user_info);
        userInfoMoreView = view.findViewById(R.id.tv_user_info_more);
        otherInfoView = view.findViewById(R.id.tv_other_info);
        otherInfoMoreView = view.findViewById(R.id.tv_other_info_more);
        privacyPolicyView = view.findViewById(R.id.tv_privacy_policy);
        privacyPolicyMoreView = view.findViewById(R.id.tv_privacy_policy_more);
        servicePolicyView = view.findViewById(R.id.tv_service_policy);
        servicePolicyMoreView = view.findViewById(R.id.tv_service_policy_more);
        userPolicyView = view.findViewById(R.id.tv_user_policy);
        userPolicyMoreView = view.findViewById(R.id.tv_user_policy_more);
        feedbackLogView = view.findViewById(R.id.feed_back_log);
        policyView = view.findViewById(R.id.tv_policy);
        policyMoreView = view.findViewById(R.id.tv_policy_more);
        // Must follow every findViewById above, since it writes text to these views and attaches
        // listeners to them.
        fillVersionInfo();
        titleView = view.findViewById(R.id.text_title);
        titleView.setText("关于我们");
        // Applies day or night colors once all views, including the title, are bound.
        updateLoginState(SkinManager.getInstance().isNightMode());
        // Logs the display information joined with "~" so that screen details show up in the app
        // log.
        Logger.log("CheckUpdateFragment", "分辨率信息:" + StringUtils.join(ActivityLifecycleHub.getInstance().getDisplayInfo(), "~"));
    }

    @Override
    protected boolean shouldShowNavBar() {
        return false;
    }

    @Override
    protected boolean isFreeMode() {
        return false;
    }

    private void fillVersionInfo() {
        // Converts the build date string to epoch milliseconds for the internal version suffix;
        // the format sets no time zone, so the number depends on the device default, and -1 marks
        // that parsing did not succeed.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long time = -1L;
        try {
            time = dateFormat.parse("2026-03-16").getTime();
        } catch (Exception e) {
            // the raw date is shown when it can't be parsed
        }
        String build = "内部版本号：74321_" + "2026-03-16";
        if (time != -1) {
            build = "内部版本号：74321_" + time;
        }
        ViewUtils.setText(build, internalVersionView);
        ViewUtils.setText("渠道号：C_APK_guanwang", channelView);
        ViewUtils.setText("示例播放器-V7.4.3.21", versionView);
        ViewUtils.setText("版权所有：示例工作室", contentView);

        // The name row is shown only when the user name is non-empty; otherwise it is hidden
        // entirely.
        String userName = PlayerManager.getInstance().getUserInfo().getName();
        if (TextUtils.isEmpty(userName)) {
            ViewUtils.setVisibility(View.GONE, qqView);
        } else {
            ViewUtils.setVisibility(View.VISIBLE, qqView);
            ViewUtils.setText(userName, qqView);
        }
        ViewUtils.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early whenever ClickUtils.canClick() reports false, so that tap does not
                // open the dialog.
                if (!ClickUtils.canClick()) return;
                Activity activity = getActivity();
                // Also rejects finishing and destroyed activities, since a dialog needs a live
                // window to attach to.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
                DialogUtils.showRecordNumberDialog(activity);
            }
        }, recordNumberView, recordNumberMoreView);
        ViewUtils.bindClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each policy row pair shares one listener and opens its URL with light mode on,
                // so the page appears in a web dialog.
                openUrl(PrivacyPolicy.getUserPartyListUrl(true), true);
            }
        }, userInfoMoreView, userInfoView);

        ViewUtils.bindClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(PrivacyPolicy.getThirdPartyListUrl(true), true);
            }
        }, otherInfoMoreView, otherInfoView);


        ViewUtils.bindClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(PrivacyPolicy.getPolicySummaryUrl(true), true);
            }
        }, policyView, policyMoreView);


        ViewUtils.bindClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(PrivacyPolicy.getPrivacyUrl(true), true);
            }
        }, privacyPolicyView, privacyPolicyMoreView);


        ViewUtils.bindClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(PrivacyPolicy.getVipPrivacyUrl(true), true);
            }
        }, servicePolicyView, servicePolicyMoreView);


        ViewUtils.bindClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(PrivacyPolicy.getUserPrivacyUrl(true), true);
            }
        }, userPolicyView, userPolicyMoreView);

        // The log row is shown and made clickable only when log upload is enabled; otherwise it
        // keeps the visibility set by the layout.
        if (FeatureUtils.isLogUploadEnabled()) {
            feedbackLogView.setVisibility(View.VISIBLE);
            feedbackLogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) showLogUploadDialog(activity);
                }
            });
        }

        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hidden entry after repeated taps on the version text
                if (easterEggCount >= 7) {
                    ChargeUtils.triggerEasterEgg();
                    easterEggCount = 0;
                } else {
                    easterEggCount++;
                }
            }
        });

    }

    private void showUpdateDialog(Context context, boolean isAutoUpload) {
        // A null context returns quietly, without showing any toast or dialog.
        if (context == null) {
            return;
        }
        // Without a connection only a toast appears; otherwise a FeedbackDialog opens with the
        // given auto-upload flag.
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show("网络异常，请检查网络或wifi设置");
        } else {
            FeedbackDialog feedbackDialog = new FeedbackDialog(context);
            feedbackDialog.setAutoUpload(isAutoUpload);
            feedbackDialog.show();
        }
    }

    private void showLogUploadDialog(Context context) {
        if (context == null) {
            return;
        }
        SimplePromptDialog simplePromptDialog = new SimplePromptDialog(context);
        simplePromptDialog.setMessage("为了帮助您更好地解决问题，我们需要您上传APP日志。");
        // For network types 4 and 8 the prompt is skipped and feedback opens with auto upload off;
        // for any other type the user's choice decides, with positive turning auto upload on and
        // negative leaving it off.
        if (NetworkStatus.getType() == 4 || NetworkStatus.getType() == 8) {
            showUpdateDialog(context, false);
        } else {
            simplePromptDialog.setCallback(new SimplePromptDialog.PromptCallback() {
                @Override
                public void onPositive(Dialog dialog) {
                    showUpdateDialog(context, true);
                }

                @Override
                public void onNegative(Dialog dialog) {
                    showUpdateDialog(context, false);
                }
            });
            simplePromptDialog.show();
        }

    }


    @Override
    protected void updateLoginState(boolean deep) {
        // The generic skin is applied first, and the explicit text colors below are set after it
        // on the version and detail views.
        ModuleFacade.impl.getSkinApplier().apply(this, deep);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(deep ? R.color.white : R.color.black), versionView);
        // Every secondary text view shares one color, picked by the deep flag, so a view added to
        // this page must be listed here to follow the mode.
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                        deep ? R.color.white50 : R.color.kw_color_black_alpha50), internalVersionView, channelView,
                contentView, qqView, recordNumberView, recordNumberMoreView, userInfoView, userInfoMoreView, otherInfoView,
                otherInfoMoreView, privacyPolicyView, privacyPolicyMoreView, servicePolicyView, servicePolicyMoreView,
                userPolicyView,
                userPolicyMoreView, policyView, policyMoreView);

        // The root background uses the same deep or main background choice as the text colors
        // above.
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(deep ? R.color.deep_background : R.color.main_background_color), getRootView());
        // The base class handling runs last, after this page has set its own colors.
        super.updateLoginState(deep);
    }
}
