/*
 * Links the four views of one resource row to a MyViewHolder's fields and releases them on unbind.
 * MyViewHolder binds through ButterKnife.bind with its item view as the root, so every lookup
 * searches that one row.
 */
package com.ralsavik.precisionlabs.mixtank.products;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavik.precisionlabs.mixtank.R;

public class MoreResourceAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private MoreResourceAdapter.MyViewHolder target;

  @UiThread
  public MoreResourceAdapter$MyViewHolder_ViewBinding(MoreResourceAdapter.MyViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the inflated row layout or the view has another
    // type, so the row layout must hold all four.
    target.pdfTextView = Utils.findRequiredViewAsType(source, R.id.pdfName_textView, "field 'pdfTextView'", TextView.class);
    target.pdfImageView = Utils.findRequiredViewAsType(source, R.id.pdf_imageView, "field 'pdfImageView'", ImageView.class);
    target.pdfArrowImageView = Utils.findRequiredViewAsType(source, R.id.pdfArrow_imageView, "field 'pdfArrowImageView'", ImageView.class);
    target.cellRelativeLayout = Utils.findRequiredViewAsType(source, R.id.cell_relativeLayout, "field 'cellRelativeLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreResourceAdapter.MyViewHolder target = this.target;
    // Because target is nulled on the first unbind, unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all four fields so the holder no longer refers to the row's views.
    target.pdfTextView = null;
    target.pdfImageView = null;
    target.pdfArrowImageView = null;
    target.cellRelativeLayout = null;
  }
}
