/*
 * Binds the signup screen's views into SignupActivity's fields, and clears those fields again.
 * inject looks up each view by resource id in source, casts it to the field's type and assigns it.
 * reset nulls the same nine fields, so a field added to one method also needs adding to the other.
 */
package br.com.raltator.notamil.view.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.raltator.notamil.R;

import butterknife.ButterKnife;

public class SignupActivity$$ViewInjector<T extends SignupActivity> implements ButterKnife.Injector<T> {
  /**
   * Lookups run in field order, one find and one cast per field. The description string names the
   * field that failed, and a required lookup that finds no view stops the binding at that field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.campo_nome, "field 'FieldName'");
    target.FieldName = finder.castView(view, R.id.campo_nome, "field 'FieldName'");
    view = finder.findRequiredView(source, R.id.campo_email, "field 'FieldEmail'");
    target.FieldEmail = finder.castView(view, R.id.campo_email, "field 'FieldEmail'");
    view = finder.findRequiredView(source, R.id.campo_senha, "field 'FieldPass'");
    target.FieldPass = finder.castView(view, R.id.campo_senha, "field 'FieldPass'");
    view = finder.findRequiredView(source, R.id.campo_confirma_senha, "field 'FieldConfirmPass'");
    target.FieldConfirmPass = finder.castView(view, R.id.campo_confirma_senha, "field 'FieldConfirmPass'");
    view = finder.findRequiredView(source, R.id.suporte_spinner_modalidade, "field 'SpinnerCategory'");
    target.SpinnerCategory = finder.castView(view, R.id.suporte_spinner_modalidade, "field 'SpinnerCategory'");
    view = finder.findRequiredView(source, R.id.suporte_spinner_escolaridade, "field 'SpinnerCategoryDetail'");
    target.SpinnerCategoryDetail = finder.castView(view, R.id.suporte_spinner_escolaridade, "field 'SpinnerCategoryDetail'");
    view = finder.findRequiredView(source, R.id.suporte_spinner_state_name, "field 'SpinnerStateName'");
    target.SpinnerStateName = finder.castView(view, R.id.suporte_spinner_state_name, "field 'SpinnerStateName'");
    view = finder.findRequiredView(source, R.id.campo_cidade, "field 'FieldCity'");
    target.FieldCity = finder.castView(view, R.id.campo_cidade, "field 'FieldCity'");
  }

  /**
   * Drops every bound view reference, so the target no longer holds views from the layout it was
   * injected with.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.FieldName = null;
    target.FieldEmail = null;
    target.FieldPass = null;
    target.FieldConfirmPass = null;
    target.SpinnerCategory = null;
    target.SpinnerCategoryDetail = null;
    target.SpinnerStateName = null;
    target.FieldCity = null;
  }
}
