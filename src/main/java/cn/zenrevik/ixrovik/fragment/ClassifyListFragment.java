/*
 * Builds a tabbed pager for one book category from the ClassifyBean kept in its arguments, with
 * one IxroVikClassifyListChildDetailFragment tab per sub-category. newInstance stores the bean,
 * the category's position and an optional sub-category id. subs() reads the list back on each call
 * and treats a missing bean or list as no tabs. On first creation the pager opens on the
 * sub-category whose id matches the stored one.
 */
package cn.zenrevik.ixrovik.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import adapterbase.ClassifyPagerAdapter;
import cn.zenrevik.bean.ClassifyBean;
import cn.zenrevik.bean.SubClassifyBean;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.statistics.SourceType;

/**
 * One book category: a tab for each of its sub-categories, with their books.
 */
public class ClassifyListFragment extends ViewPagerTabFragment {
    private static final String KEY_CLASSIFY = "classifyBean";
    private static final String KEY_POSITION = "position";
    private static final String KEY_SUB_ID = "subClassifyId";

    /**
     * subClassifyId is compared as text with each sub-category's int id, so "12" selects the
     * sub-category with id 12.
     */
    public static ClassifyListFragment newInstance(String title, SourceType sourceType, int position,
                                                   ClassifyBean classifyBean, String subClassifyId) {
        ClassifyListFragment fragment = new ClassifyListFragment();
        Bundle args = BaseKuwoFragment.createArguments(title, sourceType);
        args.putSerializable(KEY_CLASSIFY, classifyBean);
        args.putInt(KEY_POSITION, position);
        args.putString(KEY_SUB_ID, subClassifyId);
        fragment.setArguments(args);
        return fragment;
    }

    private List<SubClassifyBean> subs() {
        Bundle args = getArguments();
        ClassifyBean bean = args == null ? null : (ClassifyBean) args.getSerializable(KEY_CLASSIFY);
        return bean == null || bean.subClassifyBeanList == null ? new ArrayList<>() : bean.subClassifyBeanList;
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        final List<SubClassifyBean> subs = subs();
        // The category's position is handed to each tab. It is 0 when there are no arguments.
        final int parentIndex = getArguments() == null ? 0 : getArguments().getInt(KEY_POSITION);
        return new ClassifyPagerAdapter(getChildFragmentManager()) {
            @Override
            public BaseKuwoFragment createFragment(int position) {
                SubClassifyBean sub = subs.get(position);
                String title = SourceType.makeNoEmptyStr(sub.className);
                // Each tab's source type is this fragment's source type with the tab title
                // appended as a child.
                SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title);
                return IxroVikClassifyListChildDetailFragment.newInstance(title, parentIndex, position, sourceType, sub);
            }

            @Override
            public int getCount() {
                return subs.size();
            }
        };
    }

    @Override
    protected CharSequence getPageTitle(int position) {
        // Position must lie within the sub-category list, the same list the adapter counts.
        return subs().get(position).className;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        String subId = getArguments() == null ? null : getArguments().getString(KEY_SUB_ID);
        // Only on first creation, so a fragment rebuilt from saved state is not moved back to the
        // requested tab.
        if (savedInstanceState == null && !TextUtils.isEmpty(subId)) {
            List<SubClassifyBean> subs = subs();
            for (int i = 0; i < subs.size(); i++) {
                // The first matching id wins. If none matches, the pager stays where it started.
                if (subId.equals(String.valueOf(subs.get(i).id))) {
                    pager.setCurrentItem(i);
                    break;
                }
            }
        }
    }
}
