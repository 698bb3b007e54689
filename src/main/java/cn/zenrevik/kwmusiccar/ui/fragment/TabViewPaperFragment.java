/*
 * Serves as a base for pages that show tabs above a ViewPager2. Subclasses supply the pager
 * adapter, set up each tab and react to tab selection. onViewCreated installs the adapter and
 * page-change callback, then links tabs to pages with a TabLayoutMediator and applies colours.
 * onDestroyView unregisters the callback, detaches the mediator and clears the pager. Each page
 * selection also updates the inherited pageIndex.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.skin.SkinManager;

import com.google.android.material.tabs.TabLayoutMediator;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import com.google.android.material.tabs.TabLayout;

public abstract class TabViewPaperFragment extends BaseKuwoFragment {

    protected ViewPager2 viewPager;
    protected TabLayout tabLayout;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private TabLayoutMediator tabMediator;

    public TabViewPaperFragment() {
        setLayoutId(R.layout.fragment_tab_viewpaper);
    }

    /**
     * Called by the mediator once for each pager position to fill in that tab.
     */
    protected abstract void configureTab(@NonNull TabLayout.Tab tab, int position);

    protected abstract void onPageSelectedTab(TabLayout tabLayout, int position);

    protected abstract FragmentStateAdapter createAdapter();

    protected boolean isSmoothScrollEnabled() {
        return true;
    }

    private void initTabMediator() {
        tabMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                TabViewPaperFragment.this.configureTab(tab, position);
            }
        });
        // attach needs the pager to have an adapter already, so initViewPager runs before this
        // method in onViewCreated.
        tabMediator.attach();
    }

    private void initViewPager() {
        FragmentStateAdapter pagerAdapter = createAdapter();
        // If the subclass returns null, the pager is left without an adapter.
        if (pagerAdapter != null)
            viewPager.setAdapter(pagerAdapter);
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // pageIndex is updated before the subclass is told, so onPageSelectedTab already
                // sees the new index.
                pageIndex = position;
                TabViewPaperFragment.this.onPageSelectedTab(tabLayout, position);
            }
        };
        // Turns off the pager's own saved-state handling, so it does not restore its previous
        // state when recreated.
        viewPager.setSaveEnabled(false);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        if (isLogin) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), getRootView());
        }
        // The background is always applied, but tab text colours need both the tab layout and a
        // context. Calls made before the view exists stop here.
        if (tabLayout == null) return;
        Context context = getContext();
        if (context == null) return;
        // true selects sound_effect_tab_selector and false selects its light variant.
        int colorId = isLogin ? R.color.sound_effect_tab_selector : R.color.sound_effect_tab_selector_light;
        for (int i = 0, count = tabLayout.getTabCount(); i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Only tabs whose custom view is a TextView are recoloured, and other tabs are
            // skipped.
            View view = tab == null ? null : tab.getCustomView();
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ContextCompat.getColorStateList(context, colorId));
            }
        }
    }

    private void releaseTabMediator() {
        if (tabMediator != null) {
            tabMediator.detach();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pageChangeCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        releaseTabMediator();
        if (viewPager != null) {
            // Removing the adapter and clearing the field leaves the destroyed view with no
            // reference to the pager's pages.
            viewPager.setAdapter(null);
            viewPager = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.content_root);
        view.findViewById(R.id.tv_icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button navigates up through the Navigation controller found from the
                // clicked view.
                Navigation.findNavController(view).navigateUp();
            }
        });
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        initViewPager();
        initTabMediator();
        // Applies background and tab colours using the skin's night-mode flag.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }
}
