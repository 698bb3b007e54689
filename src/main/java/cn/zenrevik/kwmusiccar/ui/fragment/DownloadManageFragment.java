/*
 * Builds the "my downloads" screen: a title bar and a ViewPager of download lists with an
 * indicator above it. The downloaded-music page is always present, and a second CT download page
 * is added only when the download config enables it. The titles and the child fragments are built
 * from the same config check, so index i of each must refer to the same page. onCreate parses the
 * arguments into initialIndex before onViewCreated builds the pager, and updateLoginState then
 * applies the deep or light colours.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import tabs.IndicatorFactory;
import tabs.IndicatorStyle;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.JsonKeys;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.indicator.KwIndicator;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.FragmentTabAdapter;

import navigation.NavManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.skin.SkinManager;

import app.delegate.ModuleFacade;

import skinview.SkinViewHelper;

/**
 * Desc: 我的下载界面
 */
public class DownloadManageFragment extends BaseKuwoFragment implements View.OnClickListener {

    private KwIndicator indicator;
    private ViewPager viewPager;

    private List<String> titles;
    private IndicatorStyle indicatorStyle;

    /**
     * -1 means no page was requested, so the pager keeps its first page.
     */
    private int initialIndex = -1;

    /**
     * 竖屏设备使用竖版布局
     */
    public DownloadManageFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setTopLayoutId(R.layout.fragment_title_vertical);
            setContentLayoutId(R.layout.fragment_download_vertical);
        } else {
            setTopLayoutId(R.layout.fragment_title);
            setContentLayoutId(R.layout.fragment_download);
        }
    }

    @Override
    public String getPageType() {
        return "AnyMusicList";
    }

    @Override
    protected String getPageName() {
        // The title string is looked up once and cached in pageName.
        if (pageName == null) {
            pageName = getString(R.string.mine_download_manager);
        }
        return pageName;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseParams(savedInstanceState, getArguments());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View playBigLayout = view.findViewById(R.id.layout_play_big);
        // The play-control helper is only set up in landscape, and only when the layout actually
        // contains the big play area.
        if (!DeviceUtils.isVerticalScreen() && playBigLayout != null) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        titles = new ArrayList<>();
        titles.add(getString(R.string.mine_downloaded_music));
        // This check must stay in step with the one in createFragments, since titles and fragments
        // are matched by index.
        if (ModuleFacade.impl.getDownloadConfig().isCtEnabled()) {
            titles.add(getString(R.string.mine_downloaded_ct));
        }
        initViews(view);
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    private void initViews(View view) {
        TextView txtTitle = view.findViewById(R.id.text_title);
        txtTitle.setText(getString(R.string.mine_download_manager));
        ViewUtils.setOnClickListener(this,
                view.findViewById(R.id.iv_search),
                view.findViewById(R.id.tv_icon_back));
        indicator = view.findViewById(R.id.indicator);
        viewPager = view.findViewById(R.id.viewpager);
        // The indicator style is created from the titles list, so titles must be filled before
        // initViews runs.
        indicatorStyle = IndicatorFactory.create(getContext(),titles);
        indicator.setStyle(indicatorStyle);
        indicator.setVisibility(View.VISIBLE);

        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager(), createFragments());
        viewPager.setAdapter(adapter);
        // Keeps every page alive, which is at most two here, so switching tabs never rebuilds a
        // list.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        if (initialIndex != -1) {
            viewPager.setCurrentItem(initialIndex);
        }
        indicator.bindViewPager(viewPager);
        // With only the music page there is nothing to switch between, so the indicator is hidden.
        if (adapter.getCount() <= 1) {
            SkinViewHelper.hide(indicator);
        }
    }

    private List<BaseKuwoFragment> createFragments() {
        List<BaseKuwoFragment> fragments = new ArrayList<>();
        BaseKuwoFragment fragment = new DownloadMusicManageFragment();
        fragments.add(fragment);
        if (ModuleFacade.impl.getDownloadConfig().isCtEnabled()) {
            fragment = new CTDownloadManageFragment();
            fragments.add(fragment);
        }
        // Gives each page arguments carrying its title and a source type of this page's source
        // type plus the title. For example, with CT enabled, fragment 1 (the CT page) gets the CT
        // title.
        for (int i = 0; i < titles.size(); i++) {
            final String tab = titles.get(i);
            Bundle bundle = createArguments(tab, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(tab));
            fragments.get(i).setArguments(bundle);
        }
        return fragments;
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        // A true flag selects the deep background and text colours, false the main background and
        // shallow text.
        if (isLogin) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), getRootView());
        }
        if (indicatorStyle != null) {
            indicatorStyle.setTextColorRes(isLogin ? R.color.deep_text : R.color.shallow_text);
        }

        if (indicatorStyle != null) {
            indicatorStyle.setTextColorRes(!isLogin ? R.color.shallow_text : R.color.deep_text);
        }

        // refresh redraws the indicator so the new text colour shows.
        if (indicator != null) {
            indicator.refresh();
        }
        // The skin hook runs after the default colours are applied, and its result does not stop
        // anything here.
        ModuleFacade.impl.getSkinHook().onSkinChanged(this, isLogin);
    }

    @Override
    protected void parseExtraParams(Bundle savedInstanceState, JSONObject data) {
        super.parseExtraParams(savedInstanceState, data);
        // On a restore the requested index is dropped, so the pager does not jump back to the page
        // from the original arguments.
        if (savedInstanceState != null) {
            initialIndex = -1;
            return;
        }
        initialIndex = StringUtils.parseInt(data.optString(JsonKeys.KEY_INDEX), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The search icon clears the search cache, and the back icon pops the navigation back
        // stack.
        if (id == R.id.iv_search) {
            SearchFragment.clearSearchCache();
        } else if (id == R.id.tv_icon_back) {
            NavManager.popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
