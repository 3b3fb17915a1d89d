/*
 * Finds IntroActivity's page indicator and view pager in a view tree and assigns them to the
 * activity's fields. unbind clears those fields again, and can run only once per binding.
 */
package com.ralsavik.precisionlabs.mixtank.introduction;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.utility.pagerindicator.CirclePageIndicator;

/**
 * Butter Knife binding for IntroActivity, created by ButterKnife.bind(this) in onCreate.
 */
public class IntroActivity_ViewBinding implements Unbinder {
  private IntroActivity target;

  @UiThread
  public IntroActivity_ViewBinding(IntroActivity target) {
    // With no root given, views are searched from the window's decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IntroActivity_ViewBinding(IntroActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type makes this lookup throw, naming the field in the
    // message.
    target.circlePageIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'circlePageIndicator'", CirclePageIndicator.class);
    target.introViewpager = Utils.findRequiredViewAsType(source, R.id.intro_viewpager, "field 'introViewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroActivity target = this.target;
    // The first unbind sets target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circlePageIndicator = null;
    target.introViewpager = null;
  }
}
