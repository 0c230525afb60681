/*
 * Binds the five input views of the support form into SupportFragment's fields and later clears
 * them. inject looks up each id in the given source with findRequiredView, then castView checks
 * that the view is an EditText or Spinner before it is assigned; the quoted field name is used in
 * the error if a lookup or cast fails. reset nulls the same five fields, so the fragment does not
 * keep references to views after they are gone.
 */
package br.com.raltator.notamil.view.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.raltator.notamil.R;

import butterknife.ButterKnife;

public class SupportFragment$$ViewInjector<T extends br.com.raltator.notamil.view.fragment.SupportFragment> implements ButterKnife.Injector<T> {
  /**
   * Each of the five ids is required, so a layout missing any of them makes inject fail instead of
   * leaving a field null.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.suporte_campo_nome, "field 'FieldName'");
    target.FieldName = (EditText) finder.castView(view, R.id.suporte_campo_nome, "field 'FieldName'");
    view = finder.findRequiredView(source, R.id.suporte_campo_email, "field 'FieldEmail'");
    target.FieldEmail = (EditText) finder.castView(view, R.id.suporte_campo_email, "field 'FieldEmail'");
    view = finder.findRequiredView(source, R.id.suporte_campo_escola, "field 'FieldSchool'");
    target.FieldSchool = (EditText) finder.castView(view, R.id.suporte_campo_escola, "field 'FieldSchool'");
    view = finder.findRequiredView(source, R.id.suporte_spinner_assunto, "field 'SpinnerSubject'");
    target.SpinnerSubject = (Spinner) finder.castView(view, R.id.suporte_spinner_assunto, "field 'SpinnerSubject'");
    view = finder.findRequiredView(source, R.id.suporte_campo_mensagem, "field 'FieldMessage'");
    target.FieldMessage = (EditText) finder.castView(view, R.id.suporte_campo_mensagem, "field 'FieldMessage'");
  }

  /**
   * Must clear every field that inject sets; adding a binding means adding it here too.
   */
  @Override public void reset(T target) {
    target.FieldName = null;
    target.FieldEmail = null;
    target.FieldSchool = null;
    target.SpinnerSubject = null;
    target.FieldMessage = null;
  }
}
