/*
 * Shows a skin picker with three rows, follow-system (mode -1), shallow (0) and deep (1), and
 * applies the chosen mode through SkinManager. When the view is created, initViews finds every row
 * view and routes its clicks here, works out how far to enlarge the selected icon, and builds one
 * SkinOption per row. It then shows the mode held in the static SkinManager.skinModeType, reading
 * the stored value 2 as follow-system. A click resets LyricManager and calls applySkin, which
 * updates the rows and text colours and then hands the mode to SkinManager. EventBus registration
 * starts in onViewCreated and ends in onDestroyView.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;

import event.EventBus;
import app.ui.EventSubscriber;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.skin.SkinManager;

import account.LyricManager;

import cn.zenrevik.base.log.SearchFrom;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.MathUtils;
import cn.zenrevik.base.util.DimenUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.util.ArrayList;
import java.util.List;

public class SkinPickerFragment extends BaseKuwoFragment implements View.OnClickListener, EventSubscriber {
    /**
     * Stays at active unless arguments exist; when they do, a missing "key_from" entry makes this
     * null.
     */
    private SearchFrom fromSource = SearchFrom.active;
    private TextView titleText;

    /**
     * Filled in the order auto, shallow, deep; each entry's index equals the mode value that
     * selects it.
     */
    private List<SkinOption> options = new ArrayList<>();
    private View autoSwitchLayout;
    private View deepSwitchLayout;
    private View shallowSwitchLayout;
    private ImageView autoIcon;
    private ImageView deepIcon;
    private ImageView shallowIcon;
    private TextView deepText;
    private TextView shallowText;
    private TextView autoText;
    private ImageView autoCheck;
    private ImageView deepCheck;
    private ImageView shallowCheck;
    private int itemHeight;

    /**
     * The layout is picked once, at construction, so a later change of orientation does not swap
     * it.
     */
    public SkinPickerFragment() {
        if (DeviceUtils.isVerticalLayout()) {
            setLayoutId(R.layout.fragment_skin_picker_vetical);
        } else {
            setLayoutId(R.layout.fragment_skin_picker);
        }
    }

    private void initViews(View rootView) {
        if (getArguments() != null) {
            fromSource = (SearchFrom) getArguments().getSerializable("key_from");
        }
        titleText = rootView.findViewById(R.id.text_title);
        titleText.setText("换肤");
        autoSwitchLayout = rootView.findViewById(R.id.rl_auto_switch);
        deepSwitchLayout = rootView.findViewById(R.id.rl_deep_switch);
        shallowSwitchLayout = rootView.findViewById(R.id.rl_shallow_switch);
        autoIcon = rootView.findViewById(R.id.iv_auto);
        deepIcon = rootView.findViewById(R.id.iv_deep);
        shallowIcon = rootView.findViewById(R.id.iv_shallow);
        autoText = rootView.findViewById(R.id.tv_auto);
        deepText = rootView.findViewById(R.id.tv_deep);
        shallowText = rootView.findViewById(R.id.tv_shallow);
        autoCheck = rootView.findViewById(R.id.iv_auto_check);
        deepCheck = rootView.findViewById(R.id.iv_deep_check);
        shallowCheck = rootView.findViewById(R.id.iv_shallow_check);
        // A tap on any of a row's four views (row, icon, label or check) selects that row, which
        // is why onClick groups four ids per case.
        ViewUtils.setOnClickListener(this, autoSwitchLayout, deepSwitchLayout, shallowSwitchLayout, autoIcon, deepIcon, shallowIcon, autoText
                , deepText, shallowText, autoCheck, deepCheck, shallowCheck);
        float scaleX = 1.269f;
        boolean V = DeviceUtils.isVerticalLayout();
        float scaleY = 1.275f;
        // Prefers the container's measured width and falls back to the screen width when there is
        // no container or it has not been laid out yet (width 0).
        ViewGroup parent = getContainer();
        int parentContainerWidth = DisplayUtils.getScreenWidth();
        if (parent != null && parent.getWidth() != 0) {
            parentContainerWidth = parent.getWidth();
        }
        // Width of one of three equal columns after two x16 gaps: for example, a 1920 px width
        // with x16 = 16 gives (1920 - 32) / 3 ≈ 629.3.
        float pageAllWidth = (parentContainerWidth - 2 * DimenUtils.getDimension(KwApp.getInstance(), R.dimen.x16)) / 3f;
        // Ratio of the column width to the column less two x50 margins; with x50 = 50 this gives
        // 629.3 / 529.3 ≈ 1.189.
        scaleX = MathUtils.divide(pageAllWidth, pageAllWidth - 2 * DimenUtils.getDimension(KwApp.getInstance(), R.dimen.x50));
        // Ratios above 1.269, or zero or negative ones (when two x50 margins exceed the column),
        // fall back to the fixed 1.269 by 1.275 pair. For example, a 300 px column with x50 = 100
        // gives 3, which is capped. Otherwise the icon scales evenly, with both axes at the ratio.
        if (scaleX > 1.269f || scaleX <= 0) {
            scaleX = 1.269f;
            scaleY = 1.275f;
        } else {
            scaleY = scaleX;
        }
        Logger.info("SkinPickerFragment", "SkinPickerFragment-scaleX:" + scaleX + " scaleY:" + scaleY + " parentContainerWidth:" + parentContainerWidth);
        options.clear();
        // drawableIds[0] is the selected picture and [1] the unselected one; the vertical layout
        // uses its own pair of pictures.
        options.add(new SkinOption(-1, autoIcon, autoText, autoCheck, new int[]{V ? R.drawable.skin_picker_select_selected_auto_ver : R.drawable.skin_picker_select_auto
                , V ? R.drawable.skin_picker_select_auto_ver : R.drawable.skin_picker_unselect_auto}, scaleX, scaleY));
        options.add(new SkinOption(0, shallowIcon, shallowText, shallowCheck, new int[]{V ? R.drawable.skin_picker_select_selected_shallow_ver : R.drawable.skin_picker_select_shallow
                , V ? R.drawable.skin_picker_select_shallow_ver : R.drawable.skin_picker_unselect_shallow}, scaleX, scaleY));
        options.add(new SkinOption(1, deepIcon, deepText, deepCheck, new int[]{V ? R.drawable.skin_picker_select_selected_deep_ver : R.drawable.skin_picker_select_deep
                , V ? R.drawable.skin_picker_select_deep_ver : R.drawable.skin_picker_unselect_deep}, scaleX, scaleY));
        // Mode 2 is the value applySkin stores for follow-system, so it is shown as the auto row.
        applySkin(SkinManager.skinModeType == 2 ? -1 : SkinManager.skinModeType);
    }


    /**
     * 设置选中
     */
    private void updateSelection(int skinModeType) {
        // For -1, 0 or 1 exactly one option is checked; any other value unchecks all three.
        for (SkinOption option : options) {
            option.setChecked(option.index == skinModeType);
        }
    }

    // -1: follow system, 0: shallow, 1: deep
    @SuppressLint("ResourceAsColor")
    private void applySkin(int skinModeType) {
        // The row state is updated first for every value; modes other than -1, 0 and 1 change
        // nothing else.
        updateSelection(skinModeType);
        // Follow-system takes its palette from the system night mode and passes 2, not -1, to
        // applyDeepMode, so skinModeType then reads 2; onClick and initViews both treat 2 as
        // follow-system for this reason.
        if (skinModeType == -1) {
            boolean isNightMode = SkinManager.isSystemNightMode();
            ViewUtils.setTextColor(isNightMode ? SkinManager.getInstance().getColor(R.color.unselect_color_deep)
                            : SkinManager.getInstance().getColor(R.color.unselect_color_shallow)
                    , deepText, shallowText);
            ViewUtils.setTextColor(isNightMode ? SkinManager.getInstance().getColor(R.color.deep_text)
                            : SkinManager.getInstance().getColor(R.color.shallow_text)
                    , autoText);

            ViewUtils.setBackgroundColor(isNightMode ? SkinManager.getInstance().getColor(R.color.deep_background) :
                    SkinManager.getInstance().getColor(R.color.shallow_background), getRootView());
            SkinManager.getInstance().applyDeepMode(isNightMode, 2);
        } else if (skinModeType == 0) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.unselect_color_shallow)
                    , autoText, deepText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text)
                    , shallowText);

            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.shallow_background), getRootView());
            // The boolean chooses the deep palette, and the second argument is stored as the mode
            // (0 here, 1 in the deep branch).
            SkinManager.getInstance().applyDeepMode(false, skinModeType);
        } else if (skinModeType == 1) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.unselect_color_deep)
                    , autoText, shallowText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text)
                    , deepText);
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());
            SkinManager.getInstance().applyDeepMode(true, skinModeType);
        }


    }

    @Override
    public void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);

        // In any mode other than 0 or 1 (follow-system included), isLogin chooses between the deep
        // palette and the shallow one. The check icons are also switched to the matching selector
        // drawables, whereas the 0 and 1 branches ignore isLogin.
        if (SkinManager.skinModeType != 0 && SkinManager.skinModeType != 1) {
            ViewUtils.setTextColor(isLogin ? SkinManager.getInstance().getColor(R.color.unselect_color_deep)
                            : SkinManager.getInstance().getColor(R.color.unselect_color_shallow)
                    , deepText, shallowText);
            ViewUtils.setTextColor(isLogin ? SkinManager.getInstance().getColor(R.color.deep_text)
                            : SkinManager.getInstance().getColor(R.color.shallow_text)
                    , autoText);

            ViewUtils.setBackgroundColor(isLogin ? SkinManager.getInstance().getColor(R.color.deep_background) :
                    SkinManager.getInstance().getColor(R.color.shallow_background), getRootView());

            // The check icons are selectors, so setChecked only toggles their selected state and
            // these drawables supply the look for that state.
            ViewUtils.setImageDrawable(isLogin ? SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_deep_selector)
                    : SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_selector), autoCheck);
            ViewUtils.setImageDrawable(isLogin ? SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_deep_selector)
                    : SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_selector), shallowCheck);
            ViewUtils.setImageDrawable(isLogin ? SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_deep_selector)
                    : SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_selector), deepCheck);
        } else if (SkinManager.skinModeType == 0) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.unselect_color_shallow)
                    , autoText, deepText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text)
                    , shallowText);

            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.shallow_background), getRootView());
            ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_selector), autoCheck);
            ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_selector), shallowCheck);
            ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_selector), deepCheck);
        } else if (SkinManager.skinModeType == 1) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.unselect_color_deep)
                    , autoText, shallowText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text)
                    , deepText);
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());
            ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_deep_selector), autoCheck);
            ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_deep_selector), shallowCheck);
            ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_deep_selector), deepCheck);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_auto_switch:
            case R.id.iv_auto:
            case R.id.tv_auto:
            case R.id.iv_auto_check:
                // Nothing happens if follow-system is already active, whether stored as -1 or 2,
                // so the lyric state is not reset again for nothing.
                if (SkinManager.skinModeType != -1 && SkinManager.skinModeType != 2) {
                    // The lyric state is reset before the new skin is applied, here and in the two
                    // other cases.
                    LyricManager.getInstance().reset();
                    applySkin(-1);
                }
                break;
            case R.id.rl_deep_switch:
            case R.id.iv_deep:
            case R.id.tv_deep:
            case R.id.iv_deep_check:
                // Only a change away from the current mode resets lyrics and reapplies; a repeated
                // tap on the active row does nothing.
                if (SkinManager.skinModeType != 1) {
                    LyricManager.getInstance().reset();
                    applySkin(1);
                }
                break;
            case R.id.rl_shallow_switch:
            case R.id.iv_shallow:
            case R.id.tv_shallow:
            case R.id.iv_shallow_check:
                if (SkinManager.skinModeType != 0) {
                    LyricManager.getInstance().reset();
                    applySkin(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("SkinPickerFragment", " onDestroy ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onViewCreated, so no events are delivered to this
        // fragment once its views are gone.
        EventBus.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseParams(savedInstanceState, getArguments());
        itemHeight = (int) getResources().getDimension(R.dimen.x188);
        // initViews runs before EventBus.register, so the view fields are set before this fragment
        // subscribes to any event.
        initViews(view);
        EventBus.register(this);
    }


    @Override
    public String getPageType() {
        return "Any";
    }


    /**
     * Links one row's icon, label and check to a mode index. On selection it swaps the icon
     * picture and, in the landscape layout, the icon's scale.
     */
    private static class SkinOption {
        public int index;
        public ImageView image;
        public TextView text;
        public ImageView check;
        public int[] drawableIds;
        private final int selectedCheckSize;
        private final int unselectedCheckSize;
        private final float scaleX;
        private final float scaleY;

        public SkinOption(int index, ImageView image, TextView text, ImageView check, int[] drawableIds
                , float scaleX, float scaleY) {
            this.index = index;
            this.image = image;
            this.text = text;
            this.check = check;
            this.drawableIds = drawableIds;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            selectedCheckSize = DimenUtils.getDimensionPixelSize(KwApp.getInstance(), R.dimen.skin_pick_sel_check_size);
            unselectedCheckSize = DimenUtils.getDimensionPixelSize(KwApp.getInstance(), R.dimen.skin_pick_no_sel_check_size);
        }

        /**
         * 设置是否选中
         *
         * @param selected 是否选中
         */
        public void setChecked(boolean selected) {

            if (selected) {
                // 设置打钩
                check.setSelected(true);

                // The vertical layout only swaps the picture; the landscape layout also enlarges
                // the selected icon by the factors from initViews.
                if (DeviceUtils.isVerticalLayout()) {
                    // 更改图片 换选中的
                    image.setImageResource(drawableIds[0]);
                } else {
                    image.setScaleX(scaleX);
                    image.setScaleY(scaleY);
                    // 更改图片 换选中的
                    image.setImageResource(drawableIds[0]);

                }

            } else {
                // 隐藏打钩
                check.setSelected(false);

                // In the landscape layout the scale goes back to 1 so an icon enlarged while
                // selected shrinks when another row is chosen.
                if (DeviceUtils.isVerticalLayout()) {
                    // 更改图片 换未选中的
                    image.setImageResource(drawableIds[1]);
                } else {
                    // 更改图片 换未选中的
                    image.setScaleX(1f);
                    image.setScaleY(1f);
                    image.setImageResource(drawableIds[1]);
                }

            }

        }

    }



}
