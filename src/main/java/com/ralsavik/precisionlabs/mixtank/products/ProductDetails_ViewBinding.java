/*
 * Binds the ProductDetails activity's more-resources Button into its moreResourceButton field by
 * looking it up by id under a root view. unbind drops that reference again.
 */
package com.ralsavik.precisionlabs.mixtank.products;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavik.precisionlabs.mixtank.R;

/**
 * Sets moreResourceButton from the activity's decor view. unbind clears it and may run only once.
 */
public class ProductDetails_ViewBinding implements Unbinder {
  private ProductDetails target;

  @UiThread
  public ProductDetails_ViewBinding(ProductDetails target) {
    // The window's decor view is the root, so setContentView must already have run. Otherwise
    // findRequiredViewAsType finds no more_resources_button and throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProductDetails_ViewBinding(ProductDetails target, View source) {
    this.target = target;

    target.moreResourceButton = Utils.findRequiredViewAsType(source, R.id.more_resources_button, "field 'moreResourceButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductDetails target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the field is what makes a second unbind hit the check above.
    this.target = null;

    target.moreResourceButton = null;
  }
}
