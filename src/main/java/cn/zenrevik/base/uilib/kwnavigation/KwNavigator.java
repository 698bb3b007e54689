package cn.zenrevik.base.uilib.kwnavigation;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each page of the app as a fragment in the host's container. A new page is added over the
 * one before, which is hidden and kept with its state; going back removes the pages above and shows
 * the one below again. Each page fragment is tagged with its class name after the last dot, which
 * is how NavManager finds it.
 */
@Navigator.Name("kw_fragment")
public class KwNavigator extends Navigator<KwNavigator.KwDestination> {

    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;

    public KwNavigator(Context context, FragmentManager fragmentManager, int containerId) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /** A page: the fragment class that shows it. */
    public static class KwDestination extends FragmentNavigator.Destination {

        public KwDestination(Navigator<? extends FragmentNavigator.Destination> navigator) {
            super(navigator);
        }

        public KwDestination setFragmentClassName(String className) {
            setClassName(className);
            return this;
        }
    }

    static String tagOf(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    @Override
    public KwDestination createDestination() {
        return new KwDestination(this);
    }

    /** The page fragments in this navigator's container, the lowest first. */
    private List<Fragment> pageFragments() {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment f : fragmentManager.getFragments()) {
            if (f.getId() == containerId) {
                pages.add(f);
            }
        }
        return pages;
    }

    @Override
    public NavDestination navigate(KwDestination destination, Bundle args, NavOptions navOptions, Navigator.Extras extras) {
        if (fragmentManager.isStateSaved()) {
            return null;
        }
        String tag = tagOf(destination.getClassName());
        List<Fragment> pages = pageFragments();
        Fragment top = pages.isEmpty() ? null : pages.get(pages.size() - 1);
        if (navOptions != null && navOptions.shouldLaunchSingleTop() && top != null && tag.equals(top.getTag())) {
            return destination;
        }
        Fragment fragment = fragmentManager.getFragmentFactory()
                .instantiate(context.getClassLoader(), destination.getClassName());
        fragment.setArguments(args);
        FragmentTransaction tx = fragmentManager.beginTransaction().setReorderingAllowed(true);
        if (top != null) {
            tx.hide(top);
        }
        tx.add(containerId, fragment, tag);
        tx.setPrimaryNavigationFragment(fragment);
        tx.commit();
        return destination;
    }

    @Override
    public void popBackStack(NavBackStackEntry popUpTo, boolean savedState) {
        if (fragmentManager.isStateSaved()) {
            return;
        }
        List<NavBackStackEntry> backStack = getState().getBackStack().getValue();
        int index = backStack.indexOf(popUpTo);
        List<Fragment> pages = pageFragments();
        int popCount = index < 0 ? 0 : Math.min(backStack.size() - index, pages.size());
        if (popCount > 0) {
            FragmentTransaction tx = fragmentManager.beginTransaction().setReorderingAllowed(true);
            for (int i = pages.size() - popCount; i < pages.size(); i++) {
                tx.remove(pages.get(i));
            }
            Fragment below = pages.size() > popCount ? pages.get(pages.size() - popCount - 1) : null;
            if (below != null) {
                tx.show(below);
            }
            tx.setPrimaryNavigationFragment(below);
            tx.commit();
        }
        getState().pop(popUpTo, savedState);
    }
}
