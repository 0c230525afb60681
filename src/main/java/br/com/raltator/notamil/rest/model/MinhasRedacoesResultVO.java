package br.com.raltator.notamil.rest.model;

import br.com.raltator.notamil.model.RedacaoInfo;

/**
 * One page of the student's essays, with the page number, page count, item totals and first- and
 * last-page flags.
 */
public class MinhasRedacoesResultVO {
    public int qtdItensTotal;
    public int qtdItensPagina;
    public int numPagina;
    public int qtdPaginas;
    public boolean primeira;
    public boolean ultima;
    public RedacaoInfo[] itens;
}
