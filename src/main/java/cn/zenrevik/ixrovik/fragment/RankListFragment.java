/*
 * Builds a tabbed pager for the rank tag stored under "tsTagInfo", with one
 * TSRankListChildDetailFragment tab per child tag. Each tab receives both the parent tag and its
 * own child tag. A missing tag or child list gives no tabs. On first creation, and only when this
 * fragment's "index" equals "selectIndex", the pager moves to the tab given by "selectTabId".
 */
package cn.zenrevik.ixrovik.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import adapterbase.ClassifyPagerAdapter;
import cn.zenrevik.bean.TSChildTagListInfo;
import cn.zenrevik.bean.TSTagInfo;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.statistics.SourceType;

/**
 * One rank tag: a tab for each of its rank lists (child tags), with their books. The tag that was
 * asked for opens on the requested list.
 */
public class RankListFragment extends ViewPagerTabFragment {

    private TSTagInfo tag() {
        return getArguments() == null ? null : (TSTagInfo) getArguments().getSerializable("tsTagInfo");
    }

    private List<TSChildTagListInfo> children() {
        TSTagInfo tag = tag();
        // Read again on every call, so getPageTitle and the adapter see the same list as long as
        // the arguments do not change.
        return tag == null || tag.getChildTagListInfos() == null ? new ArrayList<>() : tag.getChildTagListInfos();
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        final TSTagInfo tag = tag();
        final List<TSChildTagListInfo> children = children();
        return new ClassifyPagerAdapter(getChildFragmentManager()) {
            @Override
            public BaseKuwoFragment createFragment(int position) {
                TSChildTagListInfo child = children.get(position);
                String title = SourceType.makeNoEmptyStr(child.getName());
                // The tab's source type is this fragment's source type with the tab title appended
                // as a child.
                Bundle args = createArguments(title, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title));
                args.putSerializable("tsTagInfo", tag);
                args.putSerializable("tSChildTagListInfo", child);
                TSRankListChildDetailFragment fragment = new TSRankListChildDetailFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return children.size();
            }
        };
    }

    @Override
    protected CharSequence getPageTitle(int position) {
        return children().get(position).getName();
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        Bundle args = getArguments();
        // getInt gives 0 for an absent key, so when neither "index" nor "selectIndex" is set the
        // check passes.
        if (savedInstanceState == null && args != null && args.getInt("index") == args.getInt("selectIndex")) {
            int selected = args.getInt("selectTabId");
            // selectTabId is used as a tab position: with 4 child tags, 2 opens the third tab,
            // while 0 or any value of 4 and above leaves the pager as it is.
            if (selected > 0 && selected < children().size()) {
                pager.setCurrentItem(selected);
            }
        }
    }
}
