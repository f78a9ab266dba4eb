/*
 * Binds the four view fields of a ConfirmEmailActivity to views found by id and clears them again
 * on unbind. The one-argument constructor searches the activity's decor view. Each lookup is
 * required and typed, so a missing id or a view of the wrong class fails during binding, with the
 * field named in the error. unbind can run only once; a second call throws because target is
 * already null.
 */
package com.belbeza.mobile.sanbi.cycad_id.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbeza.mobile.sanbi.cycad_id.R;

public class ConfirmEmailActivity_ViewBinding implements Unbinder {
  private ConfirmEmailActivity target;

  @UiThread
  public ConfirmEmailActivity_ViewBinding(ConfirmEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfirmEmailActivity_ViewBinding(ConfirmEmailActivity target, View source) {
    this.target = target;

    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.message_text_view, "field 'messageTextView'", TextView.class);
    target.passcodeEditText = Utils.findRequiredViewAsType(source, R.id.passcode_edit_text, "field 'passcodeEditText'", EditText.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.error_text_view, "field 'errorTextView'", TextView.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirm_button, "field 'confirmButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmEmailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared first, so a repeated unbind stops at the check above instead of touching
    // the fields.
    this.target = null;

    // Dropping these references stops the activity from holding on to its views after unbinding.
    target.messageTextView = null;
    target.passcodeEditText = null;
    target.errorTextView = null;
    target.confirmButton = null;
  }
}
