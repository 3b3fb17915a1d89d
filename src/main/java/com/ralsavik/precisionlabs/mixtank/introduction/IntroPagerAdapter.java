/*
 * Feeds a fixed list of fragments to a ViewPager and keeps a second list of screen data that uses
 * the same indexes. getCount uses only the fragment list, so the data list must be at least as
 * long. Otherwise getFragmentData throws IndexOutOfBoundsException for the later pages.
 */
package com.ralsavik.precisionlabs.mixtank.introduction;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralsavik.precisionlabs.mixtank.model.IntroScreenDataModel;

import java.util.List;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    private final List<IntroScreenDataModel> introScreenDataModels;

    private List<Fragment> fragments;

    public IntroPagerAdapter(final FragmentManager fm, final List<Fragment> fragments, final List<IntroScreenDataModel> introScreenDataModels) {
        super(fm);
        this.fragments = fragments;
        this.introScreenDataModels = introScreenDataModels;
    }

    @Override
    public Fragment getItem(final int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    /**
     * The index is the pager position, so it reads the data entry for the page at that position.
     */
    public IntroScreenDataModel getFragmentData(final int fragmentIndex) {
        return introScreenDataModels.get(fragmentIndex);
    }

}
