/*
 * Connects PasswordSetsActivity's annotated fields and click methods to views found under a given
 * root view. The constructor assigns the three EditTexts and the Button. It routes debounced
 * clicks on button to savePassWord and on back to back. unbind nulls those fields, removes both
 * listeners and drops the target, and a second unbind throws IllegalStateException.
 */
package com.bralavio.user.Student.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bralavio.user.R;

public class PasswordSetsActivity_ViewBinding implements Unbinder {
  private PasswordSetsActivity target;

  /**
   * Kept so that unbind can detach the listener; the same view is also assigned to target.button.
   */
  private View buttonView;

  private View backView;

  @UiThread
  public PasswordSetsActivity_ViewBinding(final PasswordSetsActivity target, View source) {
    this.target = target;

    target.oldPassword = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'oldPassword'", EditText.class);
    target.newPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPassword'", EditText.class);
    target.confirmNewPassword = Utils.findRequiredViewAsType(source, R.id.confirm_new_password, "field 'confirmNewPassword'", EditText.class);
    View view;
    // findRequiredView fails with this description string if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'savePassWord'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.savePassWord();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PasswordSetsActivity target = this.target;
    // Because target is cleared on the next line, any later call reaches this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oldPassword = null;
    target.newPassword = null;
    target.confirmNewPassword = null;
    target.button = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
