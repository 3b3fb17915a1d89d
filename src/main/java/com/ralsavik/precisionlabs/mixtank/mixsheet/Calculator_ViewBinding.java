/*
 * Looks up seven views of a Calculator screen by resource id and stores them in its fields, then
 * sets those fields back to null on unbind. The one-argument constructor searches the window's
 * decor view, and the two-argument one searches any root view it is given. Unbind may run only
 * once, after which the target is dropped.
 */
package com.ralsavik.precisionlabs.mixtank.mixsheet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavik.precisionlabs.mixtank.R;

public class Calculator_ViewBinding implements Unbinder {
  private Calculator target;

  @UiThread
  public Calculator_ViewBinding(Calculator target) {
    // Uses the window's decor view as the root, so every id is searched across the whole screen;
    // the content must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Calculator_ViewBinding(Calculator target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another class raises an exception
    // rather than leaving a null field; the string names the field for that message.
    target.nozzleUsedLinearLayout = Utils.findRequiredViewAsType(source, R.id.nozzle_used_linear_layout, "field 'nozzleUsedLinearLayout'", LinearLayout.class);
    target.nozzleUsedEditText = Utils.findRequiredViewAsType(source, R.id.nozzle_used_edit_text, "field 'nozzleUsedEditText'", EditText.class);
    target.fieldSizeEditText = Utils.findRequiredViewAsType(source, R.id.field_size_edit_text, "field 'fieldSizeEditText'", EditText.class);
    target.sprayVolumeEditText = Utils.findRequiredViewAsType(source, R.id.spray_volume_edit_text, "field 'sprayVolumeEditText'", EditText.class);
    target.tankSizeEditText = Utils.findRequiredViewAsType(source, R.id.tank_size_edit_text, "field 'tankSizeEditText'", EditText.class);
    // The arrow image comes from the size_field_arrow id, not an id named after the field.
    target.nozzleArrowImageView = Utils.findRequiredViewAsType(source, R.id.size_field_arrow, "field 'nozzleArrowImageView'", ImageView.class);
    target.nozzleUsedTextView = Utils.findRequiredViewAsType(source, R.id.enter_nozzle_used, "field 'nozzleUsedTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Calculator target = this.target;
    // A second unbind call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target first marks this binding as spent before the views are released.
    this.target = null;
    target.nozzleUsedLinearLayout = null;
    target.nozzleUsedEditText = null;
    target.fieldSizeEditText = null;
    target.sprayVolumeEditText = null;
    target.tankSizeEditText = null;
    target.nozzleArrowImageView = null;
    target.nozzleUsedTextView = null;
  }
}
