/*
 * Binds the four login-screen views to LoginActivity's fields by resource id, and clears them
 * again. inject looks up each id through the finder, which fails with the quoted field description
 * if a view is missing, then casts the view to the field's type. reset sets every field back to
 * null.
 */
package br.com.raltator.notamil.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.raltator.notamil.R;

import butterknife.ButterKnife;

import com.facebook.login.widget.LoginButton;

public class LoginActivity$$ViewInjector<T extends br.com.raltator.notamil.view.activity.LoginActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both calls get the same description, so an error names the field that failed.
    view = (View) finder.findRequiredView(source, R.id.facebook_login_button, "field 'ButtonFacebook'");
    target.ButtonFacebook = (LoginButton) finder.castView(view, R.id.facebook_login_button, "field 'ButtonFacebook'");
    view = (View) finder.findRequiredView(source, R.id.campo_login_email, "field 'FieldEmail'");
    target.FieldEmail = (EditText) finder.castView(view, R.id.campo_login_email, "field 'FieldEmail'");
    view = (View) finder.findRequiredView(source, R.id.campo_login_senha, "field 'FieldPassword'");
    target.FieldPassword = (EditText) finder.castView(view, R.id.campo_login_senha, "field 'FieldPassword'");
    view = (View) finder.findRequiredView(source, R.id.bt_login, "field 'ButtonLogin'");
    target.ButtonLogin = (Button) finder.castView(view, R.id.bt_login, "field 'ButtonLogin'");
  }

  @Override public void reset(T target) {
    target.ButtonFacebook = null;
    target.FieldEmail = null;
    target.FieldPassword = null;
    target.ButtonLogin = null;
  }
}
