/*
 * Connects the register and later buttons of a RegisterHomeActivity to its registerButtonClicked
 * and laterButtonClicked methods. Each button is a required view, so a layout without either id
 * fails during binding. The views are kept in fields only so that unbind can remove their
 * listeners. DebouncingOnClickListener ignores further clicks until the first one has been
 * handled, so a quick double tap on Later does not save and start twice. unbind clears target
 * first and throws on a second call.
 */
package com.belbeza.mobile.sanbi.cycad_id.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbeza.mobile.sanbi.cycad_id.R;

public class RegisterHomeActivity_ViewBinding implements Unbinder {
  private RegisterHomeActivity target;

  private View registerButton;
  private View laterButton;

  @UiThread
  public RegisterHomeActivity_ViewBinding(RegisterHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterHomeActivity_ViewBinding(final RegisterHomeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.register_button, "method 'registerButtonClicked'");
    registerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.later_button, "method 'laterButtonClicked'");
    laterButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.laterButtonClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners stops a click after unbinding from calling into the released
    // activity.
    registerButton.setOnClickListener(null);
    registerButton = null;
    laterButton.setOnClickListener(null);
    laterButton = null;
  }
}
