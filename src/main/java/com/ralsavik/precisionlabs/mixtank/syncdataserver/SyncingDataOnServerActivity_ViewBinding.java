/*
 * Binds the twelve views of SyncingDataOnServerActivity for Butter Knife: the constructor looks up
 * each view id in the source view and assigns the result straight to the activity's field, and
 * unbind sets those fields back to null. The one-argument constructor uses the window's decor view
 * as the source, so binding works only after setContentView has placed the layout. unbind may be
 * called once; the cleared target makes a second call throw IllegalStateException.
 */
package com.ralsavik.precisionlabs.mixtank.syncdataserver;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavik.precisionlabs.mixtank.R;

public class SyncingDataOnServerActivity_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind; null afterwards marks the bindings as cleared.
   */
  private SyncingDataOnServerActivity target;

  @UiThread
  public SyncingDataOnServerActivity_ViewBinding(SyncingDataOnServerActivity target) {
    // The decor view is the window's root, so it contains every view that setContentView placed.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SyncingDataOnServerActivity_ViewBinding(SyncingDataOnServerActivity target, View source) {
    this.target = target;

    // Each lookup fails at bind time with a message naming the field when the id is absent or the
    // view has another type, rather than leaving a null field to fail later.
    target.arrowImageViewOne = Utils.findRequiredViewAsType(source, R.id.arrowOne, "field 'arrowImageViewOne'", ImageView.class);
    target.arrowImageViewTwo = Utils.findRequiredViewAsType(source, R.id.arrowTwo, "field 'arrowImageViewTwo'", ImageView.class);
    target.arrowImageViewThird = Utils.findRequiredViewAsType(source, R.id.arrowThird, "field 'arrowImageViewThird'", ImageView.class);
    target.syncingTitle = Utils.findRequiredViewAsType(source, R.id.syncing_title, "field 'syncingTitle'", TextView.class);
    target.syncingStatusDescription = Utils.findRequiredViewAsType(source, R.id.syncing_status_description, "field 'syncingStatusDescription'", TextView.class);
    target.crossImage = Utils.findRequiredViewAsType(source, R.id.cross_failed_image, "field 'crossImage'", ImageView.class);
    target.syncFailedLayout = Utils.findRequiredViewAsType(source, R.id.sync_failed_layout, "field 'syncFailedLayout'", LinearLayout.class);
    target.syncSuccessLayout = Utils.findRequiredViewAsType(source, R.id.sync_success_layout, "field 'syncSuccessLayout'", LinearLayout.class);
    target.retryButton = Utils.findRequiredViewAsType(source, R.id.retry, "field 'retryButton'", Button.class);
    target.continueButton = Utils.findRequiredViewAsType(source, R.id.continue_button, "field 'continueButton'", Button.class);
    target.syncingLayout = Utils.findRequiredViewAsType(source, R.id.syncing_layout, "field 'syncingLayout'", LinearLayout.class);
    target.syncingStatusLayout = Utils.findRequiredViewAsType(source, R.id.syncing_status_layout, "field 'syncingStatusLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SyncingDataOnServerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind hits the check above.
    this.target = null;

    // After these assignments the activity holds no references to its bound views.
    target.arrowImageViewOne = null;
    target.arrowImageViewTwo = null;
    target.arrowImageViewThird = null;
    target.syncingTitle = null;
    target.syncingStatusDescription = null;
    target.crossImage = null;
    target.syncFailedLayout = null;
    target.syncSuccessLayout = null;
    target.retryButton = null;
    target.continueButton = null;
    target.syncingLayout = null;
    target.syncingStatusLayout = null;
  }
}
