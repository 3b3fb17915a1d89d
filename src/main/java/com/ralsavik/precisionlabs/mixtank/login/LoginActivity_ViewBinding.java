/*
 * Finds LoginActivity's email field, password field and login button in a view tree and assigns
 * them to its fields. unbind nulls the same three fields, and can run only once per binding.
 */
package com.ralsavik.precisionlabs.mixtank.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavik.precisionlabs.mixtank.R;

/**
 * Butter Knife binding for LoginActivity, created by ButterKnife.bind(this) in onCreate.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is the search root, so setContentView must have run before binding, as
    // onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each required lookup throws when the id is missing or the view is not of the given class,
    // naming the field.
    target.email = Utils.findRequiredViewAsType(source, R.id.email_editText, "field 'email'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password_editText, "field 'password'", EditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // target is cleared on the first unbind, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.password = null;
    target.loginButton = null;
  }
}
