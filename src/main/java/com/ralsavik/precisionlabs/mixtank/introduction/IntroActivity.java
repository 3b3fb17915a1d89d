/*
 * Runs a three-page introduction in a ViewPager and then hands off to login. Three IntroFragment
 * pages are paired by index with three IntroScreenDataModel entries, each holding a header, a body
 * text and an icon. Both lists go into IntroPagerAdapter, and a circle page indicator follows the
 * pager. A page gets its data only when it is selected, through the page-change listener, or, for
 * the first page, by a direct call at the end of onCreate. The get-started handler opens
 * LoginActivity and finishes this activity.
 */
package com.ralsavik.precisionlabs.mixtank.introduction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.login.LoginActivity;
import com.ralsavik.precisionlabs.mixtank.model.IntroScreenDataModel;
import com.ralsavik.precisionlabs.mixtank.utility.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends FragmentActivity {

    @BindView(R.id.pager_indicator)
    CirclePageIndicator circlePageIndicator;
    @BindView(R.id.intro_viewpager)
    ViewPager introViewpager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ButterKnife.bind(this);

        // The two lists must keep the same order and length: page i shows fragmentData entry i. A
        // fourth fragment with no matching data entry would make getFragmentData throw when that
        // page is selected.
        final List<Fragment> fragments = getFragments();
        final List<IntroScreenDataModel> fragmentData = getFragmentData();
        final IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), fragments, fragmentData);
        introViewpager.setAdapter(pagerAdapter);

        // The indicator takes its page count from the pager's adapter, so it is bound only after
        // setAdapter.
        circlePageIndicator.setViewPager(introViewpager);

        introViewpager.setCurrentItem(0);

        // The listener is added after setCurrentItem(0), so it is not called for the first page;
        // that page gets its data directly below.
        introViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                final PagerAdapter adapter = introViewpager.getAdapter();
                if (adapter == null) {
                    return;
                }

                final IntroPagerAdapter introPagerAdapter = (IntroPagerAdapter) adapter;
                // getItem returns the instance stored in the list at this position, not a new
                // fragment, so the data goes to the object the adapter builds the page from.
                final Fragment item = introPagerAdapter.getItem(position);
                if (item instanceof IntroFragment) {
                    final IntroFragment introFragment = (IntroFragment) item;

                    introFragment.updateDataOnView(introPagerAdapter.getFragmentData(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ((IntroFragment) fragments.get(0)).updateDataOnView(fragmentData.get(0));

    }

    /**
     * The fragments are created with no arguments, so their text and icon come only from
     * updateDataOnView.
     */
    private List<Fragment> getFragments() {

        final List<Fragment> fList = new ArrayList<Fragment>();

        fList.add(new IntroFragment());
        fList.add(new IntroFragment());
        fList.add(new IntroFragment());

        return fList;

    }


    /**
     * Entries follow the page order: registration and login, weather, then air print.
     */
    private List<IntroScreenDataModel> getFragmentData() {

        final List<IntroScreenDataModel> fList = new ArrayList<IntroScreenDataModel>();

        fList.add(new IntroScreenDataModel(getString(R.string.register_login_header), getString(R.string.register_login_content), R.drawable.registration_intro_icon));
        fList.add(new IntroScreenDataModel(getString(R.string.weather_header), getString(R.string.weather_content), R.drawable.sun_cloud_icon));
        fList.add(new IntroScreenDataModel(getString(R.string.air_print_header), getString(R.string.air_print_content), R.drawable.air_print_intro));

        return fList;

    }

    /**
     * The handler takes a single View parameter, which fits an android:onClick handler. Calling
     * finish() removes the intro from the back stack, so Back from login does not return here.
     */
    public void onGetStartedClicked(final View view) {
        final Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
