/*
 * Links MoreResourceActivity's RecyclerView field to the view with id product_detail_recycler_view
 * and sets it back to null on unbind.
 */
package com.ralsavik.precisionlabs.mixtank.products;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavik.precisionlabs.mixtank.R;

public class MoreResourceActivity_ViewBinding implements Unbinder {
  private MoreResourceActivity target;

  @UiThread
  public MoreResourceActivity_ViewBinding(MoreResourceActivity target) {
    // With no root given, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreResourceActivity_ViewBinding(MoreResourceActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is absent or of another type, so the layout must
    // hold this RecyclerView.
    target.pdfListRecyclerView = Utils.findRequiredViewAsType(source, R.id.product_detail_recycler_view, "field 'pdfListRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreResourceActivity target = this.target;
    // Because target is nulled on the first unbind, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pdfListRecyclerView = null;
  }
}
