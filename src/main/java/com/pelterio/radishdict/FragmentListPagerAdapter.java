/*
 * Feeds a ViewPager from a mutable list of fragments and lets that list be swapped at run time.
 * setFragments refills the list and notifies the pager; getItemPosition then reports unlisted
 * fragments as POSITION_NONE so the pager drops them, and destroyItem removes such fragments at
 * once instead of saving their state. instantiateItem adds the listed fragment itself when the
 * state adapter hands back a different one. The page-change callbacks are empty.
 */
package com.pelterio.radishdict;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter implements
        ViewPager.OnPageChangeListener {
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    /**
     * Replaces the contents in place, so the list given to the constructor and returned by
     * getFragments changes too.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragments.contains(fragment)) {
            super.destroyItem(container, position, object);
        } else {
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end of the list yields null instead of throwing.
        if (position >= fragments.size()) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        Fragment fragment = (Fragment) object;

        // A fragment not yet added or no longer listed yields POSITION_NONE, which makes the pager
        // destroy and re-create that page after notifyDataSetChanged.
        if (fragment.isAdded() && fragments.contains(object)) {
            return fragments.indexOf(object);
        }

        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state for this position; when
        // it is not the listed fragment, the listed one is added to the container directly and
        // returned instead.
        Fragment superRet = (Fragment) super.instantiateItem(container, position);
        Fragment newFragment = fragments.get(position);

        if (superRet == newFragment) {
            return superRet;
        } else {
            fragmentManager.beginTransaction().add(container.getId(), newFragment)
                    .commitNowAllowingStateLoss();
            return newFragment;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
