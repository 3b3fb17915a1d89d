/*
 * Looks up the sign-up form's four EditTexts, its create-account Button and a password ImageView
 * under a root view, and stores them in SignUpActivity's fields. unbind nulls the same six fields
 * and leaves the binding spent.
 */
package com.ralsavik.precisionlabs.mixtank.registeration;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavik.precisionlabs.mixtank.R;

/**
 * Butter Knife binding for SignUpActivity, created by ButterKnife.bind(this) in onCreate.
 */
public class SignUpActivity_ViewBinding implements Unbinder {
  private SignUpActivity target;

  @UiThread
  public SignUpActivity_ViewBinding(SignUpActivity target) {
    // Searching from the decor view covers the whole window, so this must run after the activity's
    // layout is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUpActivity_ViewBinding(SignUpActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view has another type. A
    // layout change that drops or retypes any of these six ids therefore breaks the binding at
    // creation.
    target.firstName = Utils.findRequiredViewAsType(source, R.id.firstName_editText, "field 'firstName'", EditText.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.lastName_editText, "field 'lastName'", EditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email_editText, "field 'email'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password_editText, "field 'password'", EditText.class);
    target.createAccountButton = Utils.findRequiredViewAsType(source, R.id.createAccount_button, "field 'createAccountButton'", Button.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.password_imageView, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpActivity target = this.target;
    // target was nulled by the first unbind, so a repeat call fails loudly here instead of
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Any field added to the constructor's lookups must also be nulled here, or the activity's
    // view stays referenced.
    target.firstName = null;
    target.lastName = null;
    target.email = null;
    target.password = null;
    target.createAccountButton = null;
    target.imageView = null;
  }
}
