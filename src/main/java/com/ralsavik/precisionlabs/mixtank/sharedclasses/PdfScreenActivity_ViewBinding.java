/*
 * Binds PdfScreenActivity's title TextView and share ImageButton from its window and nulls both on
 * unbind. The binding can be unbound only once.
 */
package com.ralsavik.precisionlabs.mixtank.sharedclasses;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavik.precisionlabs.mixtank.R;

/**
 * Butter Knife binding for PdfScreenActivity, created by ButterKnife.bind(this) in onCreate.
 */
public class PdfScreenActivity_ViewBinding implements Unbinder {
  private PdfScreenActivity target;

  @UiThread
  public PdfScreenActivity_ViewBinding(PdfScreenActivity target) {
    // The decor view is searched, so the activity's layout must be set before this constructor
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PdfScreenActivity_ViewBinding(PdfScreenActivity target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
    // The view at share_imageButton must be an ImageButton. A plain ImageView or Button there
    // makes this lookup throw.
    target.shareButton = Utils.findRequiredViewAsType(source, R.id.share_imageButton, "field 'shareButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PdfScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind throw at the check above.
    this.target = null;

    target.titleTextView = null;
    target.shareButton = null;
  }
}
