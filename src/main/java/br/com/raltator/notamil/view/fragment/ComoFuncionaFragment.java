package br.com.raltator.notamil.view.fragment;

import br.com.raltator.notamil.Constants;

/**
 * The "how it works" page, shown by the support page's screen.
 */
public class ComoFuncionaFragment extends SupportFragment2 {

    @Override
    protected String getPageTitle() {
        return "Como Funciona";
    }

    @Override
    protected String getPageUrl() {
        return Constants.COMO_FUNCIONA_URL;
    }
}
