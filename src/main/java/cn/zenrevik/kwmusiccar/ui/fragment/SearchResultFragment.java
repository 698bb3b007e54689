package cn.zenrevik.kwmusiccar.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.delegate.ModuleFacade;
import app.skin.SkinManager;
import baseadapter.FragmentTabAdapter;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.JsonKeys;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.indicator.KwIndicator;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;
import tabs.IndicatorFactory;

/**
 * The results of one search, a tab for each kind: songs, artists, albums, song lists, MVs and, where
 * books are offered, books. Every tab gets this page's arguments (the keyword as "key", the autoplay flags
 * and where the search came from) with its own name and source path; the tab at the argument
 * JsonKeys.SEARCH_INDEX opens first.
 */
public class SearchResultFragment extends BaseKuwoFragment {

    private final List<String> titles = new ArrayList<>();
    private final List<BaseKuwoFragment> pages = new ArrayList<>();
    private KwIndicator indicator;
    private ViewPager viewPager;

    public SearchResultFragment() {
        setLayoutId(DeviceUtils.isVerticalScreen() ? R.layout.fragment_download_vertical : R.layout.fragment_download);
    }

    private void addPage(String title, BaseKuwoFragment page) {
        Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        args.putAll(BaseKuwoFragment.createArguments(title,
                SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title)));
        page.setArguments(args);
        titles.add(title);
        pages.add(page);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titles.clear();
        pages.clear();
        addPage(getString(R.string.single), new SearchMusicResultFragment());
        addPage(getString(R.string.singer), new SearchArtistResultFragment());
        addPage(getString(R.string.album), new SearchAlbumResultFragment());
        addPage(getString(R.string.songlist), new LocalSongListResultFragment());
        addPage("MV", new SearchMVResultFragment());
        if (ModuleFacade.impl.getBookConfig().isEnabled()) {
            addPage(getString(R.string.book_collect), new SearchBookResultFragment());
        }

        indicator = view.findViewById(R.id.indicator);
        viewPager = view.findViewById(R.id.viewpager);
        indicator.setStyle(DeviceUtils.isVerticalScreen()
                ? IndicatorFactory.createVertical(getContext(), titles)
                : IndicatorFactory.createHorizontal(getContext(), titles));
        indicator.setVisibility(View.VISIBLE);
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(adapter.getCount());
        indicator.bindViewPager(viewPager);
        // A restored pager keeps its own page; an index outside the tabs opens the first one.
        int index = getArguments() == null ? -1 : getArguments().getInt(JsonKeys.SEARCH_INDEX, -1);
        if (savedInstanceState == null && index >= 0 && index < pages.size()) {
            viewPager.setCurrentItem(index);
        }
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    @Override
    protected void updateLoginState(boolean isNight) {
        super.updateLoginState(isNight);
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(isNight ? R.color.deep_background
                : R.color.main_background_color), getRootView());
        if (indicator != null) {
            indicator.refreshColors();
        }
    }

    /** The page type of the tab shown, so that SearchFragment reports the kind of result seen. */
    @Override
    public String getPageType() {
        if (viewPager != null && viewPager.getCurrentItem() < pages.size()) {
            return pages.get(viewPager.getCurrentItem()).getPageType();
        }
        return "Search";
    }
}
